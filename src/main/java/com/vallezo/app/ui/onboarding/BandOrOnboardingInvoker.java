/*
 * One-argument callback whose kind decides what target is: kind 0 treats target as a BandRenderer
 * array and the argument as L_2 for createDisposableEffect. Any other kind treats them as a c_2
 * and a String for sexChipSelected.
 */
package com.vallezo.app.ui.onboarding;

import N.L_2;

import U2.c_2;

public final class BandOrOnboardingInvoker implements c_2 {
    public final int kind;
    public final Object target;

    public BandOrOnboardingInvoker(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // U2.c_2
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return BandStageKt.createDisposableEffect((BandRenderer[]) target, (L_2) obj);
            default:
                return OnboardingKt.sexChipSelected((c_2) target, (String) obj);
        }
    }
}
