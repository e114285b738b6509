/*
 * Stores an int and a target for a no-argument action: either setRestSeconds on a store or
 * setTabIndex on a state. The constructor used decides which.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.WorkoutStore;

public final class ExercisePickerSupplier implements a_2 {
    public final int variant;
    public final Object target;
    public final int value;

    /**
     * Sets variant 1. target is an N.g0_2, and value is the index passed to setTabIndex.
     */
    public ExercisePickerSupplier(int value, N.g0_2 target) {
        this.variant = 1;
        this.value = value;
        this.target = target;
    }

    /**
     * Sets variant 0. The store comes first here, the reverse of the other constructor, so the two
     * overloads resolve by parameter types.
     */
    public ExercisePickerSupplier(WorkoutStore target, int value) {
        this.variant = 0;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ExercisePickerKt.setRestSeconds((WorkoutStore) this.target, this.value);
            default:
                return WorkoutHomeScreenKt.setTabIndex(this.value, (N.g0_2) this.target);
        }
    }
}
