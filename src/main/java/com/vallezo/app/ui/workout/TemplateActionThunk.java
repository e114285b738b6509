/*
 * Pairs a U2.c_2 callback with one template and, on invoke, passes both to one of four
 * WorkoutHomeScreenKt routines. The callback and template are fixed at construction, so each
 * instance always performs the same action.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.Template;

public final class TemplateActionThunk implements a_2 {
    public final int variant;
    public final U2.c_2 callback;
    public final Template template;

    public TemplateActionThunk(U2.c_2 callback, Template template, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.template = template;
    }

    @Override
    public final Object invoke() {
        // Variants 0 to 2 select the first three routines. Every other value, including negatives,
        // selects invokeWithTemplateItem.
        switch (this.variant) {
            case 0:
                return WorkoutHomeScreenKt.invokeTemplateAction(this.callback, this.template);
            case 1:
                return WorkoutHomeScreenKt.invokeWithTemplateId(this.callback, this.template);
            case 2:
                return WorkoutHomeScreenKt.invokeWithTemplate(this.callback, this.template);
            default:
                return WorkoutHomeScreenKt.invokeWithTemplateItem(this.callback, this.template);
        }
    }
}
