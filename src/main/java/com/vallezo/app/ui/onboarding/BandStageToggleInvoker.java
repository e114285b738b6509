/*
 * One-argument callback over one shared state holder: kind 0 unboxes a Boolean for
 * invokeToggleCallback, and any other kind casts the argument to Shot for invokeShotCallback.
 */
package com.vallezo.app.ui.onboarding;

import N.b1_2;

import U2.c_2;

public final class BandStageToggleInvoker implements c_2 {
    public final int kind;
    public final b1_2 state;

    public BandStageToggleInvoker(b1_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override // U2.c_2
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                // A null argument throws NullPointerException when unboxed.
                return BandStageKt.invokeToggleCallback(state, ((Boolean) obj).booleanValue());
            default:
                return BandStageKt.invokeShotCallback(state, (Shot) obj);
        }
    }
}
