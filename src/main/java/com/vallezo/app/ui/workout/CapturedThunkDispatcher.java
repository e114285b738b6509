/*
 * Stores three captured values as Object and, on invoke, casts them to the types the mode's helper
 * needs, then calls that helper and returns its result. Which field plays which role differs by
 * mode. For instance, mode 3 reads a WorkoutStore from first, a g0_2 from second and a callback
 * from third, while mode 10 passes first last. Three constructors fill the same fields in
 * different parameter orders, so a caller must match both the constructor and the mode to the
 * layout that branch expects.
 */
package com.vallezo.app.ui.workout;

import N.g0_2;

import U2.a_2;
import U2.c_2;

import android.content.Context;
import android.graphics.Bitmap;

import com.vallezo.app.OnyxApp;
import com.vallezo.app.data.workout.BodyPart;
import com.vallezo.app.data.workout.SetType;
import com.vallezo.app.data.workout.Template;
import com.vallezo.app.data.workout.Workout;
import com.vallezo.app.data.workout.WorkoutStore;

// No-argument callbacks over three captured values; mode picks the body.
public final class CapturedThunkDispatcher implements a_2 {
   public final int mode;
   public final Object second;
   public final Object first;
   public final Object third;

   /**
    * Parameters are ordered (first, third, second, mode), so the g0_2 argument lands in second
    * even though it is passed third. That fits the branches that cast second to g0_2.
    */
   public CapturedThunkDispatcher(Object first, Object third, g0_2 second, int mode) {
      this.mode = mode;
      this.first = first;
      this.third = third;
      this.second = second;
   }

   /**
    * Always mode 1, the saveRestTimer branch, which reads first as the store and both second and
    * third as g0_2. The parameter order (second, first, third) follows that layout.
    */
   public CapturedThunkDispatcher(g0_2 second, WorkoutStore first, g0_2 third) {
      this.mode = 1;
      this.second = second;
      this.first = first;
      this.third = third;
   }

   /**
    * General form, with the fields in their natural order and the mode supplied by the caller.
    */
   public CapturedThunkDispatcher(Object first, Object second, Object third, int mode) {
      this.mode = mode;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final Object invoke() {
      Object result;
      // state and store are shared across branches, and each branch assigns them before using
      // them.
      g0_2 state;
      WorkoutStore store;
      switch(this.mode) {
      case 0:
         state = (g0_2)this.second;
         g0_2 partState = (g0_2)this.third;
         result = ExercisePickerKt$ExercisePickerSheet$1$1$3$1$3.invoke$selectPart((BodyPart)this.first, state, partState);
         break;
      case 1:
         store = (WorkoutStore)this.first;
         g0_2 timerState = (g0_2)this.third;
         result = ExercisePickerKt$RestTimerSheet$3.invoke$saveRestTimer((g0_2)this.second, store, timerState);
         break;
      case 2:
         Bitmap bitmap = (Bitmap)this.second;
         a_2 onDone = (a_2)this.third;
         result = ExerciseStickerKt$ExerciseStickerDialog$1.invoke$saveStickerAndDismiss((Context)this.first, bitmap, onDone);
         break;
      case 3:
         store = (WorkoutStore)this.first;
         a_2 onCancel = (a_2)this.third;
         g0_2 confirmState = (g0_2)this.second;
         result = WorkoutEditorKt$ActiveWorkoutScreen$14.invoke$cancelWorkout(store, onCancel, confirmState);
         break;
      case 4:
         store = (WorkoutStore)this.first;
         c_2 onFinish = (c_2)this.third;
         state = (g0_2)this.second;
         result = WorkoutEditorKt$ActiveWorkoutScreen$9.invoke$finishWorkout(store, onFinish, state);
         break;
      case 5:
         state = (g0_2)this.second;
         String name = (String)this.third;
         result = WorkoutEditorKt$RenameDialog$1.invoke$saveRename((c_2)this.first, state, name);
         break;
      case 6:
         state = (g0_2)this.second;
         SetType setType = (SetType)this.third;
         result = WorkoutEditorKt$SetRow$1$1$1$4.invoke$selectSetType((c_2)this.first, state, setType);
         break;
      case 7:
         ExAction action = (ExAction)this.third;
         state = (g0_2)this.second;
         result = WorkoutEditorKt$exerciseBlock$1$1$1$1$3.invoke$onMenuItemClick((c_2)this.first, action, state);
         break;
      case 8:
         store = (WorkoutStore)this.first;
         Template template = (Template)this.third;
         state = (g0_2)this.second;
         result = WorkoutHomeScreenKt$WorkoutHomeScreen$10$2.invoke$deleteTemplateAndClose(store, template, state);
         break;
      case 9:
         c_2 onEdit = (c_2)this.first;
         Template editTemplate = (Template)this.third;
         g0_2 sheetState = (g0_2)this.second;
         result = WorkoutHomeScreenKt$WorkoutHomeScreen$3$2.invoke$editTemplateAndHideSheet(onEdit, editTemplate, sheetState);
         break;
      case 10:
         // Here first is the Workout, and it is passed last, after second and third.
         result = WorkoutHomeScreenKt$WorkoutHomeScreen$6$2.invoke$selectWorkout((g0_2)this.second, (g0_2)this.third, (Workout)this.first);
         break;
      case 11:
         g0_2 activeState = (g0_2)this.second;
         state = (g0_2)this.third;
         result = WorkoutHomeScreenKt$WorkoutHomeScreen$8.invoke$openActiveWorkoutAndReset((a_2)this.first, activeState, state);
         break;
      // Mode 12, and any mode outside 0 through 11, runs finishCardioWorkout, which needs first to
      // be an OnyxApp and third to be a c_2.
      default:
         c_2 onFinished = (c_2)this.third;
         state = (g0_2)this.second;
         OnyxApp app = (OnyxApp)this.first;
         result = CardioScreensKt.finishCardioWorkout(app, onFinished, state);
      }

      return result;
   }
}
