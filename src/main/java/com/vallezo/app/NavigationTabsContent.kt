/*
 * Fills a navigation bar with one item per tab, orange when selected and muted otherwise. The
 * selected index lives in tab, which is shared with the caller along with strength and metric. An
 * item counts as selected only while strength is false, so no item is highlighted while strength
 * is set. Clicking any item selects its index and clears both strength and metric.
 */
package com.vallezo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.ui.Onyx

internal class NavigationTabsContent(
    private val tabs: List<Tab>,
    private val tab: MutableIntState,
    private val strength: MutableState<Boolean>,
    private val metric: MutableState<String?>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        tabs.forEachIndexed { index, it ->
            val selected = tab.intValue == index && !strength.value
            // The keys include index so each item keeps its own lambda. The lambda writes all
            // three states, so after a click the clicked item always satisfies the selected test
            // above.
            val onClick = remember(tab, index, strength, metric) {
                {
                    tab.intValue = index
                    strength.value = false
                    metric.value = null
                }
            }
            val icon: @Composable () -> Unit = {
                TabIconContent(it).invoke()
            }
            val label: @Composable () -> Unit = {
                TabLabelContent(it).invoke()
            }
            rowScope.NavigationBarItem(
                selected = selected,
                onClick = onClick,
                icon = icon,
                label = label,
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = Onyx.orange,
                    selectedTextColor = Onyx.orange,
                    indicatorColor = Onyx.orangeDim,
                    unselectedIconColor = Onyx.mute,
                    unselectedTextColor = Onyx.mute
                )
            )
        }
    }

}
