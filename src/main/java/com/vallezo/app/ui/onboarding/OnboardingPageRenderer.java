/*
 * Two-argument renderer holding three loosely typed captures and an index. On invoke it casts them
 * to the parameter types of one of five OnboardingKt scope functions chosen by kind, adding the
 * composer and an unboxed Integer.
 */
package com.vallezo.app.ui.onboarding;

import N.n_2;

import com.vallezo.app.OnyxApp;

import java.util.List;

import U2.a_2;
import U2.c_2;
import U2.e_2;

public final class OnboardingPageRenderer implements e_2 {
    public final int index;
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The captures are Object so one class serves all five shapes, and callers must supply types
     * matching kind. For example, kind 1 needs three Strings and kind 3 an Integer, a c_2 and an
     * a_2, or invoke throws ClassCastException.
     */
    public OnboardingPageRenderer(Object first, Object second, Object third, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.index = index;
    }

    @Override // U2.e_2
    public final Object invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                return OnboardingKt.revealOverlayScope((Step) first, (Shot) second, (a_2) third, index, (n_2) obj, ((Integer) obj2).intValue());
            case 1:
                return OnboardingKt.stepHeaderScope((String) first, (String) second, (String) third, index, (n_2) obj, ((Integer) obj2).intValue());
            case 2:
                return OnboardingKt.activationFormScope((OnyxApp) first, (String) second, (a_2) third, index, (n_2) obj, ((Integer) obj2).intValue());
            case 3:
                // first is cast to Integer without unboxing, so null passes through; only obj2 is
                // unboxed.
                return OnboardingKt.dayStepScope((Integer) first, (c_2) second, (a_2) third, index, (n_2) obj, ((Integer) obj2).intValue());
            default:
                return OnboardingKt.chipsScope((List) first, (String) second, (c_2) third, index, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}
