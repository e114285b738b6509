/*
 * Draws one editable row for a workout set. The row holds a type label that opens a menu, the
 * previous result, input cells chosen by the exercise category and, in live mode, a completion
 * button. Every edit goes out through onChange as a function from a WSet to a changed copy, so the
 * caller applies it to whatever set it currently holds. The menu's open flag lives in a
 * MutableState passed in, and the label click, the dismissal and the menu items all share it. The
 * done flag switches the styling of the row background, label box, previous text and check button.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.summary
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

/**
 * aim, hint and prev are optional sets. aim feeds each cell's boolean flag, hint supplies each
 * cell's second argument, and prev gives the previous-result text.
 */
internal class SetRowSwipeContent(
    private val done: Boolean,
    private val prev: WSet?,
    private val cat: Category,
    private val aim: WSet?,
    private val set: WSet,
    private val hint: WSet?,
    private val goHeavier: Boolean,
    private val onChange: ((WSet) -> WSet) -> Unit,
    private val mode: EditorMode,
    private val onTick: () -> Unit,
    private val menuDelegate: MutableState<Boolean>,
    private val label: String,
    private val onDelete: () -> Unit,
) {
    /**
     * As a RowScope extension this can only be called inside a Row. The weight(1f) below belongs
     * to the inner Row, so the previous-result text takes whatever width the fixed-width cells
     * leave.
     */
    @Composable
    fun RowScope.Content() {
        // The delegate reads and writes the caller's MutableState, so the flag is kept outside
        // this class and every handler below sees the same value.
        var menu by menuDelegate
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (done) DoneRow else Onyx.black)
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The DropdownMenu sits in the same Box as the label, so it opens anchored to the 38dp
            // label box.
            Box(modifier = Modifier.width(38.dp)) {
                Box(
                    modifier = Modifier
                        .width(38.dp)
                        .height(32.dp)
                        .background(if (done) Color.Transparent else Onyx.card2, RoundedCornerShape(8.dp))
                        .clickable { menu = true },
                    contentAlignment = Alignment.Center,
                ) {
                    // Warm-up, failure and drop sets each get their own colour, and every other
                    // type uses the normal text colour.
                    Text(
                        label,
                        style = body.copy(
                            color = when (set.type) {
                                SetType.WARMUP -> Onyx.orange
                                SetType.FAILURE -> Onyx.red
                                SetType.DROP -> Onyx.purple
                                else -> Onyx.text
                            },
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }

                DropdownMenu(
                    expanded = menu,
                    onDismissRequest = { menu = false },
                    containerColor = Onyx.card2,
                ) {
                    // One item per set type, then one that removes the set. Each closes the menu
                    // before it reports the choice.
                    SetRowMenuContent(onDelete, onChange, menuDelegate)
                }
            }

            // Previous performance of this set, dimmed until the set is done.
            Text(
                prev?.summary(cat)?.takeUnless { it.isBlank() } ?: "—",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = body.copy(
                    color = if (!done) Onyx.mute.copy(alpha = 0.7f) else Onyx.mute,
                    fontSize = 13.sp,
                ),
            )

            // Cells appear in a fixed order of weight, distance, time and reps, and a category may
            // enable several. Each boolean flag is true only when an aim exists, the set is not
            // done, and the field is empty or equals the aim's value. For example, with aim.kg
            // "60", set.kg "" or "60" gives true and "62.5" gives false. goHeavier goes to the
            // weight cell alone.
            if (cat.usesWeight) {
                NumCell(
                    set.kg,
                    hint?.kg ?: "",
                    done,
                    KeyboardType.Decimal,
                    Modifier.width(66.dp),
                    aim != null && !done && (set.kg.isEmpty() || set.kg == aim.kg),
                    goHeavier,
                ) { v -> onChange { it.copy(kg = v) } }
            }
            if (cat.usesDistance) {
                NumCell(
                    set.km,
                    hint?.km ?: "",
                    done,
                    KeyboardType.Decimal,
                    Modifier.width(66.dp),
                    aim != null && !done && (set.km.isEmpty() || set.km == aim.km),
                ) { v -> onChange { it.copy(km = v) } }
            }
            // The hint falls back to "0:00" when hint is null or its time is blank. The flag also
            // requires a non-blank hint time, so with no hint time it stays false even when the
            // time matches the aim.
            if (cat.usesTime) {
                NumCell(
                    set.time,
                    hint?.time?.ifBlank { "0:00" } ?: "0:00",
                    done,
                    KeyboardType.Phone,
                    Modifier.width(66.dp),
                    aim != null && !done && (set.time.isEmpty() || set.time == aim.time) && !hint?.time.isNullOrBlank(),
                ) { v -> onChange { it.copy(time = v) } }
            }
            // The reps cell is narrower, at 58dp, and uses the number keyboard, while the other
            // cells use 66dp.
            if (cat.usesReps) {
                NumCell(
                    set.reps,
                    hint?.reps ?: "",
                    done,
                    KeyboardType.Number,
                    Modifier.width(58.dp),
                    aim != null && !done && (set.reps.isEmpty() || set.reps == aim.reps),
                ) { v -> onChange { it.copy(reps = v) } }
            }

            // Only LIVE mode shows the check button, so in other modes the row offers no way to
            // call onTick.
            if (mode == EditorMode.LIVE) {
                Box(
                    modifier = Modifier
                        .size(40.dp, 32.dp)
                        .background(if (done) DoneGreen else Onyx.card2, RoundedCornerShape(8.dp))
                        .clickable(onClick = onTick),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.Check,
                        "Complete set",
                        modifier = Modifier.size(20.dp),
                        tint = if (done) Onyx.black else Onyx.text,
                    )
                }
            }
        }
    }
}
