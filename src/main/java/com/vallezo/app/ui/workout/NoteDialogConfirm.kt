/*
 * Composable Save button that reads the shared note text only when clicked.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Confirm button of the note dialog; saves the trimmed note.
class NoteDialogConfirm(private val onSave: ((String) -> Unit),
                        private val text: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Trimming removes only leading and trailing whitespace, so an all-space entry reaches
        // onSave as an empty string.
        TextButton(onClick = { onSave(text.value.trim()) }) { Text("Save") }
    }

}
