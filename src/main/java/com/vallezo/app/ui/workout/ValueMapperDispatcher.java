/*
 * Maps one argument to a result by casting it to the type the selected helper expects and
 * returning what that helper returns. No value is captured, so an instance with a given mode
 * always behaves the same. The argument's type must match the mode: mode 3 needs a Float, modes 5
 * to 7 need a Character, and the default needs a String. Any other type throws a
 * ClassCastException.
 */
package com.vallezo.app.ui.workout;

import I2.z_2;

import U2.c_2;

import com.vallezo.app.data.workout.Exercise;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.WSet;

// Single-argument callbacks without captured values; mode picks the body.
public final class ValueMapperDispatcher implements c_2 {
   public final int mode;

   public ValueMapperDispatcher(int mode) {
      this.mode = mode;
   }

   @Override
   public final Object invoke(Object value) {
      Object result;
      switch(this.mode) {
      case 0:
         result = ExercisePickerKt$ExercisePickerSheet$1.invoke$exerciseKey((Exercise)value);
         break;
      case 1:
         result = WorkoutEditorKt.onExerciseEdited((WExercise)value);
         break;
      case 2:
         result = WorkoutEditorKt.normalizeSet((WSet)value);
         break;
      case 3:
         result = WorkoutEditorKt.normalizeWeight((Float)value);
         break;
      case 4:
         result = WorkoutEditorKt.exerciseBlockContent((z_2)value);
         break;
      case 5:
         result = WorkoutEditorKt.isNumericChar((Character)value);
         break;
      case 6:
         result = WorkoutEditorKt.acceptsNumericChar((Character)value);
         break;
      case 7:
         result = WorkoutEditorKt.isNumberChar((Character)value);
         break;
      // Every mode from 8 upward, and any negative mode, casts value to String.
      default:
         result = WorkoutHomeScreenKt.noOpStringAction((String)value);
      }

      return result;
   }
}
