/*
 * Defers one of four two-argument render calls. Invoke casts its first argument to N.n_2, unboxes
 * the second to int, and forwards both after the captured values. Three constructors share one set
 * of fields, and variant decides how subject and content are cast back. A second argument that is
 * not an Integer throws.
 */
package com.vallezo.app.ui;

import com.vallezo.app.ui.onboarding.OnboardingKt;
import com.vallezo.app.ui.workout.WorkoutEditorKt;

public final class ThemedContentLambda implements U2.e_2 {
    public final int variant;
    public final Object subject;
    public final boolean enabled;

    /**
     * Fixes variant 0, the sign-in button path, where content holds a U2.a_2.
     */
    public ThemedContentLambda(boolean enabled, Z.q_2 subject, U2.a_2 content, int arg1, int arg2) {
        this.variant = 0;
        this.enabled = enabled;
        this.subject = subject;
        this.content = content;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public final Object content;
    public final int arg1;
    public final int arg2;

    /**
     * The variant is chosen by the caller and is used for 1 and 2. Subject and content are cast
     * only in invoke, so a wrong pairing fails only when the lambda is invoked.
     */
    public ThemedContentLambda(Object subject, boolean enabled, H2.e_2 content, int arg1, int arg2, int variant) {
        this.variant = variant;
        this.subject = subject;
        this.enabled = enabled;
        this.content = content;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Fixes variant 3, which reaches the default branch and reads content as a String; here
     * content and subject swap roles compared with the other constructors.
     */
    public ThemedContentLambda(String content, Z.q_2 subject, boolean enabled, int arg1, int arg2) {
        this.variant = 3;
        this.content = content;
        this.subject = subject;
        this.enabled = enabled;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (this.variant) {
            case 0:
                return GoogleSignInButtonKt.restartGoogleSignInButton(this.enabled, (Z.q_2) this.subject, (U2.a_2) this.content, this.arg1, this.arg2, composer, intValue);
            case 1:
                return ThemeKt.invokeOnyxCardLambda((Z.q_2) this.subject, this.enabled, (U2.f_2) this.content, this.arg1, this.arg2, composer, intValue);
            case 2:
                return OnboardingKt.primaryButtonScope((String) this.subject, this.enabled, (U2.a_2) this.content, this.arg1, this.arg2, composer, intValue);
            default:
                return WorkoutEditorKt.headerCell((String) this.content, (Z.q_2) this.subject, this.enabled, this.arg1, this.arg2, composer, intValue);
        }
    }
}
