/*
 * Shows a menu entry's ExAction label, with the remove action in red and every other action in the
 * normal text color.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal class ExerciseActionItem(private val action: ExAction) {
  @Composable operator fun invoke(): Unit {
    Text(action.label, color = if (action == ExAction.REMOVE) Onyx.red else Onyx.text)
  }
}
