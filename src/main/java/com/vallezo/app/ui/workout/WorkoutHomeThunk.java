/*
 * Pairs a store with a template and, on invoke, calls either saveTemplateCopy or duplicateTemplate
 * with the two in the same order. Variant 0 selects saveTemplateCopy, and every other value,
 * including negatives, selects duplicateTemplate. Nothing else is captured, so both routines see
 * identical inputs.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutHomeThunk implements a_2 {
    public final int variant;
    public final WorkoutStore store;
    public final Template template;

    public WorkoutHomeThunk(WorkoutStore store, Template template, int variant) {
        this.variant = variant;
        this.store = store;
        this.template = template;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return WorkoutHomeScreenKt.saveTemplateCopy(this.store, this.template);
            default:
                return WorkoutHomeScreenKt.duplicateTemplate(this.store, this.template);
        }
    }
}
