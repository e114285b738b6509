/*
 * Supplies a "Keep going" label in Onyx.orange for a RowScope slot, the emphasised version of
 * lambda_17.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val lambda_16: @Composable RowScope.() -> Unit = {
    Text(
        text = "Keep going",
        color = Onyx.orange,
    )
}
