/*
 * Zero-argument action that holds an OnyxApp and a Context and starts sign-in. Kind 0 uses the
 * club screen's signInWithGoogle; any other kind uses the community screen's signIn.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;

public final class AppContextRunnable implements U2.a_2 {
    public final int kind;
    public final android.content.Context context;
    public final OnyxApp app;
    public AppContextRunnable(OnyxApp app, android.content.Context context, int kind) { this.kind = kind; this.app = app; this.context = context; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return ClubScreensKt$ClubScreen$3$1$1.signInWithGoogle(app, context);
            default: return CommunityScreensKt$CommunityScreen$3$1.signIn(app, context);
        }
    }
}
