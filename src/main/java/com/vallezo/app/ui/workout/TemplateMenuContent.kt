/*
 * Renders the items of a template card's dropdown menu inside the caller's column scope. invoke
 * walks the label and action pairs in list order and builds one item per pair. Each item's click
 * first sets the shared open flag to false and then runs that pair's action, so the menu is
 * already closed when the action starts.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.ui.Onyx

/**
 * Dropdown menu of a template card: one item per label, each closing the menu before running its action.
 */
internal class TemplateMenuContent(
    private val menu: List<Pair<String, () -> Unit>>,
    private val open: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        for ((label, action) in menu) {
            // The click lambda is remembered per action, so recompositions reuse the same handler
            // while the action instance stays the same.
            val onClick = remember(action) { { hideMenuAndRunAction(action,open) } }
            DropdownMenuItem(
                onClick = onClick,
                text = {
                    Text(
                        text = label,
                        color = if (label == "Delete") {
                            Onyx.red
                        } else {
                            Onyx.text
                        }
                        )
                }
                )
        }
    }
    private fun hideMenuAndRunAction(action: () -> Unit, open: MutableState<Boolean>) {
        open.value = false
        action()
    }
}
