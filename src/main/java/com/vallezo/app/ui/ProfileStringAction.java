/*
 * Sends text entered on the profile screen to one of two city handlers, along with the two states
 * captured at construction.
 */
package com.vallezo.app.ui;

// One-argument callback for text entered on the profile screen; kind selects the handler.
public final class ProfileStringAction implements U2.c_2 {

    public ProfileStringAction(N.g0_2 state, N.g0_2 secondState, int kind) {
        this.kind = kind;
        this.state = state;
        this.secondState = secondState;
   }

    public final int kind;

    @Override
    public Object invoke(Object value) {
        // Only kind 0 reports a city change; every other kind goes to the city name handler. value
        // must be a String.
        switch (kind) {
            default: return ProfileScreensKt.onCityNameEntered(state, secondState,
                    (java.lang.String) value);
            case 0: return ProfileScreensKt.onCityChanged(state, secondState,
                    (java.lang.String) value);
        }
    }
    public final N.g0_2 state;
    public final N.g0_2 secondState;
}
