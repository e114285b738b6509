/*
 * Defers one of five render calls that each take two captured objects and two ints. Invoke casts
 * its first argument to N.n_2, unboxes the second to int, casts first and second by variant, and
 * passes arg1 and arg2 unchanged. Variants 0 to 2 all expect an OnyxApp first, so a wrong variant
 * among them fails on the cast of the second object.
 */
package com.vallezo.app.ui;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;
import com.vallezo.app.ui.workout.CardioScreensKt;
import com.vallezo.app.ui.workout.WorkoutDetailKt;
import com.vallezo.app.ui.workout.WorkoutUiKt;

import java.time.LocalDate;

public final class WorkoutContentLambda implements U2.e_2 {
    public final int variant;
    public final Object first;
    public final Object second;

    /**
     * One constructor serves all variants, and any value above 3 or below 0 reaches the default
     * more-button call.
     */
    public WorkoutContentLambda(Object first, Object second, int arg1, int arg2, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public final int arg1;
    public final int arg2;

    @Override // U2.e_2
    public final Object invoke(Object composerObj, Object changedObj) {
        N.n_2 composer = (N.n_2) composerObj;
        int intValue = ((Integer) changedObj).intValue();
        switch (this.variant) {
            case 0:
                return HealthScreensKt.restartAppAction((OnyxApp) this.first, (U2.a_2) this.second, this.arg1, this.arg2, composer, intValue);
            case 1:
                return SleepCardKt.restartSleepStagesCard((OnyxApp) this.first, (LocalDate) this.second, this.arg1, this.arg2, composer, intValue);
            case 2:
                return CardioScreensKt.recomposeBandStatusPill((OnyxApp) this.first, (Z.q_2) this.second, this.arg1, this.arg2, composer, intValue);
            case 3:
                return WorkoutDetailKt.recomposeStatRow((Workout) this.first, (WorkoutStore) this.second, this.arg1, this.arg2, composer, intValue);
            default:
                return WorkoutUiKt.callMoreButton((Z.q_2) this.first, (U2.a_2) this.second, this.arg1, this.arg2, composer, intValue);
        }
    }
}
