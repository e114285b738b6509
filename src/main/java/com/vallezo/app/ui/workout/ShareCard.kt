/*
 * Photo helpers for the share card and the profile photo. loadPhoto decodes a picture the camera
 * wrote or the user picked, reading it through the content resolver on the IO dispatcher and
 * scaling it down by a power of two so its longer side stays near 2048 px.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decodes the picture at [uri]; throws when it can't be read or isn't an image. */
suspend fun loadPhoto(ctx: Context, uri: Uri): Bitmap = withContext(Dispatchers.IO) {
    // A first pass reads only the size, to pick the sample factor.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 2048) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: error("Couldn't read the photo")
}
