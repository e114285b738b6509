/*
 * Binds an int index and, when given a RestPrefs, passes the index first and the prefs second to
 * one of two withRestSeconds helpers, returning that helper's result.
 */
package com.vallezo.app.ui.workout;

import U2.c_2;

import com.vallezo.app.data.workout.RestPrefs;

// Maps rest preferences using a captured index; mode picks the body.
public final class RestPrefsMapperDispatcher implements c_2 {
   public final int mode;
   public final int index;

   /**
    * index precedes mode. Mode 0 uses the RestTimerSheet helper, and any other value uses the
    * ExercisePickerKt one. The argument to invoke must be a RestPrefs, or the cast throws.
    */
   public RestPrefsMapperDispatcher(int index, int mode) {
      this.mode = mode;
      this.index = index;
   }

   @Override
   public final Object invoke(Object prefs) {
      Object result;
      switch(this.mode) {
      case 0:
         result = ExercisePickerKt$RestTimerSheet$3.invoke$withRestSeconds(this.index, (RestPrefs)prefs);
         break;
      default:
         result = ExercisePickerKt.withRestSeconds(this.index, (RestPrefs)prefs);
      }

      return result;
   }
}
