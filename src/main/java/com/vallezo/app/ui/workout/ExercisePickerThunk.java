/*
 * Binds a store and, on invoke, runs one no-argument rest routine on it. Variant 0 calls
 * increaseRest, 1 calls stopRestTimer, and every other value, including negatives, calls
 * decreaseRest with the same store.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.WorkoutStore;

public final class ExercisePickerThunk implements a_2 {
    public final int variant;
    public final WorkoutStore store;

    public ExercisePickerThunk(WorkoutStore store, int variant) {
        this.variant = variant;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ExercisePickerKt.increaseRest(this.store);
            case 1:
                return ExercisePickerKt.stopRestTimer(this.store);
            default:
                return ExercisePickerKt.decreaseRest(this.store);
        }
    }
}
