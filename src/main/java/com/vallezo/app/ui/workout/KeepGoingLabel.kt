/*
 * Supplies a "Keep going" label in Onyx.mute for a RowScope slot, the muted counterpart of
 * keepGoingEmphasisedLabel.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val keepGoingLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Keep going",
        color = Onyx.mute,
    )
}
