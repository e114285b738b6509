/*
 * Zero-argument action capturing a stage, the app and three state holders. Each invoke passes them
 * unchanged to OnboardingKt.activateCode.
 */
package com.vallezo.app.ui.onboarding;

import N.g0_2;

import com.vallezo.app.OnyxApp;

import f3.A_2;
import k3.c_2;

import U2.a_2;

public final class OnboardingStageInvoker implements a_2 {
    public final A_2 stage;
    public final g0_2 first;
    public final OnyxApp app;
    public final g0_2 second;
    public final g0_2 third;

    /**
     * Here c_2 is the k3 import, not the U2 callback type; it is stored as A_2, and invoke casts
     * it back.
     */
    public OnboardingStageInvoker(c_2 stage, g0_2 first, OnyxApp app, g0_2 second, g0_2 third) {
        this.stage = stage;
        this.first = first;
        this.app = app;
        this.second = second;
        this.third = third;
    }

    @Override // U2.a_2
    public final Object invoke() {
        return OnboardingKt.activateCode((c_2) stage, first, app, second, third);
    }
}
