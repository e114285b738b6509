/*
 * Turns a boolean input into one of three OnyxApp actions. Invoke unboxes its argument, then
 * passes the captured app, the cast target and the boolean to the branch chosen by variant.
 */
package com.vallezo.app.ui;

import N.b1_2;

import com.vallezo.app.OnyxApp;

public final class BooleanActionLambda implements U2.c_2 {
    public final int variant;
    public final OnyxApp app;

    /**
     * Target must be a b1_2 for variants 0 and 1 and a U2.a_2 otherwise; the cast happens only in
     * invoke.
     */
    public BooleanActionLambda(OnyxApp app, Object target, int variant) {
        this.variant = variant;
        this.app = app;
        this.target = target;
    }

    public final Object target;

    @Override // U2.c_2
    public final Object invoke(Object valueObj) {
        int variant = this.variant;
        boolean booleanValue = ((Boolean) valueObj).booleanValue();
        Object target = this.target;
        OnyxApp app = this.app;
        switch (variant) {
            case 0:
                return AccountScreenKt$AccountScreen$3$5.setAutoMeasureEnabled(app, (b1_2) target, booleanValue);
            case 1:
                return HealthScreensKt$TrackScreen$2$1$7$1.applyAutoMeasure(app, (b1_2) target, booleanValue);
            default:
                return ProfileScreensKt$AccountCard$2.navigateIfNotOnboarded(app, (U2.a_2) target, booleanValue);
        }
    }
}
