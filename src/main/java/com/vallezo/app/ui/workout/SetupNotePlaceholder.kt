/*
 * Supplies sample text that shows the kind of equipment setup note expected.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val setupNotePlaceholder: @Composable () -> Unit = {
    Text(
        text = "e.g. seat on 4, stand diagonal to the cable",
    )
}
