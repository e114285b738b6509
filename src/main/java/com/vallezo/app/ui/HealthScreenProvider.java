/*
 * No-argument callbacks picked by kind: 0 calls UpdatePromptKt$UpdatePrompt$2.doNothing, 1 calls
 * HealthScreensKt.dismissDialog, and any other value calls HealthScreensKt.closeDialog.
 */
package com.vallezo.app.ui;

// One class for several lambdas; kind picks which body runs.
public final class HealthScreenProvider implements U2.a_2 {
    public final int kind;
    public HealthScreenProvider(int kind) { this.kind = kind; }
    @Override
    public final Object invoke() {
        // Nothing is captured besides kind, so a given instance does the same thing on every call.
        switch (this.kind) {
            case 0:
                return UpdatePromptKt$UpdatePrompt$2.doNothing();
            case 1:
                return HealthScreensKt.dismissDialog();
            default:
                return HealthScreensKt.closeDialog();
        }
    }
}
