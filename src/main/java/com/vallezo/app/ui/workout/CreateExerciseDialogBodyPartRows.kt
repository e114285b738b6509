/*
 * Draws one chip per BodyPart, sorted by label, into the caller's flow row. Tapping a chip writes
 * that part into partState, so only one part is selected at a time and every chip restyles on
 * recomposition.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.workout.BodyPart
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

/** Selectable body-part chips, sorted by label; tapping one selects it. */
internal class CreateExerciseDialogBodyPartRows(private val partState: MutableState<BodyPart?>) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // Sorted again on each recomposition; sortedWith is stable, so equal labels keep enum
        // order.
        BodyPart.entries.sortedWith(BodyPartLabelComparator()).forEach { p ->
            val sel = partState.value == p
            Box(
                Modifier
                    .background(if (sel) Onyx.orange else Onyx.black.copy(alpha = 0.35f), RoundedCornerShape(8.dp))
                    .clickable { partState.value = p }
                    .padding(horizontal = 12.dp, vertical = 7.dp)
            ) {
                Text(p.label,
                    style = body.copy(color = if (sel) Onyx.black else Onyx.text, fontWeight = FontWeight.SemiBold))
            }
        }
    }
}
