/*
 * Holds one category and two states, and on invoke passes all three, in that order, to one of two
 * selectCategory helpers.
 */
package com.vallezo.app.ui.workout;

import N.g0_2;

import U2.a_2;

import com.vallezo.app.data.workout.Category;

// No-argument callbacks over a category and two states; mode picks the body.
public final class CategoryThunkDispatcher implements a_2 {
   public final int mode;
   public final Category category;
   public final g0_2 firstState;
   public final g0_2 secondState;

   /**
    * Mode comes last in the constructor. Mode 0 picks the CreateExerciseDialog helper, and every
    * other value picks the ExercisePickerSheet one.
    */
   public CategoryThunkDispatcher(Category category, g0_2 firstState, g0_2 secondState, int mode) {
      this.mode = mode;
      this.category = category;
      this.firstState = firstState;
      this.secondState = secondState;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.mode) {
      case 0:
         result = ExercisePickerKt$CreateExerciseDialog$3$1$3$3.invoke$selectCategory(this.category, this.firstState, this.secondState);
         break;
      default:
         result = ExercisePickerKt$ExercisePickerSheet$1$1$3$2$3.invoke$selectCategory(this.category, this.firstState, this.secondState);
      }

      return result;
   }
}
