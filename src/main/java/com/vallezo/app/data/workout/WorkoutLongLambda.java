/*
 * Binds one long to a one-argument callback that deletes a workout, removes a pending HR entry,
 * checks whether a WExercise matches, or ignores p and returns the long.
 */
package com.vallezo.app.data.workout;

import com.vallezo.app.ui.workout.WorkoutEditorKt;

// One class for several lambdas; kind picks which body runs.
public final class WorkoutLongLambda implements U2.c_2 {
    public final int kind;
    public final long delay;
    /**
     * Parameters come as (delay, kind); for kinds 0 to 2 the long goes unchanged as the first
     * argument of the helper, whatever the name delay suggests.
     */
    public WorkoutLongLambda(long delay, int kind) { this.kind = kind; this.delay = delay; }
    /**
     * The no-argument form gives kind 3, which always returns 3000 boxed as a Long.
     */
    public WorkoutLongLambda() { this(3000L, 3); }
    @Override
    public final Object invoke(final Object p) {
        switch (this.kind) {
            case 0:
                Object deleted;
                deleted = WorkoutStore.applyDeleteWorkout(this.delay, (WorkoutDb)p);
                return deleted;
            case 1:
                Object removed;
                removed = WorkoutStore.applyRemovePendingHr(this.delay, (WorkoutDb)p);
                return removed;
            case 2:
                Object matches;
                matches = WorkoutEditorKt.isExercise(this.delay, (WExercise)p);
                return matches;
            default:
                return Long.valueOf(this.delay);
        }
    }
}
