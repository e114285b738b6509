/*
 * Composable Save button that picks the final name when clicked.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Confirm button of the rename dialog; a blank entry keeps the current name.
class RenameDialogConfirm(private val onSave: ((String) -> Unit),
                          private val current: String,
                          private val text: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Whitespace-only input also counts as blank and yields current; other text passes
        // untrimmed, e.g. " Legs" keeps its space.
        TextButton(onClick = {
            onSave(text.value.ifBlank { current })
        }) { Text("Save") }
    }

}
