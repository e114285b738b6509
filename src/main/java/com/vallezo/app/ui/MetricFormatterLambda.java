/*
 * Single-argument drawing callback that hands a captured float and long to one of three
 * arc-drawing routines, with the incoming scope cast to i0.d_2.
 */
package com.vallezo.app.ui;

import com.vallezo.app.ui.workout.CardioScreensKt;

public final class MetricFormatterLambda implements U2.c_2 {
    public final long timestamp;
    public final float scale;
    public final int kind;
    /**
     * This two-argument form always gives kind 2, the drawDurationArc branch; the accent value is
     * kept in timestamp.
     */
    public MetricFormatterLambda(long accent, float radius) { this.kind = 2; this.scale = radius; this.timestamp = accent; }
    public MetricFormatterLambda(float scale, int kind, long track) { this.kind = kind; this.timestamp = track; this.scale = scale; }
    @Override
    public Object invoke(Object scope) {
        // Every kind other than 0 and 1 draws the duration arc.
        switch (kind) {
            case 0: return HealthScreensKt.drawArcSegment(scale, timestamp, (i0.d_2) scope);
            case 1: return HealthScreensKt.drawArcTrack(scale, timestamp, (i0.d_2) scope);
            default: return CardioScreensKt.drawDurationArc(scale, timestamp, (i0.d_2) scope);
        }
    }
}
