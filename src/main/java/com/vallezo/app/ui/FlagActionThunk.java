/*
 * Defers a call that carries one captured boolean. Variant 0 passes target, cast to N.g0_2, and
 * then flag to setChoice; any other variant passes flag and then target, cast to OnyxApp, to
 * dismissPrompt.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class FlagActionThunk implements U2.a_2 {
    public final int variant;
    public final boolean flag;
    public final Object target;

    public FlagActionThunk(int variant, Object target, boolean flag) {
        this.variant = variant;
        this.flag = flag;
        this.target = target;
    }

    @Override // U2.a_2
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                {
                    boolean flag = this.flag;
                    return AccountScreenKt$AccountScreen$3$6.setChoice((N.g0_2) this.target, flag);
                }
            default:
                return UpdatePromptKt.dismissPrompt(this.flag, (OnyxApp) this.target);
        }
    }
}
