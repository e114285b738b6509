/*
 * Renders the category filter menu the same way as the body-part menu: an "Any category" entry
 * that resets the state to null, then one entry per Category in declaration order, drawn with
 * CategoryLabelContent. Every click updates the caller-owned category state and then closes the
 * menu by setting its flag to false.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.workout.Category

@Composable
internal fun ColumnScope.CategoryDropdownContent(catState: MutableState<Category?>, catMenuState: MutableState<Boolean>) {
    DropdownMenuItem(
        text = { Text("Any category") },
        onClick = { clearCategory(catState, catMenuState) },
    )
    for (c in Category.entries) {
        DropdownMenuItem(
            text = { CategoryLabelContent(c) },
            onClick = { selectCategory(c, catState, catMenuState) },
        )
    }
}

private fun selectCategory(c: Category, catState: MutableState<Category?>, catMenuState: MutableState<Boolean>): Unit {
    catState.value = c
    catMenuState.value = false
}

private fun clearCategory(catState: MutableState<Category?>, catMenuState: MutableState<Boolean>): Unit {
    catState.value = null
    catMenuState.value = false
}
