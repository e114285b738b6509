/*
 * Supplies the warning that cancelling discards everything logged, for a slot that takes no
 * receiver.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val cancelWorkoutText: @Composable () -> Unit = {
    Text(
        text = "Everything logged in this workout will be discarded.",
    )
}
