/*
 * Holds a context and a bitmap, and on invoke hands both, in that order, to one of three helpers,
 * returning that helper's result.
 */
package com.vallezo.app.ui.workout;

import U2.a_2;

import android.content.Context;
import android.graphics.Bitmap;

// No-argument callbacks over a context and a bitmap; mode picks the body.
public final class ContextBitmapThunkDispatcher implements a_2 {
   public final int mode;
   public final Context context;
   public final Bitmap bitmap;

   /**
    * Mode comes last. 0 runs shareSticker, 1 runs shareCardImage, and any other value, including
    * negatives, runs saveImageToGallery.
    */
   public ContextBitmapThunkDispatcher(Context context, Bitmap bitmap, int mode) {
      this.mode = mode;
      this.context = context;
      this.bitmap = bitmap;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch(this.mode) {
      case 0:
         result = ExerciseStickerKt$ExerciseStickerDialog$2.invoke$shareSticker(this.context, this.bitmap);
         break;
      case 1:
         result = ShareCardKt.shareCardImage(this.context, this.bitmap);
         break;
      default:
         result = ShareCardKt.saveImageToGallery(this.context, this.bitmap);
      }

      return result;
   }
}
