/*
 * Two-argument callback that reruns one of two workout detail cards with the same captured store,
 * heart rate, workout and changed value. Variant 0 calls restartHeartRateCard, and any other value
 * calls restartSummaryCard.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.e_2;

import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutHeartRate;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutDetailLambda implements e_2 {
    public final int variant;
    public final Workout workout;
    public final WorkoutHeartRate heartRate;
    public final WorkoutStore store;
    public final int changed;

    /**
     * The first int becomes changed and the second becomes variant. Swapping them changes which
     * card runs: (3, 0) runs the heart rate card, but (0, 3) runs the summary card.
     */
    public WorkoutDetailLambda(WorkoutStore workoutStore, WorkoutHeartRate workoutHeartRate, Workout workout, int i, int i2) {
        this.variant = i2;
        this.store = workoutStore;
        this.heartRate = workoutHeartRate;
        this.workout = workout;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument throws on unboxing before the card runs.
        switch (this.variant) {
            case 0:
                n_2 composer = (n_2) obj;
                int flags = ((Integer) obj2).intValue();
                return WorkoutDetailKt.restartHeartRateCard(this.store, this.heartRate, this.workout, this.changed, composer, flags);
            default:
                n_2 composer2 = (n_2) obj;
                int flags2 = ((Integer) obj2).intValue();
                return WorkoutDetailKt.restartSummaryCard(this.store, this.heartRate, this.workout, this.changed, composer2, flags2);
        }
    }
}
