/*
 * Supplies a "Cancel workout" label in Onyx.red for a RowScope slot, marking it as the destructive
 * choice.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val cancelWorkoutLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cancel workout",
        color = Onyx.red,
    )
}
