/*
 * Supplies a "Resume" label in Onyx.mute for a RowScope slot, toned down against the red of
 * cancelWorkoutLabel.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val resumeLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Resume",
        color = Onyx.mute,
    )
}
