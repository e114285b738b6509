/*
 * Defers an OnyxApp setting change that takes one int: variant 0 calls enableAutoMeasure with
 * value, and any other variant calls setTypicalSteps with it.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class AccountActionThunk implements U2.a_2 {
    public final int variant;
    public final OnyxApp app;
    public final int value;

    /**
     * Value comes before variant here, and both are fixed once at construction.
     */
    public AccountActionThunk(OnyxApp app, int value, int variant) {
        this.variant = variant;
        this.app = app;
        this.value = value;
    }

    @Override // U2.a_2
    public final Object invoke() {
        int value = this.value;
        OnyxApp app = this.app;
        switch (this.variant) {
            case 0:
                return AccountScreenKt$AccountScreen$3$5.enableAutoMeasure(app, value);
            default:
                return AccountScreenKt$AccountScreen$3$7.setTypicalSteps(app, value);
        }
    }
}
