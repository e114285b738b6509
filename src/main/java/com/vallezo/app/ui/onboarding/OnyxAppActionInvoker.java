/*
 * Zero-argument action over one target. Kind 0 treats it as the OnyxApp and calls signOutAction,
 * and any other kind treats it as a d0_2 and calls incrementPairAttempt.
 */
package com.vallezo.app.ui.onboarding;

import N.d0_2;

import com.vallezo.app.OnyxApp;

import U2.a_2;

public final class OnyxAppActionInvoker implements a_2 {
    public final int kind;
    public final Object target;

    public OnyxAppActionInvoker(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (kind) {
            case 0:
                return OnboardingKt.signOutAction((OnyxApp) target);
            default:
                return OnboardingKt.incrementPairAttempt((d0_2) target);
        }
    }
}
