/*
 * Renders the body-part filter menu: first an entry that clears the filter, then one entry per
 * BodyPart in declaration order. Every click writes the caller's part state and then sets the menu
 * flag to false, so the menu closes after any choice.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.workout.BodyPart

@Composable
internal fun ColumnScope.PartDropdownContent(partState: MutableState<BodyPart?>, partMenuState: MutableState<Boolean>) {
    DropdownMenuItem(
        text = { Text("Any body part") },
        onClick = { clearPart(partState, partMenuState) },
    )
    for (p in BodyPart.entries) {
        DropdownMenuItem(
            text = { Text(p.label) },
            onClick = { selectPart(p, partState, partMenuState) },
        )
    }
}

private fun selectPart(p: BodyPart, partState: MutableState<BodyPart?>, partMenuState: MutableState<Boolean>): Unit {
    partState.value = p
    partMenuState.value = false
}

/**
 * Null stands for the "Any body part" choice.
 */
private fun clearPart(partState: MutableState<BodyPart?>, partMenuState: MutableState<Boolean>): Unit {
    partState.value = null
    partMenuState.value = false
}
