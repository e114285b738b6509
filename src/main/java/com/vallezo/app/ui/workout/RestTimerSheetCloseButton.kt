/*
 * Adds a Cancel button that closes the custom rest entry by setting the caller's flag to false,
 * leaving the typed text and the stored preferences untouched.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun RestTimerSheetCloseButton(customShown: MutableState<Boolean>) {
    val onClick = remember { { hideCustomSheet(customShown) } }
    TextButton(onClick = onClick) {
        Text("Cancel")
    }
}

fun hideCustomSheet(customShown: MutableState<Boolean>) {
    customShown.value = false
}
