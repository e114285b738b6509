/*
 * Zero-argument action with one untyped target that is cast according to variant. Variant 0
 * launches a share request, 1 launches a save request, and any other value invokes a done callback
 * through CardioScreensKt.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

public final class ShareCardSupplier implements a_2 {
    public final int variant;
    public final Object target;

    /**
     * The target's runtime type must match the variant, or invoke throws ClassCastException.
     */
    public ShareCardSupplier(int i, Object obj) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ShareCardKt.launchShareRequest((c.i_2) this.target);
            case 1:
                return ShareCardKt.launchSaveRequest((c.i_2) this.target);
            default:
                return CardioScreensKt.invokeDoneCallback((a_2) this.target);
        }
    }
}
