/*
 * Zero-argument home-screen action that passes its U2.c_2 callback to selectEffort for kind 0,
 * selectRecovery for kind 1, and selectSleep for any other kind.
 */
package com.vallezo.app.ui;

public final class HealthHomeRunnable implements U2.a_2 {
    public final int kind;
    public final U2.c_2 callback;
    public HealthHomeRunnable(U2.c_2 self, int kind) { this.kind = kind; this.callback = self; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HealthScreensKt$HomeScreen$4$3.selectEffort(callback);
            case 1: return HealthScreensKt$HomeScreen$4$3.selectRecovery(callback);
            default: return HealthScreensKt$HomeScreen$4$3.selectSleep(callback);
        }
    }
}
