/*
 * Supplies the "Workout name" text for a slot that takes no receiver.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val renameDialogTitle: @Composable () -> Unit = {
    Text(
        text = "Workout name",
    )
}
