/*
 * Packs one deferred screen action into an object. The variant number picks which function invoke
 * calls. Target and argument are cast to that function's parameter types only when invoke runs, so
 * the constructor accepts a mismatched variant and payload, and the mismatch fails later with
 * ClassCastException.
 */
package com.vallezo.app.ui;

import android.content.Context;
import android.net.Uri;

import c.i_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.ble.BandManager;
import com.vallezo.app.ble.FoundBand;
import com.vallezo.app.ble.OnyxProtocol;
import com.vallezo.app.data.account.FeedItem;
import com.vallezo.app.data.account.Member;

public final class ScreenActionThunk implements U2.a_2 {
    public final int variant;
    public final Object argument;
    public final Object target;

    /**
     * Shortcut that fixes variant 4, the only case that passes the argument before the target,
     * which matches the parameter order of cancelDeleteIfIdle.
     */
    public ScreenActionThunk(N.g0_2 argument, N.g0_2 target) {
        this.variant = 4;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Parameters come in the order target, variant, argument, which differs from the field order;
     * the caller must pair each variant with the payload types that invoke casts to.
     */
    public ScreenActionThunk(Object target, int variant, Object argument) {
        this.variant = variant;
        this.target = target;
        this.argument = argument;
    }

    @Override // U2.a_2
    public final Object invoke() {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.variant) {
            case 0:
                return CommunityScreensKt$TeamScreen$5.shareTeamClick((Context) target, (N.g0_2) argument);
            case 1:
                return HealthScreensKt$HealthTrendCard$1.measureNow((OnyxApp) target, (OnyxProtocol.Measure) argument);
            case 2:
                return HealthScreensKt$HealthTrendCard$1.selectRange((TrendRange) target, (N.g0_2) argument);
            case 3:
                return ProfileScreensKt$FlowChips$1.pickOption((U2.c_2) target, (String) argument);
            case 4:
                return AccountScreenKt.cancelDeleteIfIdle((N.g0_2) argument, (N.g0_2) target);
            case 5:
                return CommunityScreensKt.onFeedItemClick((FeedItem) target, (N.g0_2) argument);
            case 6:
                return CommunityScreensKt.onMemberClick((U2.c_2) target, (Member) argument);
            case 7:
                return HealthScreensKt.onFoundBandClick((BandManager) target, (FoundBand) argument);
            // Every variant outside 0 to 7, negatives included, lands here and casts target to i_2
            // and argument to Uri.
            default:
                return ProfileScreensKt.onUriSelected((i_2) target, (Uri) argument);
        }
    }
}
