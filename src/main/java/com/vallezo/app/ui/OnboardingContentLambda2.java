/*
 * Composable content that renders either a log-selection area for the health screen or an
 * onboarding input field. Both forms share the Object slots. app holds the OnyxApp or the email
 * String. first, second and third hold three more U2.c_2 callbacks, or the password, modifier and
 * label. index carries the selected log id or the field's int.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.ui.onboarding.OnboardingKt;

public final class OnboardingContentLambda2 implements U2.e_2 {
    public final int kind;
    public final int width;
    public final Object app;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int height;
    public final int index;
    public final U2.c_2 callback;
    /**
     * The String-first form always builds kind 1; email ends up in app, which the default branch
     * casts back to String.
     */
    public OnboardingContentLambda2(String email, String password, U2.c_2 callback, int index, Z.q_2 modifier, String label, int width, int height) { this.kind = 1; this.app = email; this.first = password; this.callback = callback; this.index = index; this.second = modifier; this.third = label; this.width = width; this.height = height; }
    /**
     * selectedLogId is stored in index and forwarded as the second argument of
     * logSelectionContent.
     */
    public OnboardingContentLambda2(OnyxApp app, int selectedLogId, U2.c_2 callback, U2.c_2 first, U2.c_2 second, U2.c_2 third, int width, int height) { this.kind = 0; this.app = app; this.index = selectedLogId; this.callback = callback; this.first = first; this.second = second; this.third = third; this.width = width; this.height = height; }
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return HealthScreensKt.logSelectionContent((OnyxApp) app, index, callback, (U2.c_2) first, (U2.c_2) second, (U2.c_2) third, width, height, (N.n_2) composer, ((Integer) changed).intValue());
            default: return OnboardingKt.inputFieldScope((String) app, (String) first, callback, index, (Z.q_2) second, (String) third, width, height, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
