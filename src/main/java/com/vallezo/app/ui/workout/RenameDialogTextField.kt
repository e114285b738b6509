/*
 * Composable single-line outlined text field bound to a shared MutableState, writing each edit
 * back so holders of that state see the current entry.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class RenameDialogTextField(private val text: MutableState<String>) {
    @Composable
    operator fun invoke() {
        OutlinedTextField(
            value = text.value,
            onValueChange = { v ->  text.value = v },
            singleLine = true,
            colors = fieldColors()
        )
    }

}
