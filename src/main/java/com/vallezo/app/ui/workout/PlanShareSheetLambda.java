/*
 * Two-argument callback that forwards to PlanShareSheetsKt according to variant: 0 calls
 * updateNeedsAccount, and any other value calls codeBox. Both receive the captured text and
 * changed values first, then the first argument cast to n_2 and the second unboxed from Integer.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.e_2;

public final class PlanShareSheetLambda implements e_2 {
    public final int variant;
    public final int changed;
    public final String text;

    public PlanShareSheetLambda(String str, int i, int i2) {
        this.variant = i2;
        this.text = str;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A null or non-Integer second argument throws before either target runs.
        switch (this.variant) {
            case 0:
                n_2 composer = (n_2) obj;
                int flags = ((Integer) obj2).intValue();
                return PlanShareSheetsKt.updateNeedsAccount(this.text, this.changed, composer, flags);
            default:
                n_2 composer2 = (n_2) obj;
                int flags2 = ((Integer) obj2).intValue();
                return PlanShareSheetsKt.codeBox(this.text, this.changed, composer2, flags2);
        }
    }
}
