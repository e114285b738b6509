/*
 * Defers one of three picker renderers: a community choice list, a community option list, or the
 * workout exercise picker. The source and arg fields are untyped because the list renderers need a
 * List and a String, while the exercise picker needs a WorkoutStore and a U2.a_2 provider.
 */
package com.vallezo.app.ui;

import com.vallezo.app.data.workout.WorkoutStore;
import com.vallezo.app.ui.workout.ExercisePickerKt;

import java.util.List;

// One class for several lambdas; kind picks which body runs.
public final class ExercisePickerLambda implements U2.e_2 {
    public final int kind;
    public final Object source;
    public final boolean enabled;
    public final Object arg;
    public final U2.c_2 callback;
    public final int changed;
    /**
     * This overload always sets kind 2 and pairs a WorkoutStore in source with a provider in arg,
     * so the casts in the default case hold.
     */
    public ExercisePickerLambda(WorkoutStore store, boolean enabled, U2.a_2 provider, U2.c_2 callback, int changed) {
        this.kind = 2;
        this.source = store;
        this.enabled = enabled;
        this.arg = provider;
        this.callback = callback;
        this.changed = changed;
    }
    /**
     * Callers pass kind 0 or 1 here; any other kind sends the List and String to the exercise
     * picker's WorkoutStore and U2.a_2 casts, which throw ClassCastException unless those values
     * are null.
     */
    public ExercisePickerLambda(List list, String str, boolean enabled, U2.c_2 callback, int changed, int kind) {
        this.kind = kind;
        this.source = list;
        this.arg = str;
        this.enabled = enabled;
        this.callback = callback;
        this.changed = changed;
    }
    @Override
    public final Object invoke(final Object p1, final Object p2) {
        switch (this.kind) {
            case 0:
                Object choiceList;
                // The choice list and option list take the same arguments in the same order.
                choiceList = CommunityScreensKt.renderChoiceList((List)this.source, (String)this.arg, this.enabled, this.callback, this.changed, (N.n_2)p1, (Integer)p2);
                return choiceList;
            case 1:
                Object optionList;
                optionList = CommunityScreensKt.renderOptionList((List)this.source, (String)this.arg, this.enabled, this.callback, this.changed, (N.n_2)p1, (Integer)p2);
                return optionList;
            default:
                Object picker;
                picker = ExercisePickerKt.renderExercisePicker((WorkoutStore) this.source, this.enabled, (U2.a_2) this.arg, this.callback, this.changed, (N.n_2)p1, (Integer)p2);
                return picker;
        }
    }
}
