/*
 * Draws the tab's icon and uses its label as the content description for accessibility.
 */
package com.vallezo.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class TabIconContent(
    private val tab: Tab
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(tab.icon, tab.label)
    }
}
