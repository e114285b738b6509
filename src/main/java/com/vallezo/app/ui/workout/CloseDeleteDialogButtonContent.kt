/*
 * Draws the cancel button of the delete dialog. A click only sets the shared deleteTarget state to
 * null; no store is touched, so the template stays.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.Template

/**
 * Dismiss button of the delete dialog: closes the dialog without deleting.
 */
internal class CloseDeleteDialogButtonContent(
    private val deleteTarget: MutableState<Template?>
) {
    @Composable
    fun invoke() {
        // Remembered without keys, so the first handler is kept for as long as this call stays in
        // the composition.
        val onClick = remember { { closeDeleteDialog(deleteTarget) } }
        TextButton(onClick = onClick, content = { Text("Cancel") })
    }
    private fun closeDeleteDialog(deleteTarget: MutableState<Template?>) {
        deleteTarget.value = null
    }
}
