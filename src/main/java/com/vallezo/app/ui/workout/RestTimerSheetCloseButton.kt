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
fun RestTimerSheetCloseButton(customDelegate: MutableState<Boolean>) {
    val onClick = remember { { hideCustomSheet(customDelegate) } }
    TextButton(onClick = onClick) {
        Text("Cancel")
    }
}

fun hideCustomSheet(customDelegate: MutableState<Boolean>) {
    customDelegate.value = false
}
