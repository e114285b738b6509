/*
 * Two-argument renderer shared by onboarding and workout screens. It captures the app, one action
 * and an index, and each invoke passes them, with the composer and an unboxed Integer, to one of
 * five functions picked by kind.
 */
package com.vallezo.app.ui.onboarding;

import N.n_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.ui.workout.PlanShareSheetsKt;
import com.vallezo.app.ui.workout.WorkoutEditorKt;

import U2.a_2;
import U2.e_2;

public final class OnboardingSheetRenderer implements e_2 {
    public final int index;
    public final int kind;
    public final OnyxApp app;
    public final a_2 first;

    public OnboardingSheetRenderer(OnyxApp app, a_2 first, int index, int kind) {
        this.kind = kind;
        this.app = app;
        this.first = first;
        this.index = index;
    }

    @Override // U2.e_2
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        n_2 composer = (n_2) obj;
        // Unboxed before the switch, so a null obj2 fails for every kind.
        int intValue = ((Integer) obj2).intValue();
        // Kind 0 is the sign-in step, 1 and 2 are the join-plan sheet restart and update, and 3 is
        // the active-workout bar host. Any other value, including negatives, lands on
        // ActiveWorkoutBarItem.
        switch (kind) {
            case 0:
                return OnboardingKt.signInStepScope(app, first, index, composer, intValue);
            case 1:
                return PlanShareSheetsKt.restartJoinPlanSheet(app, first, index, composer, intValue);
            case 2:
                return PlanShareSheetsKt.updateJoinPlanSheet(app, first, index, composer, intValue);
            case 3:
                return WorkoutEditorKt.ActiveWorkoutBarHost(app, first, index, composer, intValue);
            default:
                return WorkoutEditorKt.ActiveWorkoutBarItem(app, first, index, composer, intValue);
        }
    }
}
