/*
 * Captures band renderers, two state holders and a shot; each invoke casts its argument to a
 * Context and hands everything to BandStageKt.createBandView.
 */
package com.vallezo.app.ui.onboarding;

import N.b1_2;
import N.g0_2;

import U2.c_2;

import android.content.Context;

public final class BandStageInvoker implements c_2 {
    public final BandRenderer[] bands;
    public final b1_2 bandState;
    public final b1_2 stateOther;
    public final Shot shot;

    public BandStageInvoker(BandRenderer[] bands, g0_2 bandState, g0_2 stateOther, Shot shot) {
        this.bands = bands;
        this.bandState = bandState;
        this.stateOther = stateOther;
        this.shot = shot;
    }

    @Override // U2.c_2
    public final Object invoke(Object obj) {
        // The state fields are declared b1_2 but are always filled from g0_2 constructor
        // arguments, so these casts back hold.
        return BandStageKt.createBandView(this.bands, (g0_2) this.bandState, (g0_2) this.stateOther, this.shot, (Context) obj);
    }
}
