/*
 * Wraps the profile screen's save handler as a no-argument callback. It captures the context, a
 * scope, six N.g0_2 states, the app and a follow-up action, and on invoke passes all ten to
 * ProfileScreensKt.onSaveClicked in a fixed order.
 */
package com.vallezo.app.ui;

import android.content.Context;

import com.vallezo.app.OnyxApp;

// Save action of the profile screen, bound to its captured state.
public final class ProfileScreenLambda implements U2.a_2 {
    public final Context context;
    public final f3.A_2 scope;
    public final N.g0_2 firstState;
    public final N.g0_2 secondState;
    public final N.g0_2 thirdState;
    public final OnyxApp app;
    public final U2.a_2 action;
    public final N.g0_2 fourthState;
    public final N.g0_2 fifthState;
    public final N.g0_2 sixthState;
    /**
     * The order here must match onSaveClicked's parameters: app and action sit between the third
     * and fourth states, and since all six states share one type, swapping two of them still
     * compiles but passes the wrong state.
     */
    public ProfileScreenLambda(Context context, f3.A_2 scope, N.g0_2 firstState, N.g0_2 secondState, N.g0_2 thirdState, OnyxApp app, U2.a_2 action, N.g0_2 fourthState, N.g0_2 fifthState, N.g0_2 sixthState) { this.context = context; this.scope = scope; this.firstState = firstState; this.secondState = secondState; this.thirdState = thirdState; this.app = app; this.action = action; this.fourthState = fourthState; this.fifthState = fifthState; this.sixthState = sixthState; }
    @Override
    public final Object invoke() {
        Object result;
        result = ProfileScreensKt.onSaveClicked(this.context, this.scope, this.firstState, this.secondState, this.thirdState, this.app, this.action, this.fourthState, this.fifthState, this.sixthState);
        return result;
    }
}
