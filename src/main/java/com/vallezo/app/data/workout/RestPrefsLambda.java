/*
 * Binds a boolean into a one-argument update: kind 0 sets the auto-HR flag on a WorkoutDb through
 * WorkoutStore, and any other kind applies auto-start to RestPrefs through ExercisePickerKt.
 */
package com.vallezo.app.data.workout;

import com.vallezo.app.ui.workout.ExercisePickerKt;

// One class for several lambdas; kind picks which body runs.
public final class RestPrefsLambda implements U2.c_2 {
    public final int kind;
    public final boolean enabled;
    /**
     * Only enabled is captured; the object to update arrives later as p.
     */
    public RestPrefsLambda(boolean enabled, int kind) { this.kind = kind; this.enabled = enabled; }
    @Override
    public final Object invoke(final Object p) {
        switch (this.kind) {
            case 0:
                Object updated;
                updated = WorkoutStore.applySetAutoHr(this.enabled, (WorkoutDb)p);
                return updated;
            default:
                Object prefs;
                prefs = ExercisePickerKt.withAutoStart(this.enabled, (RestPrefs)p);
                return prefs;
        }
    }
}
