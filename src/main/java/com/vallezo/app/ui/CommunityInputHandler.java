/*
 * Captures a session, app, two states, a derived value and a Context, then adds three strings
 * supplied at call time and submits them together to the community screen's input handler.
 */
package com.vallezo.app.ui;

// Three-argument callback that hands the entered strings to the community screen.
public final class CommunityInputHandler implements U2.f_2 {

    public final f3.A_2 session;
    public final com.vallezo.app.OnyxApp app;
    public final N.g0_2 state;
    public final N.d0_2 derived;
    public final N.g0_2 secondState;
    public final android.content.Context context;

    public CommunityInputHandler(k3.c_2 session, com.vallezo.app.OnyxApp app, N.g0_2 state, N.d0_2 derived, N.g0_2 secondState, android.content.Context context) {
        this.session = session;
        this.app = app;
        this.state = state;
        this.derived = derived;
        this.secondState = secondState;
        this.context = context;
    }

    @Override
    public Object invoke(Object first, Object second, Object third) {
        // The three arguments are cast to String in the order given and appended after the
        // captured values. A non-String argument throws ClassCastException before the screen code
        // runs.
        return CommunityScreensKt.submitCommunityInput(
                session, app, state, derived, secondState, context,
                (java.lang.String) first, (java.lang.String) second, (java.lang.String) third);
    }
}
