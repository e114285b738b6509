/*
 * Implements e_2 with a two-argument invoke. It casts the first argument to n_2, reads the second
 * as an int, and forwards both after the captured fields to one of two helpers. The constructor
 * chosen fixes the mode: the ExerciseSnap constructor gives 0, and the e_2 constructor gives 1.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

// Composable restart lambdas taking (composer, changed flags); mode picks the body.
public final class ComposableLambdaDispatcher implements e_2 {
   public final int mode;
   public final a_2 callback;
   /**
    * Typed as Object so one field can serve both modes. invoke casts it back to ExerciseSnap for
    * mode 0 and to e_2 otherwise.
    */
   public final Object content;
   public final int flags;

   public ComposableLambdaDispatcher(ExerciseSnap snap, a_2 callback, int flags) {
      this.mode = 0;
      this.content = snap;
      this.callback = callback;
      this.flags = flags;
   }

   public ComposableLambdaDispatcher(a_2 callback, e_2 content, int flags) {
      this.mode = 1;
      this.callback = callback;
      this.content = content;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Object result;
      n_2 composer;
      int changed;
      switch(this.mode) {
      case 0:
         composer = (n_2)composerArg;
         // Any Number is accepted here, since only intValue is read. For example, a Long of 5
         // gives changed 5.
         changed = ((Number)changedArg).intValue();
         result = ExerciseStickerKt.exerciseStickerDialogContent((ExerciseSnap)this.content, this.callback, this.flags, composer, changed);
         break;
      default:
         composer = (n_2)composerArg;
         changed = ((Number)changedArg).intValue();
         result = WorkoutEditorKt.squareIcon(this.callback, (e_2)this.content, this.flags, composer, changed);
      }

      return result;
   }
}
