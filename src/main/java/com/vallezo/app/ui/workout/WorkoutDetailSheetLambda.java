/*
 * Two-argument callback that reruns a workout detail function with the same captured inputs on
 * every call. Variant 0 calls restartDetailContent, and any other value calls restartDetailSheet.
 * Both targets receive, in a fixed order, the store, heart rate, workout, visibility flag, the two
 * actions, and the changed and defaults integers. The two call arguments come after them, cast to
 * n_2 and unboxed from Integer.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutHeartRate;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutDetailSheetLambda implements e_2 {
    public final int variant;
    public final boolean visible;
    public final Workout workout;
    public final WorkoutHeartRate heartRate;
    public final WorkoutStore store;
    public final a_2 primaryAction;
    public final int changed;
    public final a_2 secondaryAction;
    public final int defaults;

    /**
     * The last int is the variant, and the two before it become changed and defaults. Swapping
     * them at a call site silently selects a different target or passes wrong integers.
     */
    public WorkoutDetailSheetLambda(WorkoutStore workoutStore, WorkoutHeartRate workoutHeartRate, Workout workout, boolean z, a_2 thunk, a_2 thunk2, int i, int i2, int i3) {
        this.variant = i3;
        this.store = workoutStore;
        this.heartRate = workoutHeartRate;
        this.workout = workout;
        this.visible = z;
        this.primaryAction = thunk;
        this.secondaryAction = thunk2;
        this.changed = i;
        this.defaults = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument throws before either target runs.
        switch (this.variant) {
            case 0:
                n_2 composer = (n_2) obj;
                int flags = ((Integer) obj2).intValue();
                return WorkoutDetailKt.restartDetailContent(this.store, this.heartRate, this.workout, this.visible, this.primaryAction, this.secondaryAction, this.changed, this.defaults, composer, flags);
            default:
                n_2 composer2 = (n_2) obj;
                int flags2 = ((Integer) obj2).intValue();
                return WorkoutDetailKt.restartDetailSheet(this.store, this.heartRate, this.workout, this.visible, this.primaryAction, this.secondaryAction, this.changed, this.defaults, composer2, flags2);
        }
    }
}
