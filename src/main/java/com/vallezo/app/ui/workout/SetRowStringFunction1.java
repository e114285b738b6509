/*
 * Wraps one change callback. When invoked with a String, it hands the callback and the string to
 * the notify routine for the time, kg, reps or distance field, chosen by variant.
 */
package com.vallezo.app.ui.workout;

public final class SetRowStringFunction1 implements U2.c_2 {
    public final int variant;
    public final U2.c_2 onChange;

    public SetRowStringFunction1(U2.c_2 onChange, int variant) {
        this.variant = variant;
        this.onChange = onChange;
    }

    @Override
    public final Object invoke(Object obj) {
        // The order differs from SetRowDispatchFunction1: here 0 is time and 1 is kg. Every value
        // above 2, and any negative, means distance.
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt$SetRow$1.notifyTimeChanged(this.onChange, (String) obj);
            case 1:
                return WorkoutEditorKt$SetRow$1.notifyKgChanged(this.onChange, (String) obj);
            case 2:
                return WorkoutEditorKt$SetRow$1.notifyRepsChanged(this.onChange, (String) obj);
            default:
                return WorkoutEditorKt$SetRow$1.notifyDistanceChanged(this.onChange, (String) obj);
        }
    }
}
