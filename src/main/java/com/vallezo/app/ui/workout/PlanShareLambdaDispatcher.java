/*
 * Captures an app, a text, a callback and two ints. On invoke it casts the composer argument to
 * n_2 and reads the changed argument through Number.intValue. It then passes the five captured
 * values, followed by those two, to one of two PlanShareSheetsKt helpers in the same order.
 */
package com.vallezo.app.ui.workout;

import N.n_2;

import U2.a_2;
import U2.e_2;

import com.vallezo.app.OnyxApp;

// Composable restart lambdas for the plan share sheets; mode picks the body.
public final class PlanShareLambdaDispatcher implements e_2 {
   public final int mode;
   public final OnyxApp app;
   public final String text;
   public final a_2 callback;
   public final int firstInt;
   public final int secondInt;

   /**
    * Unlike ComposableLambdaDispatcher, mode is an explicit last parameter. 0 picks
    * updateSharePlanSheet, and any other value picks invoke$restartSharePlanSheet.
    */
   public PlanShareLambdaDispatcher(OnyxApp app, String text, a_2 callback, int firstInt, int secondInt, int mode) {
      this.mode = mode;
      this.app = app;
      this.text = text;
      this.callback = callback;
      this.firstInt = firstInt;
      this.secondInt = secondInt;
   }

   @Override
   public final Object invoke(Object composerArg, Object changedArg) {
      Object result;
      n_2 composer;
      int changed;
      switch(this.mode) {
      case 0:
         composer = (n_2)composerArg;
         changed = ((Number)changedArg).intValue();
         result = PlanShareSheetsKt.updateSharePlanSheet(this.app, this.text, this.callback, this.firstInt, this.secondInt, composer, changed);
         break;
      default:
         composer = (n_2)composerArg;
         changed = ((Number)changedArg).intValue();
         result = PlanShareSheetsKt.invoke$restartSharePlanSheet(this.app, this.text, this.callback, this.firstInt, this.secondInt, composer, changed);
      }

      return result;
   }
}
