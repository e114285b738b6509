/*
 * Captures a store, a workout and an N.g0_2 state. On invoke, it calls deleteWorkoutAndClose for
 * variant 0 or saveWorkoutTemplate for any other variant. Both routines receive the same three
 * fields in the same order, so only the variant distinguishes the two actions an instance can
 * perform.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutDetailThunk implements a_2 {
    public final int variant;
    public final WorkoutStore store;
    public final Workout workout;
    public final N.g0_2 state;

    public WorkoutDetailThunk(WorkoutStore store, Workout workout, N.g0_2 state, int variant) {
        this.variant = variant;
        this.store = store;
        this.workout = workout;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WorkoutHomeScreenKt$WorkoutHomeScreen$6$2.deleteWorkoutAndClose(this.store, this.workout, this.state);
            default:
                return WorkoutDetailKt.saveWorkoutTemplate(this.store, this.workout, this.state);
        }
    }
}
