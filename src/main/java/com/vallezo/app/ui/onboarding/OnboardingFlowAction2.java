/*
 * Zero-argument navigation action holding an entries collection and a state holder. Kinds 0 to 3
 * advance from the wake, body, sign-in and activate steps, and any other kind calls
 * goToPreviousStep with the same two arguments.
 */
package com.vallezo.app.ui.onboarding;

import N.g0_2;

public final class OnboardingFlowAction2 implements U2.a_2 {
    public final int kind;
    public final O2.a_2 first;
    public final g0_2 second;

    /**
     * first has the type returned by Step.getEntries and Shot.getEntries.
     */
    public OnboardingFlowAction2(O2.a_2 first, g0_2 second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (kind) {
            case 0:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.advanceFromWake(first, second);
            case 1:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.advanceFromBody(first, second);
            case 2:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.advanceFromSignIn(first, second);
            case 3:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.advanceFromActivate(first, second);
            default:
                return OnboardingKt.goToPreviousStep(first, second);
        }
    }
}
