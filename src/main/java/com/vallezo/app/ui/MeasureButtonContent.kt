/*
 * Fills the measure button's row with a single child chosen by the caller's measuring flag. That
 * child is swapped in place whenever the flag changes.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Measure button content: a small spinner while measuring, otherwise the label. */
@Composable
internal fun RowScope.MeasureButtonContent(
    measuring: Boolean,
) {
    if (measuring) {
        // Fixed at 16 dp with a 2 dp white stroke so it fits inside the button's row.
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = Color.White,
        )
    } else {
        Text(text = "Measure")
    }
}
