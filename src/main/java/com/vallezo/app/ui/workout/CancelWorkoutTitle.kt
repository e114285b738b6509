/*
 * Supplies the "Cancel workout?" question as text for a slot that takes no receiver.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelWorkoutTitle: @Composable () -> Unit = {
    Text(
        text = "Cancel workout?",
    )
}
