/*
 * Zero-argument action binding a launcher and an image Uri. Variant 0 shares the card image and
 * any other value saves it, both through ShareCardKt with the same two captured values.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import android.net.Uri;

public final class ShareCardAction implements a_2 {
    public final int variant;
    public final c.i_2 launcher;
    public final Uri uri;

    public ShareCardAction(c.i_2 launcher, Uri uri, int i) {
        this.variant = i;
        this.launcher = launcher;
        this.uri = uri;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return ShareCardKt.shareCardImage(this.launcher, this.uri);
            default:
                return ShareCardKt.saveCardImage(this.launcher, this.uri);
        }
    }
}
