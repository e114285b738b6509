/*
 * Defers one of three render calls that each take one captured value and an int. The captured
 * H2.e_2 is cast to U2.c_2, U2.a_2 or U2.e_2 according to variant, so the caller must store an
 * object of the matching type.
 */
package com.vallezo.app.ui;

public final class IconContentLambda implements U2.e_2 {
    public final int variant;
    public final H2.e_2 content;

    public IconContentLambda(H2.e_2 content, int arg, int variant) {
        this.variant = variant;
        this.content = content;
        this.arg = arg;
    }

    public final int arg;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        int variant = this.variant;
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        // Any variant other than 0 or 1 goes to the theme call.
        switch (variant) {
            case 0:
                return HealthScreensKt.restartValuePicker((U2.c_2) this.content, this.arg, composer, intValue);
            case 1:
                return OnyxIconsKt.recomposeBackCircle((U2.a_2) this.content, this.arg, composer, intValue);
            default:
                return ThemeKt.invokeOnyxThemeLambda((U2.e_2) this.content, this.arg, composer, intValue);
        }
    }
}
