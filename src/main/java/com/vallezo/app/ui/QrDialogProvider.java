/*
 * Binds a Context and a String into a no-argument QR dialog action: copyLink for kind 0, shareLink
 * for kind 1, and openLink for any other kind.
 */
package com.vallezo.app.ui;

import android.content.Context;

// One class for several lambdas; kind picks which body runs.
public final class QrDialogProvider implements U2.a_2 {
    public final int kind;
    public final String text;
    public final Context context;
    /**
     * The two-argument constructor fixes kind 0, the copy action, and the three-argument one takes
     * kind first; both keep the context before the text.
     */
    public QrDialogProvider(Context context, String text) { this.kind = 0; this.context = context; this.text = text; }
    public QrDialogProvider(int kind, Context context, String text) { this.kind = kind; this.text = text; this.context = context; }
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Object copied;
                copied = CommunityScreensKt$QrDialog$1.copyLink(this.context, this.text);
                return copied;
            case 1:
                Object shared;
                shared = CommunityScreensKt.shareLink(this.context, this.text);
                return shared;
            default:
                Object opened;
                opened = CommunityScreensKt.openLink(this.context, this.text);
                return opened;
        }
    }
}
