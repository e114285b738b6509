/*
 * One-argument callback bound to one state holder, where kind chooses which of nine updates the
 * incoming value drives. Kinds 0 to 7 call the flow's setters, and any other kind calls
 * onShotChanged.
 */
package com.vallezo.app.ui.onboarding;

import N.g0_2;

import com.vallezo.app.data.BandSettings;

import U2.c_2;

public final class OnboardingFlowCallback implements c_2 {
    public final int kind;
    public final g0_2 state;

    public OnboardingFlowCallback(int kind, g0_2 state) {
        this.kind = kind;
        this.state = state;
    }

    @Override // U2.c_2
    public final Object invoke(Object obj) {
        // Kind 0 takes a BandSettings, and 1 takes a Boolean that is unboxed, so it cannot be
        // null. Kinds 2 to 4 and 6 to 7 take Strings, and 5 takes an Integer passed boxed, which
        // may be null.
        switch (this.kind) {
            case 0:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.withStepGoal(this.state, (BandSettings) obj);
            case 1:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setMale(this.state, ((Boolean) obj).booleanValue());
            case 2:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setAge(this.state, (String) obj);
            case 3:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setHeight(this.state, (String) obj);
            case 4:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setWeight(this.state, (String) obj);
            case 5:
                // setSteps takes the value first and the state second, the reverse of its
                // neighbours.
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setSteps((Integer) obj, this.state);
            case 6:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setName(this.state, (String) obj);
            case 7:
                return OnboardingKt$OnboardingFlow$5$5$1$2$1.setCity(this.state, (String) obj);
            default:
                // Every unmatched kind, including negatives, ends here and needs a Shot argument.
                return OnboardingKt.onShotChanged(this.state, (Shot) obj);
        }
    }
}
