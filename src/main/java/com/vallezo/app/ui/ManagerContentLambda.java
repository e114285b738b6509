/*
 * Defers one of three render calls that each take a subject, a boolean flag, a U2.a_2 content and
 * an int. Invoke casts its first argument to N.n_2 and unboxes the second to int. Only the
 * subject's cast then depends on variant: BandManager for 0, OnyxApp for 1 and String otherwise.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.ble.BandManager;
import com.vallezo.app.ui.workout.ExercisePickerKt;

public final class ManagerContentLambda implements U2.e_2 {
    public final int variant;
    public final Object subject;
    public final boolean flag;

    /**
     * Every variant shares this constructor, so it cannot check that the subject matches the
     * variant.
     */
    public ManagerContentLambda(Object subject, boolean flag, U2.a_2 content, int arg, int variant) {
        this.variant = variant;
        this.subject = subject;
        this.flag = flag;
        this.content = content;
        this.arg = arg;
    }

    public final U2.a_2 content;
    public final int arg;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (this.variant) {
            case 0:
                return HealthScreensKt.restartBandCard((BandManager) this.subject, this.flag, this.content, this.arg, composer, intValue);
            case 1:
                return ProfileScreensKt.renderProfileSetupScreen((OnyxApp) this.subject, this.flag, this.content, this.arg, composer, intValue);
            default:
                return ExercisePickerKt.recomposeFilterChip((String) this.subject, this.flag, this.content, this.arg, composer, intValue);
        }
    }
}
