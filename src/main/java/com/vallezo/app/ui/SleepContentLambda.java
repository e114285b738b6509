/*
 * Defers one of two render calls that share the same captured m0.f_2 source, boolean, U2.a_2
 * content and int. Variant 0 takes the icon-toggle path and any other value takes the night-arrow
 * path.
 */
package com.vallezo.app.ui;

public final class SleepContentLambda implements U2.e_2 {
    public final int variant;
    public final m0.f_2 source;
    public final boolean arg0;

    public SleepContentLambda(m0.f_2 source, boolean arg0, U2.a_2 content, int arg, int variant) {
        this.variant = variant;
        this.source = source;
        this.arg0 = arg0;
        this.content = content;
        this.arg = arg;
    }

    public final U2.a_2 content;
    public final int arg;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        // Both targets take the same parameter types, so no captured field needs a cast and only
        // the two invoke arguments are converted.
        switch (this.variant) {
            case 0:
                return HealthScreensKt.restartIconToggle(this.source, this.arg0, this.content, this.arg, composer, intValue);
            default:
                return SleepCardKt.restartNightArrow(this.source, this.arg0, this.content, this.arg, composer, intValue);
        }
    }
}
