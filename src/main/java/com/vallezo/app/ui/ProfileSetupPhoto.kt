package com.vallezo.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.vallezo.app.ui.workout.loadPhoto

/** Loads the picked photo. Any failure, Errors included, yields null. */
suspend fun loadPhotoOrNull(context: Context, uri: Uri): Bitmap? =
    try { loadPhoto(context, uri) } catch (t: Throwable) { null }
