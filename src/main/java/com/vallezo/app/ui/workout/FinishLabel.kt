/*
 * Supplies a "Finish" label for a RowScope slot, coloured doneGreen rather than an Onyx colour.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val finishLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Finish",
        color = DoneGreen,
    )
}
