/*
 * Recomposes either a back-link icon or the share selfie screen, chosen by the constructor that
 * built it. The content and bitmap fields hold different types per kind: a String and the Z.q_2
 * value for the icon, a ShareInfo and a Bitmap for the share card. The callback and both sizes
 * pass through unchanged.
 */
package com.vallezo.app.ui;

import android.graphics.Bitmap;

import com.vallezo.app.ui.workout.ShareCardKt;
import com.vallezo.app.ui.workout.ShareInfo;

// Composable content lambda for an icon or the share card; kind selects which.
public final class IconOrShareContent implements U2.e_2 {

    public final int kind;

    public IconOrShareContent(ShareInfo content, Bitmap bitmap, U2.a_2 callback, int sizeA, int sizeB) {
        this.kind = 1;
        this.content = content;
        this.bitmap = bitmap;
        this.callback = callback;
        this.sizeA = sizeA;
        this.sizeB = sizeB;
    }

    /**
     * Sets kind 0, which invoke sends to the default branch, the back link. The bitmap field here
     * holds the Z.q_2 value, not a Bitmap.
     */
    public IconOrShareContent(String content, U2.a_2 callback, Z.q_2 bitmap, int sizeA, int sizeB) {
        this.kind = 0;
        this.content = content;
        this.callback = callback;
        this.bitmap = bitmap;
        this.sizeA = sizeA;
        this.sizeB = sizeB;
    }
    public final Object content;
    public final Object bitmap;
    public final U2.a_2 callback;
    public final int sizeA;
    public final int sizeB;

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            default: return OnyxIconsKt.recomposeBackLink(
                    (java.lang.String) content, callback,
                    (Z.q_2) bitmap, sizeA, sizeB, (N.n_2) composer,
                    ((Integer) changed).intValue());
            case 1: return ShareCardKt.recomposeShareSelfieScreen(
                    (ShareInfo) content, (android.graphics.Bitmap) bitmap, callback, sizeA, sizeB,
                    (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
