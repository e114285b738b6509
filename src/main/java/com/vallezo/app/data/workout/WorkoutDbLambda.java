/*
 * Binds a long id and an untyped arg to a one-argument update: renaming a workout, adding an
 * HrMark, or updating one WExercise through a nested U2.c_2 callback.
 */
package com.vallezo.app.data.workout;

import com.vallezo.app.ui.workout.WorkoutEditorKt;

// One class for several lambdas; kind picks which body runs.
public final class WorkoutDbLambda implements U2.c_2 {
    public final int kind;
    public final long id;
    public final Object arg;
    /**
     * arg must match kind: a String for 0, an HrMark for 1, and a U2.c_2 for any other kind; a
     * mismatch throws ClassCastException at invoke.
     */
    public WorkoutDbLambda(int kind, long id, Object arg) { this.kind = kind; this.id = id; this.arg = arg; }
    @Override
    public final Object invoke(final Object p) {
        switch (this.kind) {
            case 0:
                Object renamed;
                renamed = WorkoutStore.applyRenameWorkout(this.id, (String)this.arg, (WorkoutDb)p);
                return renamed;
            case 1:
                Object marked;
                marked = WorkoutStore.applyAddHrMark(this.id, (HrMark)this.arg, (WorkoutDb)p);
                return marked;
            default:
                Object exercise;
                exercise = WorkoutEditorKt.updateExercise(this.id, (U2.c_2)this.arg, (WExercise)p);
                return exercise;
        }
    }
}
