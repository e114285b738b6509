/*
 * Zero-argument action that passes a captured action and state holder to a click handler chosen by
 * variant. Variants 0 to 2 are the workout detail edit, share and delete clicks. Variant 3 is the
 * set menu click, 4 is the template editor back click, and any other value is the template card
 * menu click.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

public final class NestedScreenAction implements a_2 {
    public final int variant;
    public final a_2 action;
    public final N.g0_2 state;

    /**
     * Every handler receives the action first and the state second.
     */
    public NestedScreenAction(a_2 thunk, N.g0_2 mutableState, int i) {
        this.variant = i;
        this.action = thunk;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WorkoutDetailKt$WorkoutDetail$4$1$2$3.onEditClick(this.action, this.state);
            case 1:
                return WorkoutDetailKt$WorkoutDetail$4$1$2$3.onShareClick(this.action, this.state);
            case 2:
                return WorkoutDetailKt$WorkoutDetail$4$1$2$3.onDeleteClick(this.action, this.state);
            case 3:
                return WorkoutEditorKt$SetRow$1$1$1$4.onSetMenuClick(this.action, this.state);
            case 4:
                return WorkoutEditorKt$TemplateEditorScreen$5.onBackClick(this.action, this.state);
            default:
                return WorkoutHomeScreenKt$TemplateCard$1$1$1$3.onTemplateMenuClick(this.action, this.state);
        }
    }
}
