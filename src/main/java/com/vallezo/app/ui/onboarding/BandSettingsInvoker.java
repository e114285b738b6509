/*
 * Zero-argument supplier bound to one BandSettings. Kind 0 calls profileMaleState and any other
 * kind calls typicalStepsState, and the call is made anew on each invoke.
 */
package com.vallezo.app.ui.onboarding;

import com.vallezo.app.data.BandSettings;

import U2.a_2;

public final class BandSettingsInvoker implements a_2 {
    public final int kind;
    public final BandSettings settings;

    public BandSettingsInvoker(int kind, BandSettings settings) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (kind) {
            case 0:
                return OnboardingKt.profileMaleState(settings);
            default:
                return OnboardingKt.typicalStepsState(settings);
        }
    }
}
