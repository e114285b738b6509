/*
 * Binds an int and a boolean to one of two one-argument updates: the band auto-measure settings
 * change, or the community active-row change applied to an ActiveRow.
 */
package com.vallezo.app.ble;

import com.vallezo.app.data.BandSettings;
import com.vallezo.app.data.account.ActiveRow;
import com.vallezo.app.ui.CommunityScreensKt;

// One class for several lambdas; kind picks which body runs.
public final class BandFlagLambda implements U2.c_2 {
    public final int kind;
    public final int value;
    public final boolean flag;
    /**
     * The constructor chosen fixes kind: (int, boolean) gives kind 1 and (boolean, int) gives kind
     * 0, so swapping the argument order switches which update runs.
     */
    public BandFlagLambda(int value, boolean flag) { this.kind = 1; this.value = value; this.flag = flag; }
    public BandFlagLambda(boolean flag, int value) { this.kind = 0; this.flag = flag; this.value = value; }
    @Override
    public final Object invoke(final Object p) {
        switch (this.kind) {
            case 0:
                Object settings;
                // Passes flag before value, the reverse of the order used in the default case.
                settings = BandManager.applyAutoMeasure(this.flag, this.value, (BandSettings)p);
                return settings;
            default:
                Object row;
                row = CommunityScreensKt.updateActiveRow(this.value, this.flag, (ActiveRow)p);
                return row;
        }
    }
}
