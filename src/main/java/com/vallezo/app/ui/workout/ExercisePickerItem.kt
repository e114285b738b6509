/*
 * Adds one clickable row per exercise to a lazy list and keeps the selection as ids in a
 * SnapshotStateList owned by the caller. In single mode a tap replaces the whole selection with
 * that id. Otherwise a tap adds or removes the id. Each row shows a badge when selected or a
 * letter tile when not, then the name, the body part with an optional Custom tag, and any best
 * text found in bests.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.Exercise
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body
import com.vallezo.app.ui.muted

/** One selectable row per exercise; [bests] holds the best set text keyed by exercise id. */
internal fun LazyListScope.exercisePickerItems(
    exercises: List<Exercise>,
    selected: SnapshotStateList<String>,
    single: Boolean,
    bests: Map<String, String>,
) {
    items(exercises) { exercise ->
        val isSelected = selected.contains(exercise.id)
        // The lambda is remembered per row and rebuilt when single, the exercise or isSelected
        // changes, so it always acts on the current selection state. For example, tapping a
        // selected row in multi mode removes its id.
        val onClick: () -> Unit = remember(single, exercise, isSelected) {
            {
                if (single) {
                    // Clearing before adding leaves exactly one id in single mode, even if
                    // selected held several. Tapping a row that is already selected keeps it
                    // selected.
                    selected.clear()
                    selected.add(exercise.id)
                } else if (isSelected) {
                    selected.remove(exercise.id)
                } else {
                    selected.add(exercise.id)
                }
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) Onyx.orangeDim else Onyx.card2)
                .clickable(onClick = onClick)
                .padding(horizontal = 20.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isSelected) {
                Box(
                    modifier = Modifier.size(44.dp).background(Onyx.orange, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Default.Check, contentDescription = null, tint = Onyx.black)
                }
            } else {
                LetterTile(exercise.name)
            }
            // weight(1f) gives the text column the leftover width, which pushes the best text to
            // the end of the row.
            Column(Modifier.weight(1f)) {
                Text(exercise.name, style = body.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold))
                Text(
                    "${exercise.bodyPart.label}${if (exercise.custom) " \u00b7 Custom" else ""}",
                    style = muted.copy(fontSize = 13.sp),
                )
            }
            // If bests has no entry for this id, no trailing text is drawn.
            bests[exercise.id]?.let { Text(it, style = muted.copy(fontSize = 13.sp)) }
        }
    }
}
