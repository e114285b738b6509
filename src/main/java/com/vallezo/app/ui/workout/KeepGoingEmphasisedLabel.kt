/*
 * Supplies a "Keep going" label in Onyx.orange for a RowScope slot, the emphasised version of
 * keepGoingLabel.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val keepGoingEmphasisedLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Keep going",
        color = Onyx.orange,
    )
}
