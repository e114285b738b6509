/*
 * Zero-argument action that binds an index to a U2.c_2 callback, so a list row can call selectItem
 * (kind 0) or openItem (any other kind) with its own position.
 */
package com.vallezo.app.ui;

public final class HealthCallbackRunnable implements U2.a_2 {
    public final int kind;
    public final U2.c_2 callback;
    public final int index;
    public HealthCallbackRunnable(U2.c_2 self, int index, int kind) { this.kind = kind; this.callback = self; this.index = index; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HealthScreensKt.selectItem(callback, index);
            default: return HealthScreensKt.openItem(callback, index);
        }
    }
}
