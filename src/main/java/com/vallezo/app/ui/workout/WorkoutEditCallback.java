/*
 * One-argument callback bound to a Workout. Variant 0 takes another Workout and calls
 * updateFromWorkout, and any other value takes a WExercise and calls updateFromExercise. In both
 * cases the bound workout is passed first.
 */
package com.vallezo.app.ui.workout;

import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;

public final class WorkoutEditCallback implements U2.c_2 {
    public final int variant;
    public final Workout workout;

    public WorkoutEditCallback(int i, Workout workout) {
        this.variant = i;
        this.workout = workout;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt.updateFromWorkout(this.workout, (Workout) obj);
            default:
                return WorkoutEditorKt.updateFromExercise(this.workout, (WExercise) obj);
        }
    }
}
