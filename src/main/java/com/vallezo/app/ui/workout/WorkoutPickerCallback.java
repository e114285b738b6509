/*
 * One-argument callback with three untyped captures whose types depend on variant. The call
 * argument is cast to what the chosen target expects: a Workout for 0, a List for 1, a String for
 * 2 and 3, and a Long for any other value. The store or exercise capture always leads the call,
 * and the argument always comes last.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;

import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.List;

public final class WorkoutPickerCallback implements U2.c_2 {
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;

    public WorkoutPickerCallback(Object obj, Object obj2, Object obj3, int i) {
        this.variant = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object invoke(Object obj) {
        // If a capture or the argument has the wrong type for the variant, this throws
        // ClassCastException.
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt.applyPickedToWorkout((WorkoutStore) this.first, (List) this.second, (PickerRequest) this.third, (Workout) obj);
            case 1:
                return WorkoutEditorKt.applyPickedExercises((WorkoutStore) this.first, (N.g0_2) this.second, (PickerRequest) this.third, (List) obj);
            case 2:
                return WorkoutDetailKt.saveWorkoutNote((WorkoutStore) this.first, (Workout) this.second, (N.g0_2) this.third, (String) obj);
            case 3:
                return WorkoutEditorKt.renameTemplate((WorkoutStore) this.first, (String) this.second, (N.g0_2) this.third, (String) obj);
            default:
                // The third capture is itself a one-argument callback handed on to
                // updateExerciseRest. A null argument throws when unboxed.
                return WorkoutEditorKt.updateExerciseRest((WExercise) this.first, (b1_2) this.second, (U2.c_2) this.third, ((Long) obj).longValue());
        }
    }
}
