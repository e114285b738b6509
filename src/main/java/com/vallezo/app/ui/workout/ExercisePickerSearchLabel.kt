/*
 * Draws a bold 17sp action label in a row, muted while the selected exercise id list is empty and
 * orange once it holds any item.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

/** Action label in the exercise picker sheet; muted while nothing is selected. */
internal class ExercisePickerSearchLabel(private val label: String, private val selected: List<String>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(label,
            style = body.copy(
                color = if (selected.isEmpty()) Onyx.mute else Onyx.orange,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            ))
    }
}
