/*
 * Captures a title, an accent value and the int $$changed, and forwards them to
 * restartSectionTitle after the N.n_2 and unboxed int.
 */
package com.vallezo.app.ui;

public final class HealthTitleLambda implements U2.e_2 {
    public final String title;
    public final long accent;
    public final int $$changed;

    /**
     * The constructor takes changed first and title last, the reverse of the order used in invoke.
     */
    public HealthTitleLambda(int changed, long accent, String title) {
        this.title = title;
        this.accent = accent;
        this.$$changed = changed;
    }

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        return HealthScreensKt.restartSectionTitle(this.title, this.accent, this.$$changed, composer, intValue);
    }
}
