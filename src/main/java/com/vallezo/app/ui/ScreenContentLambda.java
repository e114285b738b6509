/*
 * Defers one of nine whole-screen render calls that all take an OnyxApp and an int, so variant is
 * the only thing that differs between instances. Invoke casts its first argument to N.n_2, unboxes
 * the second to int, and forwards app and arg unchanged.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class ScreenContentLambda implements U2.e_2 {
    public final int variant;

    /**
     * Variant 0 maps to the delete-account row and 1 to the club screen. Variants 2 to 4 map to
     * community views, 5 and 6 to health views, and 7 to the update prompt. Every other value
     * calls recomposeUpdatePromptOnExit.
     */
    public ScreenContentLambda(OnyxApp app, int arg, int variant) {
        this.variant = variant;
        this.app = app;
        this.arg = arg;
    }

    public final OnyxApp app;
    public final int arg;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        int variant = this.variant;
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (variant) {
            case 0:
                return AccountScreenKt.recomposeDeleteAccountRow(this.app, this.arg, composer, intValue);
            case 1:
                return ClubScreensKt.recomposeClubScreen(this.app, this.arg, composer, intValue);
            case 2:
                return CommunityScreensKt.recomposeCommunityScreen(this.app, this.arg, composer, intValue);
            case 3:
                return CommunityScreensKt.recomposeCommunitySection(this.app, this.arg, composer, intValue);
            case 4:
                return CommunityScreensKt.recomposeCommunityPanel(this.app, this.arg, composer, intValue);
            case 5:
                return HealthScreensKt.recomposeHealthScreen(this.app, this.arg, composer, intValue);
            case 6:
                return HealthScreensKt.recomposeHealthPanel(this.app, this.arg, composer, intValue);
            case 7:
                return UpdatePromptKt.recomposeUpdatePrompt(this.app, this.arg, composer, intValue);
            default:
                return UpdatePromptKt.recomposeUpdatePromptOnExit(this.app, this.arg, composer, intValue);
        }
    }
}
