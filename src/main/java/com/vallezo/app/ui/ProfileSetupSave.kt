/*
 * Reads the setup screen's state holders, stores the photo and then the profile, clears
 * savingState, and reports the result through onDone or a toast.
 */
package com.vallezo.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp

/** Saves the photo, if one was picked, and then the profile. A photo that can't be
 *  stored stops the save. On success calls onDone; otherwise shows the error in a toast. */
suspend fun saveProfileSetup(
    app: OnyxApp, context: Context, onDone: () -> Unit,
    newPhotoState: MutableState<Bitmap?>,
    nameState: MutableState<String>, cityState: MutableState<String>,
    gymState: MutableState<String>, shareWorkoutsState: MutableState<Boolean>,
    savingState: MutableState<Boolean>
) {
    val photoError = newPhotoState.value?.let { app.account.savePhoto(it) }
    // The elvis operator runs saveProfile only when photoError is null, and a null from either
    // call means success.
    val error = photoError ?: app.account.saveProfile(
        nameState.value, cityState.value, gymState.value, shareWorkoutsState.value
    )
    // Cleared on both outcomes, before the result is reported.
    savingState.value = false
    if (error != null) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    } else {
        onDone()
    }
}
