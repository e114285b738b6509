/*
 * Holds one untyped target and a flags int. When invoked with two arguments, it calls either
 * recomposeRestTimerSheet or RestBar2 with them.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.e_2;

import com.vallezo.app.data.workout.RestTimer;
import com.vallezo.app.data.workout.WorkoutStore;

public final class RestTimerFunction2 implements e_2 {
    public final int variant;
    public final Object target;
    public final int flags;

    public RestTimerFunction2(int flags, int variant, Object target) {
        this.variant = variant;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Variant 0 needs target to be a WorkoutStore; every other value needs a RestTimer. obj2
        // must be a non-null Integer for the unboxing in both branches.
        switch (this.variant) {
            case 0:
                return ExercisePickerKt.recomposeRestTimerSheet((WorkoutStore) this.target, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            default:
                return WorkoutEditorKt.RestBar2((RestTimer) this.target, this.flags, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}
