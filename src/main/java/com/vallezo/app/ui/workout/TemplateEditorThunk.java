/*
 * Holds the captured values for one of two no-argument actions, the template editor save or
 * findPlan, and runs it on invoke. Each constructor fixes the variant and fills the shared fields
 * so that the matching branch can cast them back.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import android.content.Context;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WorkoutStore;

public final class TemplateEditorThunk implements a_2 {
    public final int variant;
    public final N.g0_2 state;
    public final Context context;
    public final Object owner;
    public final Object target;
    public final Object extra;
    public final N.g0_2 resultState;

    /**
     * Sets variant 0. owner is a WorkoutStore, target a Template and extra an a_2, which are the
     * types the save branch casts to.
     */
    public TemplateEditorThunk(N.g0_2 state, Context context, WorkoutStore owner, Template target, a_2 extra, N.g0_2 resultState) {
        this.variant = 0;
        this.state = state;
        this.context = context;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
        this.resultState = resultState;
    }

    /**
     * Sets variant 1. owner must be a k3.c_2 that is also an f3.A_2, since the branch casts
     * through both. target is an OnyxApp and extra an N.g0_2.
     */
    public TemplateEditorThunk(k3.c_2 owner, N.g0_2 state, N.g0_2 resultState, OnyxApp target, Context context, N.g0_2 extra) {
        this.variant = 1;
        this.owner = owner;
        this.state = state;
        this.resultState = resultState;
        this.target = target;
        this.context = context;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        // Only the two constructors set variant, so it is always 0 or 1, and default always means
        // the findPlan branch.
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt$TemplateEditorScreen$6.onSave(this.state, this.context, (WorkoutStore) this.owner, (Template) this.target, (a_2) this.extra, this.resultState);
            default:
                OnyxApp app = (OnyxApp) this.target;
                return PlanShareSheetsKt.findPlan((k3.c_2) (f3.A_2) this.owner, this.state, this.resultState, app, this.context, (N.g0_2) this.extra);
        }
    }
}
