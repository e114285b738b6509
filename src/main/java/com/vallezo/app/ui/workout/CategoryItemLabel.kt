/*
 * Shows a Category's label as plain text; used as a dropdown menu item's text.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.data.workout.Category

internal class CategoryItemLabel(private val category: Category) {
    @Composable
    operator fun invoke() {
        Text(category.label)
    }
}
