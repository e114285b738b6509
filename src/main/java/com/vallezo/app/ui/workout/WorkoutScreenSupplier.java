/*
 * Zero-argument action that calls WorkoutEditorKt.finishWorkout with seven captured values:
 * context, active flag, workout, app, a state holder, store and scope. It has no variant, so every
 * invoke makes the same call.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;

import U2.a_2;

import android.content.Context;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutScreenSupplier implements a_2 {
    public final Workout editorWorkout;
    public final boolean editorActive;
    public final Context editorContext;
    /**
     * Stored as b1_2 but filled from an N.g0_2 parameter and cast back in invoke. Assigning any
     * other b1_2 here would make invoke throw.
     */
    public final b1_2 editorFlow;
    public final WorkoutStore editorStore;
    public final OnyxApp editorApplication;
    public final f3.A_2 editorScope;

    public WorkoutScreenSupplier(Context context, boolean z, Workout workout, OnyxApp onyxApp, N.g0_2 mutableState, WorkoutStore workoutStore, f3.A_2 coroutineScope) {
        this.editorContext = context;
        this.editorActive = z;
        this.editorWorkout = workout;
        this.editorApplication = onyxApp;
        this.editorFlow = mutableState;
        this.editorStore = workoutStore;
        this.editorScope = coroutineScope;
    }

    @Override
    public final Object invoke() {
        return WorkoutEditorKt.finishWorkout(this.editorContext, this.editorActive, this.editorWorkout, this.editorApplication, (N.g0_2) this.editorFlow, this.editorStore, this.editorScope);
    }
}
