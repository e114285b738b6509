/*
 * Binds one text value at construction. When invoked with a set or a workout, it passes the text
 * and that argument to a static routine picked by variant, so one class serves four set fields and
 * the workout rename.
 */
package com.vallezo.app.ui.workout;

import com.vallezo.app.data.workout.WSet;
import com.vallezo.app.data.workout.Workout;

public final class SetRowDispatchFunction1 implements U2.c_2 {
    public final int variant;
    public final String text;

    public SetRowDispatchFunction1(String text, int variant) {
        this.variant = variant;
        this.text = text;
    }

    @Override
    public final Object invoke(Object obj) {
        // Variants 0 to 3 expect a WSet and route to kg, distance, time and reps. Every other
        // value expects a Workout, so pairing the wrong variant with a WSet fails with
        // ClassCastException.
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt$SetRow$1.withKg(this.text, (WSet) obj);
            case 1:
                return WorkoutEditorKt$SetRow$1.withDistance(this.text, (WSet) obj);
            case 2:
                return WorkoutEditorKt$SetRow$1.withTime(this.text, (WSet) obj);
            case 3:
                return WorkoutEditorKt$SetRow$1.withReps(this.text, (WSet) obj);
            default:
                return WorkoutEditorKt.renameWorkout(this.text, (Workout) obj);
        }
    }
}
