/*
 * Zero-argument action holding a Context that calls openAppSettings for kind 0 or
 * openPrivacyPolicy for any other kind.
 */
package com.vallezo.app.ui;

import android.content.Context;

public final class ContextActionRunnable implements U2.a_2 {
    public final int kind;
    public final Context context;
    /**
     * context stays referenced for as long as the action object is alive.
     */
    public ContextActionRunnable(Context context, int kind) { this.kind = kind; this.context = context; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HealthScreensKt$BackgroundAccessCard$3.openAppSettings(context);
            default: return AccountScreenKt.openPrivacyPolicy(context);
        }
    }
}
