/*
 * Single-argument callback that takes a LocalDate and passes it with a captured state to
 * dailySteps (kind 0) or selectDate (any other kind).
 */
package com.vallezo.app.ui;

import java.time.LocalDate;

public final class DateSelectionLambda implements U2.c_2 {
    public final int kind;
    public final N.b1_2 state;
    public DateSelectionLambda(N.b1_2 state, int kind) { this.kind = kind; this.state = state; }
    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0: return HealthScreensKt$TrackScreen$2$1$6.dailySteps(state, (LocalDate) value);
            // selectDate takes an N.g0_2, so for any kind except 0 the stored N.b1_2 must also be
            // an N.g0_2, or the cast fails.
            default: return HealthScreensKt.selectDate((N.g0_2) state, (LocalDate) value);
        }
    }
}
