/*
 * Wraps one U2.c_2 and, on invoke, hands it unchanged to one of four routines: the resume,
 * null-callback, add or start runner. Variants 0 to 2 pick the first three, and every higher or
 * negative value picks runStartAction.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

public final class WorkoutHomeActionThunk implements a_2 {
    public final int variant;
    public final U2.c_2 callback;

    public WorkoutHomeActionThunk(U2.c_2 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WorkoutHomeScreenKt.runResumeAction(this.callback);
            case 1:
                return WorkoutHomeScreenKt.runNullCallback(this.callback);
            case 2:
                return WorkoutHomeScreenKt.runAddAction(this.callback);
            default:
                return WorkoutHomeScreenKt.runStartAction(this.callback);
        }
    }
}
