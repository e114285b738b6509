/*
 * Shows a category's label as plain text for the category menu entries.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.data.workout.Category

@Composable
internal fun CategoryLabelContent(category: Category) {
    Text(category.label)
}
