/*
 * Captures two untyped objects. When invoked with one argument, it forwards both objects and the
 * argument to one of eight routines picked by variant. Each branch casts first and second to its
 * own types, so the variant set at construction must match what was stored. A mismatch surfaces
 * only as a ClassCastException when invoked.
 */
package com.vallezo.app.ui.workout;

import android.content.Context;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.PlanPayload;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import f0.e_2;

import s0.s_2;

public final class WorkoutActionFunction1 implements U2.c_2 {
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * The parameter order is first, variant, second. Since first and second are both Object,
     * passing them swapped still compiles and only fails, or misroutes, at invoke.
     */
    public WorkoutActionFunction1(Object first, int variant, Object second) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 6 passes the Integer argument boxed, so null is handed on as is. Every value above
        // 6 falls to the tab filter branch, which needs both fields to be N.g0_2.
        switch (this.variant) {
            case 0:
                return CardioScreensKt$DurationArc$1$1.reportArcPoint((U2.c_2) this.first, (s_2) this.second, (e_2) obj);
            case 1:
                return PlanShareSheetsKt.exerciseNameOrFallback((PlanPayload) this.first, (OnyxApp) this.second, (WExercise) obj);
            case 2:
                return WorkoutEditorKt.onNumCellChanged((U2.c_2) this.first, (U2.c_2) this.second, (String) obj);
            case 3:
                return WorkoutEditorKt.updateWorkoutExercise((Workout) this.first, (N.g0_2) this.second, (WExercise) obj);
            case 4:
                return WorkoutEditorKt.onNoteChanged((WorkoutStore) this.first, (N.g0_2) this.second, (String) obj);
            case 5:
                return WorkoutEditorKt.findHeartRate((Workout) this.first, (OnyxApp) this.second, (WExercise) obj);
            case 6:
                return WorkoutEditorKt.heartRateAlert((f3.A_2) this.first, (Context) this.second, (Integer) obj);
            default:
                return WorkoutHomeScreenKt.applyTabFilter((N.g0_2) this.first, (N.g0_2) this.second, (String) obj);
        }
    }
}
