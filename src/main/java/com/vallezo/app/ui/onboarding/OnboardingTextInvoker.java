/*
 * One-argument callback that combines two captured objects with the incoming value. Kind 0 sends a
 * String and two state holders to onActivationCodeChanged, and kind 1 unboxes a Boolean for
 * onPermissionResult. Other kinds send a String to daySelected with a c_2 and a List.
 */
package com.vallezo.app.ui.onboarding;

import N.g0_2;

import U2.c_2;

import java.util.List;

public final class OnboardingTextInvoker implements c_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public OnboardingTextInvoker(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // U2.c_2
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                return OnboardingKt.onActivationCodeChanged((g0_2) first, (g0_2) second, (String) obj);
            case 1:
                // A null Boolean throws NullPointerException here.
                return OnboardingKt.onPermissionResult((g0_2) first, (g0_2) second, ((Boolean) obj).booleanValue());
            default:
                return OnboardingKt.daySelected((c_2) first, (List) second, (String) obj);
        }
    }
}
