/*
 * One-argument callback with two constructors, each of which fixes the variant. The picker-request
 * constructor sets 0 and forwards a List argument to applyPickerSelection. The three-callback
 * constructor sets 1 and forwards a Template argument to handleTemplateSelected. The store is
 * typed, while the other three captures are untyped and cast back in invoke.
 */
package com.vallezo.app.ui.workout;

import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.List;

public final class TemplateSelectCallback implements U2.c_2 {
    public final int variant;
    public final WorkoutStore store;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Sets variant 1. first, second and third hold the three callbacks, and the store parameter
     * sits between the second and third.
     */
    public TemplateSelectCallback(U2.c_2 valueCallback, U2.c_2 valueCallback2, WorkoutStore workoutStore, U2.c_2 valueCallback3) {
        this.variant = 1;
        this.first = valueCallback;
        this.second = valueCallback2;
        this.store = workoutStore;
        this.third = valueCallback3;
    }

    /**
     * Sets variant 0. first holds the PickerRequest, and second and third hold the two state
     * holders in that order.
     */
    public TemplateSelectCallback(WorkoutStore workoutStore, PickerRequest pickerRequest, N.g0_2 mutableState, N.g0_2 mutableState2) {
        this.variant = 0;
        this.store = workoutStore;
        this.first = pickerRequest;
        this.second = mutableState;
        this.third = mutableState2;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return WorkoutEditorKt.applyPickerSelection(this.store, (PickerRequest) this.first, (N.g0_2) this.second, (N.g0_2) this.third, (List) obj);
            default:
                return WorkoutHomeScreenKt.handleTemplateSelected((U2.c_2) this.first, (U2.c_2) this.second, this.store, (U2.c_2) this.third, (Template) obj);
        }
    }
}
