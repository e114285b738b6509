/*
 * Zero-argument action pairing a Template with a state holder. Variant 0 passes both to
 * selectTemplateToShare, and any other value passes them to selectTemplateToSend. In both calls
 * the state comes before the template, which is the reverse of the constructor order.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.Template;

public final class TemplateAction implements a_2 {
    public final int variant;
    public final Template template;
    public final N.g0_2 state;

    public TemplateAction(Template template, N.g0_2 mutableState, int i) {
        this.variant = i;
        this.template = template;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlanShareSheetsKt.selectTemplateToShare(this.state, this.template);
            default:
                return PlanShareSheetsKt.selectTemplateToSend(this.state, this.template);
        }
    }
}
