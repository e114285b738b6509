/*
 * Routes one no-argument invoke to one of twenty-nine static helpers, and every helper gets the
 * same captured state object. This lets a single class serve as many distinct zero-argument
 * callbacks. The caller fixes both the body and its target at construction through mode and state.
 * invoke reads those two fields and returns whatever the chosen helper returns. Both fields are
 * final, so an instance always runs the same helper on the same state.
 */
package com.vallezo.app.ui.workout;

import N.g0_2;

import U2.a_2;

// One class backs several no-argument callbacks over a single state; mode picks the body.
public final class ThunkDispatcher implements a_2 {
   /**
    * Selector for the switch in invoke. Values 0 through 27 each pick one helper, and any other
    * value, including negatives, falls to the default branch.
    */
   public final int mode;
   /**
    * Passed unchanged to whichever helper runs, so an instance never changes which state it acts
    * on.
    */
   public final g0_2 state;

   public ThunkDispatcher(int mode, g0_2 state) {
      this.mode = mode;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      // Dispatch is by exact int value. For example, mode 6 runs clearQuery on state and returns
      // its result, while mode 29 and mode 100 both reach default.
      switch(this.mode) {
      case 0:
         return ExercisePickerKt$CreateExerciseDialog$3.invoke$openCategoryMenu(this.state);
      case 1:
         return ExercisePickerKt$CreateExerciseDialog$3.invoke$closeCategoryMenu(this.state);
      case 2:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$openPartFilter(this.state);
      case 3:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$closePartFilter(this.state);
      case 4:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$openCategoryFilter(this.state);
      case 5:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$closeCategoryFilter(this.state);
      case 6:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$clearQuery(this.state);
      case 7:
         return ExercisePickerKt$ExercisePickerSheet$1$1$4$1$3.invoke$startCreating(this.state);
      case 8:
         return ExercisePickerKt$RestTimerSheet$4.invoke$hideCustomSheet(this.state);
      case 9:
         return WorkoutEditorKt$ActiveWorkoutScreen$1$7.invoke$requestRenameFromKeyboard(this.state);
      case 10:
         return WorkoutEditorKt$ActiveWorkoutScreen$1$7.invoke$requestRename(this.state);
      case 11:
         return WorkoutEditorKt$ActiveWorkoutScreen$1$8.invoke$openExercisePicker(this.state);
      case 12:
         return WorkoutEditorKt$ActiveWorkoutScreen$1$8.invoke$showCancelConfirm(this.state);
      case 13:
         return WorkoutEditorKt$ActiveWorkoutScreen$10.invoke$dismissFinishConfirm(this.state);
      case 14:
         return WorkoutEditorKt$ActiveWorkoutScreen$15.invoke$dismissCancelConfirm(this.state);
      case 15:
         return WorkoutEditorKt$ActiveWorkoutScreen$9.invoke$dismissConfirmFinish(this.state);
      case 16:
         return WorkoutEditorKt$SetRow$1.invoke$showMenu(this.state);
      case 17:
         return WorkoutEditorKt$SetRow$1.invoke$hideMenu(this.state);
      case 18:
         return WorkoutEditorKt$TemplateEditorScreen$2$7.invoke$onAddExercisesClick(this.state);
      case 19:
         return WorkoutEditorKt$exerciseBlock$1.invoke$setToggle(this.state);
      case 20:
         return WorkoutEditorKt$exerciseBlock$1.invoke$resetToggle(this.state);
      case 21:
         return WorkoutHomeScreenKt$WorkoutHomeScreen$10$3.invoke$closeDeleteTemplateDialog(this.state);
      case 22:
         return WorkoutHomeScreenKt$WorkoutHomeScreen$5.invoke$dismissSharePlanSheet(this.state);
      case 23:
         return WorkoutHomeScreenKt$WorkoutHomeScreen$5.invoke$dismissJoinPlanSheet(this.state);
      case 24:
         return ExercisePickerKt.hideCustomTimerDialog(this.state);
      case 25:
         return ExercisePickerKt.hideCreateExerciseDialog(this.state);
      case 26:
         return ExercisePickerKt.showCustomTimerDialog(this.state);
      case 27:
         return PlanShareSheetsKt.clearReceivedPlan(this.state);
      case 28:
         return WorkoutDetailKt.clearSnapshot(this.state);
      // Reached for mode 28 and for any value outside 0 through 27, so an out-of-range mode still
      // returns hideRenameDialog's result instead of throwing.
      default:
         return WorkoutDetailKt.hideRenameDialog(this.state);
      }
   }
}
