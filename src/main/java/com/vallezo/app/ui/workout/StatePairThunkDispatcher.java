/*
 * Passes two captured states, first then second, to one of four helpers and returns that helper's
 * result. The constructor fixes which state goes in which position, and each helper depends on
 * that order.
 */
package com.vallezo.app.ui.workout;

import N.g0_2;

import U2.a_2;

// No-argument callbacks over two states; mode picks the body.
public final class StatePairThunkDispatcher implements a_2 {
   public final int mode;
   public final g0_2 firstState;
   public final g0_2 secondState;

   /**
    * Mode comes after both states. Modes 0 to 2 pick a specific helper, and any other value picks
    * clearTemplateAndDismiss.
    */
   public StatePairThunkDispatcher(g0_2 firstState, g0_2 secondState, int mode) {
      this.mode = mode;
      this.firstState = firstState;
      this.secondState = secondState;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.mode) {
      case 0:
         result = ExercisePickerKt$ExercisePickerSheet$1$1$3$1$3.invoke$clearPart(this.firstState, this.secondState);
         break;
      case 1:
         result = ExercisePickerKt$ExercisePickerSheet$1$1$3$2$3.invoke$clearCategory(this.firstState, this.secondState);
         break;
      case 2:
         result = WorkoutDetailKt$WorkoutDetail$4$1$2$3.invoke$onRenameMenuItem(this.firstState, this.secondState);
         break;
      default:
         result = WorkoutHomeScreenKt.clearTemplateAndDismiss(this.firstState, this.secondState);
      }

      return result;
   }
}
