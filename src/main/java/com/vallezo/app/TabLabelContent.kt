/*
 * Draws a tab's label as a single unwrapped line in the small label style shrunk to 10 sp. Long
 * names are cut off rather than making the bar taller.
 */
package com.vallezo.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class TabLabelContent(
    private val tab: Tab
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val text = tab.label
        val textStyle = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
        Text(
            text = text,
            softWrap = false,
            maxLines = 1,
            style = textStyle
        )
    }
}
