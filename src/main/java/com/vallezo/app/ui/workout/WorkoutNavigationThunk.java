/*
 * Captures a receiver, subject, extra and state for one of five no-argument actions on workouts,
 * templates and shared plans, and runs it on invoke. Three constructors share the fields. The
 * first fixes variant 4, while the other two take the variant from the caller and differ in
 * argument order and accepted types. Each branch casts the fields back, so the chosen variant must
 * match what was stored.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;

import U2.a_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.account.SharedPlan;
import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutNavigationThunk implements a_2 {
    public final int variant;
    public final Object subject;
    public final Object receiver;
    public final b1_2 state;
    public final Object extra;

    /**
     * Sets variant 4, the replaceExerciseWith branch, which passes state without a cast because
     * the field is already a b1_2.
     */
    public WorkoutNavigationThunk(WExercise subject, WorkoutStore receiver, b1_2 state, U2.c_2 extra) {
        this.variant = 4;
        this.subject = subject;
        this.receiver = receiver;
        this.state = state;
        this.extra = extra;
    }

    /**
     * The caller supplies the variant. state and extra arrive as N.g0_2, the types that branches 0
     * and 1 cast them back to.
     */
    public WorkoutNavigationThunk(WorkoutStore store, Object subject, N.g0_2 state, N.g0_2 extra, int variant) {
        this.variant = variant;
        this.receiver = store;
        this.subject = subject;
        this.state = state;
        this.extra = extra;
    }

    /**
     * The caller supplies the variant, and extra comes before state here. Receiver, subject and
     * extra are all Object, so a swap compiles and only fails when invoked.
     */
    public WorkoutNavigationThunk(Object receiver, Object subject, Object extra, N.g0_2 state, int variant) {
        this.variant = variant;
        this.receiver = receiver;
        this.subject = subject;
        this.extra = extra;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Every value above 3, and any negative, reaches replaceExerciseWith, not only the 4 set
        // by the first constructor.
        switch (this.variant) {
            case 0:
                return WorkoutHomeScreenKt$WorkoutHomeScreen$6$2.saveWorkoutAsTemplateAndClose((WorkoutStore) this.receiver, (Workout) this.subject, (N.g0_2) this.state, (N.g0_2) this.extra);
            case 1:
                return WorkoutHomeScreenKt$WorkoutHomeScreen$9.startWorkoutFromPending((WorkoutStore) this.receiver, (a_2) this.subject, (N.g0_2) this.state, (N.g0_2) this.extra);
            case 2:
                return PlanShareSheetsKt.stopPlanShare((f3.A_2) this.receiver, (OnyxApp) this.subject, (SharedPlan) this.extra, (N.g0_2) this.state);
            case 3:
                return WorkoutDetailKt.saveTemplateCopy((WorkoutStore) this.receiver, (Workout) this.subject, (Template) this.extra, (N.g0_2) this.state);
            default:
                return WorkoutEditorKt.replaceExerciseWith((WExercise) this.subject, (WorkoutStore) this.receiver, this.state, (U2.c_2) this.extra);
        }
    }
}
