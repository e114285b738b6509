/*
 * Fixes a Category so that a WSet is mapped through WorkoutStore.oneRmOf for kind 0, or through
 * WorkoutStore.setVolume for any other kind.
 */
package com.vallezo.app.data.workout;

// One class for several lambdas; kind picks which body runs.
public final class WorkoutSetLambda implements U2.c_2 {
    public final int kind;
    public final Category category;
    public WorkoutSetLambda(Category category, int kind) { this.kind = kind; this.category = category; }
    @Override
    public final Object invoke(final Object p) {
        // Both paths use the same stored category, so one instance computes only one of the two
        // values.
        switch (this.kind) {
            case 0:
                Object oneRm;
                oneRm = WorkoutStore.oneRmOf(this.category, (WSet) p);
                return oneRm;
            default:
                Object volume;
                volume = WorkoutStore.setVolume(this.category, (WSet) p);
                return volume;
        }
    }
}
