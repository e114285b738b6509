/*
 * Composable that draws the given label string as plain text.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SetRowLabel(private val label: String) {
    @Composable
    operator fun invoke() {
        Text(label)
    }

}
