/*
 * Captures two untyped objects, a callback and a flags int. On invoke, it casts them to the types
 * needed by one of five screen routines and calls that routine with the two call arguments. The
 * variant picks the routine and so fixes which types first, second and callback must hold. Nothing
 * checks this at construction, so a mismatch only fails at the cast inside invoke.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.CardioLog;
import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

import java.util.List;

public final class ScreenDispatchFunction2 implements e_2 {
    public final int variant;
    public final Object first;
    public final Object second;
    public final H2.e_2 callback;
    public final int flags;

    /**
     * General constructor: the caller supplies the variant and must store objects matching that
     * variant's casts in invoke.
     */
    public ScreenDispatchFunction2(Object first, Object second, H2.e_2 callback, int flags, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.callback = callback;
        this.flags = flags;
    }

    /**
     * Fixed to variant 1. It stores onDismiss in callback and content in second, which is where
     * case 1 reads them back from.
     */
    public ScreenDispatchFunction2(String title, a_2 onDismiss, U2.f_2 content, int flags) {
        this.variant = 1;
        this.first = title;
        this.callback = onDismiss;
        this.second = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj2 is unboxed from Integer in every branch, so a null second argument always throws
        // NullPointerException. Values outside 0 to 3 all reach the workout list case, which reads
        // second as a List and callback as a U2.c_2.
        switch (this.variant) {
            case 0:
                return CardioScreensKt.recomposeCardioLogScreen((OnyxApp) this.first, (CardioLog) this.second, (a_2) this.callback, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            case 1:
                return ExercisePickerKt.recomposePickerSheet((String) this.first, (a_2) this.callback, (U2.f_2) this.second, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            case 2:
                return WorkoutEditorKt.recomposeTemplateEditor((OnyxApp) this.first, (Template) this.second, (a_2) this.callback, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            case 3:
                return WorkoutHomeScreenKt.recomposeWorkoutRow((WorkoutStore) this.first, (Workout) this.second, (a_2) this.callback, this.flags, (n_2) obj, ((Integer) obj2).intValue());
            default:
                return WorkoutHomeScreenKt.recomposeWorkoutList((WorkoutStore) this.first, (List) this.second, (U2.c_2) this.callback, this.flags, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}
