/*
 * Provides the full-screen editor for creating or changing a workout template. It keeps a working
 * Workout in remembered state, seeded from the template. EditorList and the exercise picker sheet
 * change that working copy, and save() turns it into a Template for the store. Both system back
 * and the top-left icon only open a discard-or-save dialog. A picker request held in state decides
 * whether picked exercises are appended or replace one row.
 */
package com.vallezo.app.ui.workout

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

@Composable
fun TemplateEditorScreen(app: OnyxApp, template: Template?, onClose: () -> Unit) {
    val store = app.workouts
    // Collected so the editor recomposes with the store's current data; only its exerciseNotes are
    // passed on.
    val db = store.db.collectAsState().value
    // Seeded once from the template; a null template gives an empty name and no exercises. The id
    // and start time are never read back, since save() copies only the name and exercises.
    val workout = remember {
        mutableStateOf(
            Workout(
                id = 0L,
                name = template?.name ?: "",
                startedMs = 0L,
                exercises = template?.exercises ?: emptyList(),
            )
        )
    }
    // Null means the picker sheet is hidden. A non-null request both shows the sheet and carries
    // the row to replace, if any.
    val picker = remember { mutableStateOf<PickerRequest?>(null) }
    var confirmDiscard by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Closing always goes through the dialog first, so no exit path drops edits without asking.
    val requestClose = { confirmDiscard = true }

    fun save() {
        val current = workout.value
        // Saving an empty template is refused with a toast, and the editor stays open.
        if (current.exercises.isEmpty()) {
            Toast.makeText(context, "Add at least one exercise", Toast.LENGTH_SHORT).show()
            return
        }
        // An edited template keeps its id. A new one gets the store's next id prefixed with "t-".
        val id = template?.id ?: "t-${store.newId()}"
        store.saveTemplate(
            Template(
                id = id,
                name = current.name.ifBlank { "New Template" },
                exercises = current.exercises,
                lastUsedMs = template?.lastUsedMs,
            )
        )
        onClose()
    }

    // Intercepts system back so it opens the dialog instead of leaving the screen.
    BackHandler(onBack = requestClose)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Onyx.black)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SquareIcon({ requestClose() }) { TemplateEditorIcon() }
            Text(
                text = if (template == null) "New Template" else "Edit Template",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = body.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
            )
            TextButton(onClick = ::save) { Text("Save") }
        }
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Onyx.line)
        )
        // Every change EditorList reports replaces the whole working copy. The add-exercise
        // callbacks open the picker with a bare request, while the per-exercise callback passes
        // that exercise's id.
        EditorList(
            store,
            workout.value,
            EditorMode.TEMPLATE,
            db.exerciseNotes,
            { workout.value = it },
            {},
            { picker.value = PickerRequest() },
            { exerciseId -> picker.value = PickerRequest(exerciseId) },
            {
                OutlinedTextField(
                    value = workout.value.name,
                    onValueChange = { workout.value = workout.value.copy(name = it) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
            },
            {
                TextButton(onClick = { picker.value = PickerRequest() }) { Text("Add exercise") }
            },
        )
    }
    val request = picker.value
    if (request != null) {
        // The sheet is told whether this pick replaces a row, using the replaceId of the request
        // read in this composition.
        val replacing = request.replaceId != null
        ExercisePickerSheet(
            store,
            replacing,
            { picker.value = null },
            { picked ->
                picker.value = null
                // The request is cleared before the pick is applied, so the sheet closes even
                // though replaceId is still read from the captured request.
                workout.value = applyPicked(store, workout.value, picked, request.replaceId)
            },
        )
    }
    // "Discard" closes without saving. "Save" hides the dialog and then runs save(), which may
    // stop at the empty-exercises toast and leave the editor open.
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDiscard = false
                        onClose()
                    },
                ) { Text("Discard") }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        confirmDiscard = false
                        save()
                    },
                ) { Text("Save") }
            },
            title = { Text("Discard changes?") },
            containerColor = Onyx.card,
        )
    }
}

// Replaces the exercise with [replaceId] by the first picked one (keeping its id);
// otherwise appends all picked exercises.
private fun applyPicked(store: WorkoutStore, workout: Workout, picked: List<String>, replaceId: Long?): Workout {
    // A replace request with an empty pick falls through to append, which adds nothing and returns
    // the exercises unchanged.
    if (replaceId == null || picked.isEmpty()) {
        val fresh = picked.map { freshExercise(store, it) }
        return workout.copy(exercises = workout.exercises + fresh)
    }
    val next = workout.exercises.map { current ->
        if (current.id != replaceId) return@map current
        val replacement = freshExercise(store, picked.first())
        // The replacement takes over the old row's id, so a later replace request aimed at that
        // row still matches it.
        replacement.copy(id = current.id)
    }
    return workout.copy(exercises = next)
}
