/*
 * Zero-argument action that carries only the OnyxApp. It serves band measurement, sync, find and
 * disconnect commands, sign-out and the update prompt choices. The kind index set at construction
 * picks the handler, so each instance always runs the same one.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class AppActionRunnable implements U2.a_2 {
    public final int kind;
    public final OnyxApp app;
    public AppActionRunnable(OnyxApp app, int kind) { this.kind = kind; this.app = app; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HealthScreensKt$TrackScreen$2$1$3.measureHeartRate(app);
            case 1: return HealthScreensKt$TrackScreen$2$1$4.measureStress(app);
            case 2: return HealthScreensKt$TrackScreen$2$1$5.measureBloodPressure(app);
            case 3: return HealthScreensKt$TrackScreen$2$1$7$1.syncBand(app);
            case 4: return HealthScreensKt$TrackScreen$2$1$7$1.findBand2(app);
            case 5: return HealthScreensKt$TrackScreen$2$1$9.disconnectBand(app);
            case 6: return ProfileScreensKt$AccountCard$4.signOutAccount(app);
            case 7: return UpdatePromptKt$UpdatePrompt$2.openInstallSettings(app);
            case 8: return UpdatePromptKt$UpdatePrompt$3.dismissLater(app);
            // Kinds 9 and above, and negative values, go to runAppAction.
            default: return HealthScreensKt.runAppAction(app);
        }
    }
}
