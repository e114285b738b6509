/*
 * Binds one N.g0_2 state. When invoked with one argument, it passes state and argument to one of
 * thirteen update routines chosen by variant. The argument type depends on the variant: String for
 * 0 to 6, Workout for 7, Long for 8 and 9, Template for 10 and 11, and Workout otherwise. A
 * mismatched argument fails with ClassCastException at invoke.
 */
package com.vallezo.app.ui.workout;

import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.Workout;

public final class WorkoutCallbackFunction1 implements U2.c_2 {
    public final int variant;
    public final N.g0_2 state;

    public WorkoutCallbackFunction1(int variant, N.g0_2 state) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 8 and 9 unbox a Long, so a null argument throws NullPointerException there, while
        // the other branches pass null through. Every value from 12 up, or negative, reaches
        // setSelectedWorkout.
        switch (this.variant) {
            case 0:
                return ExercisePickerKt$CreateExerciseDialog$3.updateName(this.state, (String) obj);
            case 1:
                return ExercisePickerKt$ExercisePickerSheet$1.updateQuery(this.state, (String) obj);
            case 2:
                return ExercisePickerKt$RestTimerSheet$5.updateTimeText(this.state, (String) obj);
            case 3:
                return WorkoutEditorKt$NoteDialog$4.updateNoteText(this.state, (String) obj);
            case 4:
                return WorkoutEditorKt$RenameDialog$3.updateRenameText(this.state, (String) obj);
            case 5:
                return WorkoutEditorKt$TemplateEditorScreen$2$6.onNameChanged(this.state, (String) obj);
            case 6:
                return PlanShareSheetsKt.onCodeChanged(this.state, (String) obj);
            case 7:
                return WorkoutEditorKt.templateEditorSave(this.state, (Workout) obj);
            case 8:
                return WorkoutEditorKt.templateEditorDelay(this.state, ((Long) obj).longValue());
            case 9:
                return WorkoutEditorKt.onSetTimeChanged(this.state, ((Long) obj).longValue());
            case 10:
                return WorkoutHomeScreenKt.setSelectedTemplate(this.state, (Template) obj);
            case 11:
                return WorkoutHomeScreenKt.setPendingTemplate(this.state, (Template) obj);
            default:
                return WorkoutHomeScreenKt.setSelectedWorkout(this.state, (Workout) obj);
        }
    }
}
