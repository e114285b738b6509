/*
 * Adds one dropdown entry per Category in declaration order; choosing one stores it in catState
 * and sets catMenuState to false, closing the menu.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.workout.Category

internal class CategoryMenuItems(
    private val catState: MutableState<Category?>,
    private val catMenuState: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Category.entries.forEach { c ->
            DropdownMenuItem(
                text = { CategoryItemLabel(category = c)() },
                onClick = { catState.value = c; catMenuState.value = false },
            )
        }
    }
}
