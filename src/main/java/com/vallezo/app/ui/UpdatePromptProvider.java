/*
 * Maps kind to one of four no-argument actions on one captured target: counting teams in an
 * ArrayList, reading progress from a Downloading state, calling HealthScreensKt.connectBand with a
 * BandManager, or calling ProfileScreensKt.launchCamera with an i_2.
 */
package com.vallezo.app.ui;

import c.i_2;

import com.vallezo.app.ble.BandManager;
import com.vallezo.app.data.AppUpdater;

import java.util.ArrayList;

// One class for several lambdas; kind picks which body runs.
public final class UpdatePromptProvider implements U2.a_2 {
    public final int kind;
    public final Object target;
    /**
     * target is untyped, so it must match kind: an ArrayList for 0, an
     * AppUpdater.State.Downloading for 1, a BandManager for 2, and an i_2 for anything else; a
     * mismatch fails only at invoke.
     */
    public UpdatePromptProvider(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Object count;
                count = CommunityScreensKt$CommunityScreen$7.teamCount((ArrayList)this.target);
                return count;
            case 1:
                Object progress;
                progress = UpdatePromptKt$UpdatePrompt$5.progressOf((AppUpdater.State.Downloading)this.target);
                return progress;
            case 2:
                Object connected;
                connected = HealthScreensKt.connectBand((BandManager)this.target);
                return connected;
            default:
                Object launched;
                launched = ProfileScreensKt.launchCamera((i_2)this.target);
                return launched;
        }
    }
}
