/*
 * Supplies a muted "Cancel" label for a RowScope content slot, such as a button.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val renameCancelLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Cancel",
        color = Onyx.mute,
    )
}
