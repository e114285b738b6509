/*
 * Captures a scale, count and color for one metric bar and, on invoke, forwards them with the
 * unboxed int to restartMetricBar.
 */
package com.vallezo.app.ui;

public final class MetricContentLambda implements U2.e_2 {
    public final long color;
    public final int count;
    public final float scale;

    /**
     * The call order in invoke is scale, color, count, not the constructor's scale, count, color.
     */
    public MetricContentLambda(float scale, int count, long color) {
        this.scale = scale;
        this.color = color;
        this.count = count;
    }

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        return HealthScreensKt.restartMetricBar(this.scale, this.color, this.count, composer, intValue);
    }
}
