/*
 * Defers one of four account render calls that take the same OnyxApp, U2.a_2 content and int, so
 * the variant alone chooses the target and no captured field needs a cast. Variants 0 and 1 go to
 * AccountScreenKt, while 2 and every other value go to ProfileScreensKt.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class AccountContentLambda implements U2.e_2 {
    public final int variant;

    /**
     * Values above 2 or below 0 all render the account card.
     */
    public AccountContentLambda(OnyxApp app, U2.a_2 content, int arg, int variant) {
        this.variant = variant;
        this.app = app;
        this.content = content;
        this.arg = arg;
    }

    public final OnyxApp app;
    public final U2.a_2 content;
    public final int arg;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        int variant = this.variant;
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (variant) {
            case 0:
                return AccountScreenKt.recomposeAccountScreen(this.app, this.content, this.arg, composer, intValue);
            case 1:
                return AccountScreenKt.recomposeAccountScreenScope(this.app, this.content, this.arg, composer, intValue);
            case 2:
                return ProfileScreensKt.renderAccountCardSlot(this.app, this.content, this.arg, composer, intValue);
            default:
                return ProfileScreensKt.renderAccountCard(this.app, this.content, this.arg, composer, intValue);
        }
    }
}
