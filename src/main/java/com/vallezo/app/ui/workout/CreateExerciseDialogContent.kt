/*
 * Lays out the create-exercise form as a column with a name field, body-part chips and a category
 * picker. Every value lives in MutableState objects the caller passes in and reads back later;
 * this class only reads and writes them. Tapping the category chip sets catMenuState to true,
 * which opens the dropdown. Dismissing the menu or picking an item sets catMenuState back to
 * false.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.workout.BodyPart
import com.vallezo.app.data.workout.Category
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

internal class CreateExerciseDialogContent(
    private val nameState: MutableState<String>,
    private val partState: MutableState<BodyPart?>,
    private val catState: MutableState<Category?>,
    private val catMenuState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Name block
            Text("Name", style = body.copy(fontWeight = FontWeight.SemiBold))
            TextField(
                value = nameState.value,
                onValueChange = { v -> nameState.value = v },
                placeholder = { Text("Exercise name") },
                singleLine = true,
                colors = fieldColors(),
            )

            // Body Part block
            Text("Body Part", style = body.copy(fontWeight = FontWeight.SemiBold))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips write the tapped part straight into the shared partState.
                CreateExerciseDialogBodyPartRows(partState = partState).run { invoke() }
            }

            // Category block
            Text("Category", style = body.copy(fontWeight = FontWeight.SemiBold))
            Box {
                // Shows the chosen category's label, or the prompt while catState is null.
                FilterChip(
                    label = catState.value?.label ?: "Select an option",
                    selected = catState.value != null,
                    onClick = { catMenuState.value = true },
                )
                // Sharing the Box with the chip anchors the menu to the chip's position.
                DropdownMenu(
                    expanded = catMenuState.value,
                    onDismissRequest = { catMenuState.value = false },
                    containerColor = Onyx.card,
                ) {
                    CategoryMenuItems(catState = catState, catMenuState = catMenuState).run { invoke() }
                }
            }
        }
    }
}
