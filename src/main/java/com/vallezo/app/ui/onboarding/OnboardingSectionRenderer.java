/*
 * Two-argument renderer capturing the app, an enabled flag, two actions and an index. Each invoke
 * adds the composer and an Integer and calls onboardingFlowScope for kind 0, or pairStepScope
 * otherwise.
 */
package com.vallezo.app.ui.onboarding;

import N.n_2;

import com.vallezo.app.OnyxApp;

import U2.a_2;
import U2.e_2;

public final class OnboardingSectionRenderer implements e_2 {
    public final int index;
    public final int kind;
    public final OnyxApp app;
    public final boolean enabled;
    public final a_2 first;
    public final a_2 second;

    /**
     * Index comes before kind here; passing them in field order would route to the wrong scope.
     */
    public OnboardingSectionRenderer(OnyxApp app, boolean enabled, a_2 first, a_2 second, int index, int kind) {
        this.kind = kind;
        this.app = app;
        this.enabled = enabled;
        this.first = first;
        this.second = second;
        this.index = index;
    }

    @Override // U2.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                // obj2 must be a non-null Integer because it is unboxed.
                return OnboardingKt.onboardingFlowScope(app, enabled, first, second, index, (n_2) obj, ((Integer) obj2).intValue());
            default:
                return OnboardingKt.pairStepScope(app, enabled, first, second, index, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}
