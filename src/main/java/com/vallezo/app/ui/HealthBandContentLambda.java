/*
 * Composable content callback that forwards captured objects plus width and height to either a
 * score metric detail or the band onboarding stage. Only the branch gives the Object slots their
 * types: date is a LocalDate for kind 0 but a U2.c_2 for the band stage, and callback is cast to
 * U2.a_2 or U2.c_2 to match.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.ui.onboarding.BandStageKt;
import com.vallezo.app.ui.onboarding.Shot;

import java.time.LocalDate;

public final class HealthBandContentLambda implements U2.e_2 {
    public final int kind;
    public final int width;
    public final Object first;
    public final int height;
    public final Object second;
    public final H2.e_2 callback;
    public final Object date;
    /**
     * kind comes straight from the caller, so any value except 0 selects the band stage.
     */
    public HealthBandContentLambda(Object first, Object second, Object date, H2.e_2 callback, int width, int height, int kind) { this.kind = kind; this.first = first; this.second = second; this.date = date; this.callback = callback; this.width = width; this.height = height; }
    @Override
    public Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: return HealthScreensKt.scoreMetricDetail((OnyxApp) first, (ScoreMetric) second, (LocalDate) date, (U2.a_2) callback, width, height, (N.n_2) composer, ((Integer) changed).intValue());
            default: return BandStageKt.updateBandStage((Shot) first, (Z.q_2) second, (U2.c_2) date, (U2.c_2) callback, width, height, (N.n_2) composer, ((Integer) changed).intValue());
        }
    }
}
