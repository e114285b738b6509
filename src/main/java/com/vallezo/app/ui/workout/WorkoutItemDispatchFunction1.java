/*
 * Captures one untyped target. When invoked with one argument, it passes target and argument to
 * one of five unrelated routines chosen by variant. The variant decides what type target must be,
 * and a mismatch surfaces only as a ClassCastException at invoke.
 */
package com.vallezo.app.ui.workout;

import J.g2_2;

import N.b1_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.SetType;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.WSet;

public final class WorkoutItemDispatchFunction1 implements U2.c_2 {
    public final int variant;
    public final Object target;

    public WorkoutItemDispatchFunction1(int variant, Object target) {
        this.variant = variant;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 1 passes the boxed Integer on without unboxing, so a null argument reaches
        // setDurationMinutes unchanged. Case 4 casts target through b1_2 to N.g0_2, so target must
        // satisfy both casts. Every value from 4 up, or negative, reaches confirmSwipeDismiss.
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt$SetRow$1$1$1$4.applySetType((SetType) this.target, (WSet) obj);
            case 1:
                return CardioScreensKt.setDurationMinutes((Integer) obj, (N.d0_2) this.target);
            case 2:
                return PlanShareSheetsKt.exerciseName((OnyxApp) this.target, (WExercise) obj);
            case 3:
                return WorkoutEditorKt.mergeSets((WSet) this.target, (WSet) obj);
            default:
                return WorkoutEditorKt.confirmSwipeDismiss((N.g0_2) (b1_2) this.target, (g2_2) obj);
        }
    }
}
