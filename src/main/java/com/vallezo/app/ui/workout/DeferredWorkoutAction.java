/*
 * Zero-argument action holding five untyped captures whose meaning depends on variant. Variant 0
 * accepts a received plan through PlanShareSheetsKt.acceptReceivedPlan, and any other value
 * updates an exercise through WorkoutDetailKt.updateExercise. Nothing runs at construction, so the
 * work happens only when invoke is called.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import android.content.Context;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.ReceivedPlan;
import com.vallezo.app.data.workout.PlanPayload;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutHeartRate;
import com.vallezo.app.data.workout.WorkoutStore;

public final class DeferredWorkoutAction implements a_2 {
    public final int variant;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * The slot order fixes the casts in invoke, so a caller must put each value in the slot its
     * variant expects, or invoke throws ClassCastException.
     */
    public DeferredWorkoutAction(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, int i) {
        this.variant = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlanShareSheetsKt.acceptReceivedPlan((OnyxApp) this.first, (PlanPayload) this.second, (ReceivedPlan) this.third, (Context) this.fourth, (a_2) this.fifth);
            // Here the fifth capture must be an N.g0_2, while for variant 0 it must be an a_2.
            default:
                return WorkoutDetailKt.updateExercise((WorkoutStore) this.first, (WorkoutHeartRate) this.second, (Workout) this.third, (WExercise) this.fourth, (N.g0_2) this.fifth);
        }
    }
}
