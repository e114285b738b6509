/*
 * Renders the top of one exercise block inside a lazy list: a title row with an overflow menu, an
 * optional chip row, an optional note box, and the header row of the set grid. The menu's open
 * flag is local remembered state. The menu opens from the button, and choosing an item or
 * dismissing closes it again. Both the HR chip and the intensity pill call onHrChip, so the caller
 * decides what either tap does. Which header cells appear depends on the Category flags and the
 * editor mode.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.Exercise
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.IconText
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.SealPill

/**
 * Header of an exercise block: the name with its overflow menu, the optional HR / intensity chips,
 * the optional note, and the column headers of the set grid.
 */
@Composable
fun LazyItemScope.ExerciseBlockContent(
    hrChip: String?,
    intensity: Int?,
    note: String,
    ex: Exercise,
    index: Int,
    count: Int,
    onMenu: (ExAction) -> Unit,
    onHrChip: () -> Unit,
    cat: Category,
    showAim: Boolean,
    mode: EditorMode,
) {
    // Kept with remember, so it lasts only while this item stays in composition and is not
    // restored after a configuration change.
    val menu = remember { mutableStateOf(false) }
    var menuOpen by menu
    // animateItem comes from LazyItemScope, which is why this composable is an extension on it; it
    // animates the block's placement in the list.
    Column(Modifier.animateItem().padding(top = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the name all the width left beside the menu button, so a long name
            // wraps rather than pushing the button out.
            Text(
                ex.name,
                Modifier.weight(1f),
                style = Body.copy(color = Onyx.orange, fontSize = 17.sp, fontWeight = FontWeight.Bold),
            )
            // The Box anchors the DropdownMenu to the button, so the menu opens at the button's
            // position.
            Box {
                MoreButton(onClick = { menuOpen = true })
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false },
                    containerColor = Onyx.card2,
                ) {
                    // The items get the block's index and the total count along with onMenu;
                    // each closes the menu through the shared flag after a choice.
                    ExerciseMenuContent(index, count, onMenu, menu).invoke(this)
                }
            }
        }
        // The whole row is skipped when both values are null, so no empty 8dp gap is left.
        if (hrChip != null || intensity != null) {
            Row(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (hrChip != null) {
                    // Modifier order matters: clickable sits before the inner padding, so the full
                    // pill, padding included, takes the tap.
                    Box(
                        Modifier.height(26.dp)
                            .background(Onyx.red.copy(alpha = 0.14f), CircleShape)
                            .clickable(onClick = onHrChip)
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        IconText(
                            OnyxIcons.heart,
                            hrChip,
                            Body.copy(color = Onyx.red, fontSize = 12.sp, fontWeight = FontWeight.Bold),
                            iconSize = 14.dp,
                            spacing = 4.dp,
                        )
                    }
                }
                // The intensity pill opens the same HR action as the chip beside it.
                if (intensity != null) {
                    // With intensity 80 the label reads "80% INTENSITY".
                    SealPill("$intensity% INTENSITY", true, modifier = Modifier.clickable(onClick = onHrChip))
                }
            }
        }
        // isNotBlank hides notes that are empty or whitespace only.
        if (note.isNotBlank()) {
            // The first padding leaves an 8dp gap above the box; the one after background is inner
            // spacing inside the tinted area.
            Box(
                Modifier.fillMaxWidth()
                    .padding(top = 8.dp)
                    .background(NoteBg, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text(note, style = Body.copy(color = Onyx.orange))
            }
        }
        // Column headers of the set grid; which ones show depends on the category.
        Row(
            Modifier.fillMaxWidth().padding(top = 10.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Set and Previous always show; Previous takes whatever width the fixed cells leave.
            HeaderCell("Set", Modifier.width(38.dp))
            HeaderCell("Previous", Modifier.weight(1f))
            // Each flag adds its header independently, so a category with weight and reps both
            // true shows Set, Previous, its weightHeader and Reps; showAim reaches only these
            // value headers.
            if (cat.usesWeight) {
                HeaderCell(cat.weightHeader, Modifier.width(66.dp), showAim)
            }
            if (cat.usesDistance) {
                HeaderCell("km", Modifier.width(66.dp), showAim)
            }
            if (cat.usesTime) {
                HeaderCell("Time", Modifier.width(66.dp), showAim)
            }
            if (cat.usesReps) {
                HeaderCell("Reps", Modifier.width(58.dp), showAim)
            }
            // This 40dp column appears only in LIVE mode.
            if (mode == EditorMode.LIVE) {
                Box(Modifier.width(40.dp), contentAlignment = Alignment.Center) {
                    Icon(Icons.Default.Check, null, Modifier.size(18.dp), tint = Onyx.text)
                }
            }
        }
    }
}
