/*
 * Shows the Save text inside a row, orange when ok is true and muted otherwise; ok comes from the
 * caller.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

/** Label for the "Save" action in the create exercise dialog. */
internal class CreateExerciseDialogSaveLabel(private val ok: Boolean) {
    @Composable
    operator fun RowScope.invoke() {
        Text("Save",
            color = if (ok) Onyx.orange else Onyx.mute)
    }
}
