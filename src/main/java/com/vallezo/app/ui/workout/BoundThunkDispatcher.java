/*
 * Runs one of nine static helpers with two captured values. Both values are stored as Object and
 * cast to the types each helper needs only when invoke runs. Because the casts are late, the
 * constructor accepts a value of the wrong type for the chosen mode, and the mismatch only
 * surfaces as a ClassCastException at call time.
 */
package com.vallezo.app.ui.workout;

import N.b1_2;
import N.d0_2;
import N.g0_2;

import U2.a_2;
import U2.c_2;

import X.r_2;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.CardioSession;
import com.vallezo.app.data.workout.BodyPart;
import com.vallezo.app.data.workout.HrMark;
import com.vallezo.app.data.workout.WExercise;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

// No-argument callbacks bound to two captured values; mode picks the body.
public final class BoundThunkDispatcher implements a_2 {
   public final int mode;
   public final Object arg;
   public final Object state;

   /**
    * The parameter order (arg, mode, state) differs from the field order, so callers must pass the
    * mode in the middle.
    */
   public BoundThunkDispatcher(Object arg, int mode, Object state) {
      this.mode = mode;
      this.arg = arg;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0:
         return ExercisePickerKt$CreateExerciseDialog$3$1$2.invoke$selectBodyPart((BodyPart)this.arg, (g0_2)this.state);
      case 1:
         return ExercisePickerKt$ExercisePickerSheet$1.invoke$submitSelection((r_2)this.arg, (c_2)this.state);
      case 2:
         return WorkoutEditorKt$NoteDialog$1.invoke$saveNote((c_2)this.arg, (g0_2)this.state);
      case 3:
         return CardioScreensKt.toggleCardioPause((CardioSession)this.arg, (OnyxApp)this.state);
      case 4:
         return CardioScreensKt.reportDurationMinutes((c_2)this.arg, (d0_2)this.state);
      case 5:
         return WorkoutDetailKt.setExplainedMark((HrMark)this.arg, (g0_2)this.state);
      case 6:
         return WorkoutEditorKt.callExerciseAction((c_2)this.arg, (WExercise)this.state);
      case 7:
         // Here state must be both a b1_2 and a g0_2, since it is cast through each before it
         // reaches onDeleteWorkout.
         g0_2 workoutState = (g0_2)((b1_2)this.state);
         return WorkoutEditorKt.onDeleteWorkout((WorkoutStore)this.arg, workoutState);
      // Any mode other than 0 through 7 lands here, with arg cast to c_2 and state cast to
      // Workout.
      default:
         return WorkoutHomeScreenKt.invokeWorkoutSelected((c_2)this.arg, (Workout)this.state);
      }
   }
}
