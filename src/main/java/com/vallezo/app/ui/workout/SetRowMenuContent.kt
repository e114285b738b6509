/*
 * Shows menu items that change a set's type or remove it. Each click first writes false to the
 * shared menu state, then reports the choice through a callback.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.WSet

// Dropdown content of a set row: one item per set type, then an item that deletes the set.
@Composable
internal fun ColumnScope.SetRowMenuContent(
    onDelete: () -> Unit,
    onChange: ((WSet) -> WSet) -> Unit,
    menu: MutableState<Boolean>,
) {
    // The list order is the order the type items appear in the menu.
    val kinds = listOf(SetType.WARMUP to "Warm-up set", SetType.NORMAL to "Normal set", SetType.DROP to "Drop set", SetType.FAILURE to "Failure set")
    for ((type, label) in kinds) {
        // onChange gets a function instead of a new set, so the caller applies it to its current
        // WSet and only the type is replaced.
        androidx.compose.material3.DropdownMenuItem(
            text = { Text(label, fontSize = 15.sp) },
            onClick = { menu.value = false; onChange { it.copy(type = type) } },
        )
    }
    // As with the type items, this closes the menu before it calls onDelete.
    androidx.compose.material3.DropdownMenuItem(
        text = { Text("Remove set") },
        onClick = { menu.value = false; onDelete() },
    )
}
