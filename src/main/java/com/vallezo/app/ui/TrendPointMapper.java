/*
 * Stateless single-argument mapper whose kind alone picks a label, value, sort key or text
 * formatter. The argument is cast to the type that branch expects, such as TrendPoint for kinds 0
 * and 1.
 */
package com.vallezo.app.ui;

import H2.i_2;

import com.vallezo.app.data.CardioLog;
import com.vallezo.app.data.workout.Workout;

public final class TrendPointMapper implements U2.c_2 {
    public final int kind;
    /**
     * No other state is held, so two instances with equal kind behave the same.
     */
    public TrendPointMapper(int kind) { this.kind = kind; }
    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0: return HealthScreensKt.trendPointLabel((TrendPoint) value);
            case 1: return HealthScreensKt.trendPointValue((TrendPoint) value);
            case 2: return HealthScreensKt$TrainingHeartRateCard$1.weightSortKey((i_2) value);
            case 3: return HealthScreensKt$TrainingHeartRateCard$1.repsSortKey((i_2) value);
            case 4: return CommunityScreensKt.formatTeamText((String) value);
            case 5: return HealthScreensKt.formatCount((Integer) value);
            case 6: return HealthScreensKt.workoutKey((Workout) value);
            case 7: return HealthScreensKt.cardioLogKey((CardioLog) value);
            // Any kind from 8 upward, or negative, treats the value as a String for
            // firstLetterUpper.
            default: return ProfileScreensKt.firstLetterUpper((String) value);
        }
    }
}
