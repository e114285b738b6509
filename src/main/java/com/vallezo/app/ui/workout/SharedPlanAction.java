/*
 * Zero-argument action bound to a Context and a SharedPlan. Variant 0 copies the plan code, 1
 * sends it, and any other value deletes the shared plan, each through PlanShareSheetsKt.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import android.content.Context;

import com.vallezo.app.data.account.SharedPlan;

public final class SharedPlanAction implements a_2 {
    public final int variant;
    public final Context context;
    public final SharedPlan plan;

    public SharedPlanAction(Context context, SharedPlan sharedPlan, int i) {
        this.variant = i;
        this.context = context;
        this.plan = sharedPlan;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return PlanShareSheetsKt.copyPlanCode(this.context, this.plan);
            case 1:
                return PlanShareSheetsKt.sendPlanCode(this.context, this.plan);
            // Any variant other than 0 or 1, including negative values, falls through to deletion.
            default:
                return PlanShareSheetsKt.deleteSharedPlan(this.context, this.plan);
        }
    }
}
