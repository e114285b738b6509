/*
 * Zero-argument action whose kind is fixed by the constructor used. The app constructor sets kind
 * 0 for onConnectClick, and the entries constructor sets kind 1 for onNextClick.
 */
package com.vallezo.app.ui.onboarding;

import N.g0_2;

import com.vallezo.app.OnyxApp;

public final class OnboardingFlowAction implements U2.a_2 {
    public final int kind;
    public final g0_2 first;
    /**
     * Holds either the OnyxApp or the entries collection, so its meaning depends on kind and it is
     * cast back in invoke.
     */
    public final Object second;
    public final g0_2 third;

    public OnboardingFlowAction(g0_2 first, O2.a_2 entries, g0_2 third) {
        this.kind = 1;
        this.first = first;
        this.second = entries;
        this.third = third;
    }

    public OnboardingFlowAction(OnyxApp app, g0_2 first, g0_2 third) {
        this.kind = 0;
        this.second = app;
        this.first = first;
        this.third = third;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return OnboardingKt.onConnectClick((OnyxApp) this.second, this.first, this.third);
            default:
                // Receives the same two holders as onConnectClick, but with entries in place of
                // the app.
                return OnboardingKt.onNextClick(this.first, (O2.a_2) this.second, this.third);
        }
    }
}
