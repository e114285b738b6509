/*
 * Zero-argument click action that passes a captured Workout (kind 0) or CardioLog (any other kind)
 * to its U2.c_2 callback through HealthScreensKt.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.CardioLog;
import com.vallezo.app.data.workout.Workout;

public final class WorkoutLogRunnable implements U2.a_2 {
    public final int kind;
    public final U2.c_2 callback;
    public final Object entry;
    /**
     * entry is untyped, so a kind that does not match its type shows up only as a
     * ClassCastException on invoke.
     */
    public WorkoutLogRunnable(int kind, U2.c_2 callback, Object entry) { this.kind = kind; this.callback = callback; this.entry = entry; }
    @Override
    public Object invoke() {
        switch (kind) {
            case 0: return HealthScreensKt.openWorkout(callback, (Workout) entry);
            default: return HealthScreensKt.openCardioLog(callback, (CardioLog) entry);
        }
    }
}
