/*
 * Zero-argument action holding a Context; kind 0 calls openPrivacyPolicyFromStep, and any other
 * kind calls openPrivacyPolicy with that same Context.
 */
package com.vallezo.app.ui.onboarding;

import android.content.Context;

import U2.a_2;

public final class ContextActionInvoker implements a_2 {
    public final int kind;
    public final Context context;

    /**
     * Context comes first and kind second.
     */
    public ContextActionInvoker(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (kind) {
            case 0:
                return OnboardingKt.openPrivacyPolicyFromStep(context);
            default:
                return OnboardingKt.openPrivacyPolicy(context);
        }
    }
}
