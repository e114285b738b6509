/*
 * One-argument callback whose two constructors select the variant and reuse the same five fields
 * for unrelated captures. Variant 0 routes an ExAction argument to handleExerciseAction for a
 * single exercise. Variant 1 routes a Uri argument to ShareCardKt.exportCardToUri along with a
 * scope, state holders, a Context and a ShareInfo.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;

import android.content.Context;
import android.net.Uri;

import com.vallezo.app.data.workout.WExercise;

public final class ExerciseActionCallback implements U2.c_2 {
    public final int variant;
    /**
     * Typed b1_2, but variant 1 stores an N.g0_2 here and invoke casts it back.
     */
    public final b1_2 handler;
    public final Object shareInfo;
    public final Object renderer;
    public final N.g0_2 state;
    public final Object subject;

    public ExerciseActionCallback(WExercise wExercise, U2.c_2 valueCallback, N.g0_2 mutableState, b1_2 readState, U2.c_2 valueCallback2) {
        this.variant = 0;
        this.subject = wExercise;
        this.renderer = valueCallback;
        this.state = mutableState;
        this.handler = readState;
        this.shareInfo = valueCallback2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // An argument that is not an ExAction throws ClassCastException here.
                return WorkoutEditorKt.handleExerciseAction((WExercise) this.subject, (U2.c_2) this.renderer, this.state, this.handler, (U2.c_2) this.shareInfo, (ExAction) obj);
            default:
                return ShareCardKt.exportCardToUri((f3.A_2) this.subject, this.state, (Context) this.renderer, (ShareInfo) this.shareInfo, (N.g0_2) this.handler, (Uri) obj);
        }
    }

    /**
     * The only way to get variant 1. Here renderer holds a Context and shareInfo holds a
     * ShareInfo, while in variant 0 both hold callbacks.
     */
    public ExerciseActionCallback(f3.A_2 coroutineScope, N.g0_2 mutableState, Context context, ShareInfo shareInfo, N.g0_2 mutableState2) {
        this.variant = 1;
        this.subject = coroutineScope;
        this.state = mutableState;
        this.renderer = context;
        this.shareInfo = shareInfo;
        this.handler = mutableState2;
    }
}
