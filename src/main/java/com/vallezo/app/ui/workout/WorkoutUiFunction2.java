/*
 * Holds a label, a long value and two ints. On invoke, it passes them with the two arguments to
 * callPrBadge. The constructor takes the ints first and the label last, the reverse of the order
 * in the call.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.e_2;

public final class WorkoutUiFunction2 implements e_2 {
    public final String label;
    public final long value;
    public final int flags;
    public final int defaults;

    public WorkoutUiFunction2(int flags, int defaults, long value, String label) {
        this.label = label;
        this.value = value;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return WorkoutUiKt.callPrBadge(this.label, this.value, this.flags, this.defaults, (n_2) obj, ((Integer) obj2).intValue());
    }
}
