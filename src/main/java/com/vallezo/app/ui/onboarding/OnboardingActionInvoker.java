/*
 * Zero-argument action that stores two objects and a kind, then casts them on invoke to match one
 * of three OnboardingKt calls.
 */
package com.vallezo.app.ui.onboarding;

import android.content.Context;

import com.vallezo.app.OnyxApp;

import U2.a_2;
import U2.c_2;

public final class OnboardingActionInvoker implements a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind sits between the two objects in the parameter list.
     */
    public OnboardingActionInvoker(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // U2.a_2
    public final Object invoke() {
        // Kinds 0 and 1 both need an OnyxApp and a Context; other kinds need a c_2 and a String. A
        // mismatch surfaces as ClassCastException only when invoked.
        switch (kind) {
            case 0:
                return OnboardingKt.signInStepGoogle((OnyxApp) first, (Context) second);
            case 1:
                return OnboardingKt.signInWithGoogle((OnyxApp) first, (Context) second);
            default:
                return OnboardingKt.chipSelected((c_2) first, (String) second);
        }
    }
}
