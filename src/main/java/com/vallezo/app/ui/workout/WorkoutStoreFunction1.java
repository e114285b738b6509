/*
 * Binds a store. When invoked with one argument, it passes store and argument to one of five
 * routines picked by variant. Each branch casts the argument to a different type, so callers must
 * pair the variant with matching input.
 */
package com.vallezo.app.ui.workout;

import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

public final class WorkoutStoreFunction1 implements U2.c_2 {
    public final int variant;
    public final WorkoutStore store;

    public WorkoutStoreFunction1(WorkoutStore store, int variant) {
        this.variant = variant;
        this.store = store;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 unboxes a Boolean, so a null argument throws NullPointerException there. Every
        // value from 4 up, or negative, reaches saveMenuItems and expects a Template.
        switch (this.variant) {
            case 0:
                return ExercisePickerKt.setRestAutoStart(this.store, ((Boolean) obj).booleanValue());
            case 1:
                return WorkoutEditorKt.storeExercise(this.store, (WExercise) obj);
            case 2:
                return WorkoutEditorKt.workoutStoreEffect(this.store, (Workout) obj);
            case 3:
                return WorkoutHomeScreenKt.exerciseNameOf(this.store, (WExercise) obj);
            default:
                return WorkoutHomeScreenKt.saveMenuItems(this.store, (Template) obj);
        }
    }
}
