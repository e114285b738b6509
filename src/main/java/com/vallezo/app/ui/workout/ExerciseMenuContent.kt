/*
 * Fills a dropdown with one item for each ExAction available to the exercise at index among count
 * exercises. Picking an item first sets the shared menu flag to false and then reports the action
 * through onMenu.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ExerciseMenuContent(
  private val index: Int,
  private val count: Int,
  private val onMenu: (ExAction) -> Unit,
  private val menu: MutableState<Boolean>,
) {
  @Composable operator fun invoke(scope: ColumnScope): Unit {
    // Drops moves past either end of the list. With count 3, index 0 omits UP and index 2 omits
    // DOWN. With count 1, both are omitted.
    val items: List<ExAction> = ExAction.entries.filterNot {
      (it == ExAction.UP && index == 0) || (it == ExAction.DOWN && index == count - 1)
    }
    items.forEach { action ->
      val onClick: () -> Unit = remember(onMenu, action) {
        {
          menu.value = false
          onMenu(action)
        }
      }
      DropdownMenuItem(
        text = { ExerciseActionItem(action)() },
        onClick = onClick,
      )
    }
  }
}
