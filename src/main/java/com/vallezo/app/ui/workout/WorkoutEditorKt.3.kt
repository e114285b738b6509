/*
 * Shows a workout as a scrolling editor and turns each exercise or set event into a new immutable
 * Workout copy, which it hands to onWorkoutChange rather than changing anything in place. Every
 * handler reads the workout through a State at the moment the event fires, and finds its exercise
 * by id at that point. Two ids are used: WExercise.id identifies an entry within this workout, and
 * exerciseId is the key for store lookups and notes. Only the open note dialog is kept as local
 * state.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.aimSet

/**
 * Lists a header, one block per exercise and a footer, and routes each block's callbacks to the
 * helpers below with that exercise already bound.
 */
@Composable
private fun EditorList(
    store: WorkoutStore,
    workout: Workout,
    mode: EditorMode,
    exerciseNotes: Map<String, String>,
    onWorkoutChange: (Workout) -> Unit,
    onSetDone: () -> Unit,
    onEnd: () -> Unit,
    onReplaceClick: (Long) -> Unit,
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    labelFor: (WExercise) -> String? = { null },
    countFor: (WExercise) -> Int? = { null },
    onInfo: (WExercise) -> Unit = {}
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Exercise id whose note dialog is open, or null while closed
    val noteKey = remember { mutableStateOf<String?>(null) }
    // Handlers created in an earlier composition read currentWorkout.value when they run, so they
    // see the newest workout. Two quick edits therefore do not rebuild from the same stale copy,
    // where the second would undo the first.
    val currentWorkout = rememberUpdatedState(workout)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp)
    ) {
        item { header() }
        // The placeholder sits between header and footer, so both still render when the list is
        // empty.
        if (workout.exercises.isEmpty()) {
            item { Text("No exercises yet") }
        }
        workout.exercises.forEachIndexed { index, exercise ->
            exerciseBlock(
                store,
                exercise,
                mode,
                exerciseNotes[exercise.exerciseId] ?: "",
                index,
                workout.exercises.size,
                labelFor(exercise),
                countFor(exercise),
                { onInfo(exercise) },
                { action -> handleExerciseAction(exercise, onReplaceClick, noteKey, currentWorkout, onWorkoutChange, action) },
                { setId, transform -> updateSetFromEditor(exercise, currentWorkout, onWorkoutChange, setId, transform) },
                { setId -> updateExercises(currentWorkout, onWorkoutChange, exercise.id) { e -> removeSetById(setId, e) } },
                { set, setIndex ->
                    toggleSetDone(exercise, store, context, focusManager, onSetDone, currentWorkout, onWorkoutChange, set, setIndex)
                },
                { updateExercises(currentWorkout, onWorkoutChange, exercise.id) { e -> appendEmptySet(store, e) } }
            )
        }
        item { footer() }
    }
    // Reading noteKey here subscribes the composition to it, so setting or clearing the key opens
    // or closes the dialog.
    val noteExerciseId = noteKey.value
    if (noteExerciseId != null) {
        NoteDialog(
            store.exercise(noteExerciseId).name,
            exerciseNotes[noteExerciseId] ?: "",
            { writeNoteKey(noteKey, null) },
            { note -> saveNoteDialog(store, noteExerciseId, noteKey, note) }
        )
    }
}

private fun writeNoteKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Each move finds the exercise's current index by id rather than trusting its position when the
 * block was drawn.
 */
private fun handleExerciseAction(
    exercise: WExercise,
    onReplaceClick: (Long) -> Unit,
    noteKey: MutableState<String?>,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    action: ExAction
) {
    when (action) {
        ExAction.NOTE -> {
            writeNoteKey(noteKey, exercise.exerciseId)
        }
        ExAction.REPLACE -> {
            onReplaceClick(exercise.id)
        }
        ExAction.UP -> {
            val workoutValue = workout.value
            val idx = workoutValue.exercises.indexOfFirst { e -> e.id == exercise.id }
            // A move up only happens when idx > 0, which also skips a missing entry (-1). For
            // example, idx 2 in [A,B,C,D] is removed, then inserted at 1, giving [A,C,B,D].
            if (idx > 0) {
                val exList = workoutValue.exercises.toMutableList()
                val ex = exList.removeAt(idx)
                exList.add(idx - 1, ex)
                onWorkoutChange(workoutValue.copy(exercises = exList))
            }
        }
        ExAction.DOWN -> {
            val workoutValue = workout.value
            val idx = workoutValue.exercises.indexOfFirst { e -> e.id == exercise.id }
            if (idx >= 0) {
                // The last entry cannot move down, so no change is emitted for it.
                if (idx < workoutValue.exercises.size - 1) {
                    val exList = workoutValue.exercises.toMutableList()
                    val ex = exList.removeAt(idx)
                    exList.add(idx + 1, ex)
                    onWorkoutChange(workoutValue.copy(exercises = exList))
                }
            }
        }
        ExAction.REMOVE -> {
            val workoutValue = workout.value
            // If the id is already gone, this still emits a copy with the same exercises.
            onWorkoutChange(workoutValue.copy(exercises = workoutValue.exercises.filterNot { e -> e.id == exercise.id }))
        }
    }
}

private fun updateSetFromEditor(
    exercise: WExercise,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    setId: Long,
    transform: (WSet) -> WSet
) {
    updateSetInWorkout(workout, onWorkoutChange, exercise.id, setId, transform)
}

/**
 * Leaves the exercise's sets unchanged when no set has this id.
 */
private fun removeSetById(setId2: Long, e: WExercise): WExercise {
    return e.copy(sets = e.sets.filterNot { s -> s.id == setId2 })
}

// Marks a set done after filling its blank fields from the previous session's target,
// or clears the done flag when the set is already done.
private fun toggleSetDone(
    exercise: WExercise,
    store: WorkoutStore,
    context: Context,
    focusManager: FocusManager,
    onSetDone: () -> Unit,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    set: WSet,
    setIndex: Int
) {
    if (set.done) {
        // Undoing a set also drops its completion time, so only done sets carry completedAt.
        updateSetInWorkout(workout, onWorkoutChange, exercise.id, set.id, ::clearSetDone)
        return
    }
    val category = store.exercise(exercise.exerciseId).category
    val previous = store.previous(exercise.exerciseId)
    // getOrNull yields null when the previous session had fewer sets than this index, and that
    // null is what aimSet receives.
    val aim = aimSet(previous?.sets?.getOrNull(setIndex))
    var kg = set.kg
    // Only blank fields are filled, so typed values win. For example, kg "" and reps "8" with an
    // aim of kg "60" and reps "10" become kg "60" and reps "8".
    if (kg.isBlank()) {
        kg = aim?.kg ?: ""
    }
    var reps = set.reps
    if (reps.isBlank()) {
        reps = aim?.reps ?: ""
    }
    var time = set.time
    if (time.isBlank()) {
        time = aim?.time ?: ""
    }
    var km = set.km
    if (km.isBlank()) {
        km = aim?.km ?: ""
    }
    val filled = set.copy(kg = kg, reps = reps, time = time, km = km)
    // The checks run in order and only the first failure is shown: reps for rep-based categories,
    // then weight for barbell, dumbbell or machine, then a time that parses to seconds.
    val message = if (category.usesReps && filled.repsVal == null) {
        "Enter reps first"
    } else if (category in listOf(Category.BARBELL, Category.DUMBBELL, Category.MACHINE) && filled.kgVal == null) {
        "Enter the weight first"
    } else if (category.usesTime && filled.seconds == null) {
        "Enter a time first (e.g. 1:30)"
    } else {
        null
    }
    if (message != null) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // A failed check leaves the workout untouched, so the filled values are discarded too.
        return
    }
    updateSetInWorkout(workout, onWorkoutChange, exercise.id, set.id) {
        // The stored set gets the filled fields as well as the done flag and an epoch-millis
        // timestamp.
        filled.copy(done = true, completedAt = System.currentTimeMillis())
    }
    // Focus is cleared and onSetDone is called only after the change has been emitted.
    focusManager.clearFocus()
    onSetDone()
}

/**
 * Replaces only the set with this id inside the one matching exercise. All other sets and
 * exercises keep their existing instances.
 */
private fun updateSetInWorkout(
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    exerciseId: Long,
    setId: Long,
    transform: (WSet) -> WSet
) {
    updateExercises(workout, onWorkoutChange, exerciseId) { e ->
        e.copy(sets = e.sets.map { s -> if (s.id == setId) transform(s) else s })
    }
}

private fun clearSetDone(set: WSet): WSet {
    return set.copy(done = false, completedAt = null)
}

/**
 * The new set holds only an id from store.newId(), so every field starts blank until it is typed
 * or filled from the aim.
 */
private fun appendEmptySet(store: WorkoutStore, exercise: WExercise): WExercise {
    val last = exercise.sets.lastOrNull()
    return exercise.copy(
        sets = exercise.sets + WSet(id = store.newId())
    )
}

/**
 * noteKey2 is the exercise id the dialog was opened for. The note is saved under it before the
 * dialog closes.
 */
private fun saveNoteDialog(store: WorkoutStore, noteKey2: String, noteKey: MutableState<String?>, note: String) {
    store.setNote(noteKey2, note)
    writeNoteKey(noteKey, null)
}

/**
 * Every edit goes through this helper. It reads the workout at call time, transforms the matching
 * exercise, and emits one new Workout even when no id matches.
 */
private fun updateExercises(workout: State<Workout>, onWorkoutChange: (Workout) -> Unit, exerciseId: Long, transform: (WExercise) -> WExercise) {
    val workoutValue = workout.value
    onWorkoutChange(workoutValue.copy(exercises = workoutValue.exercises.map { e ->
        if (e.id == exerciseId) {
            transform(e)
        } else {
            e
        }
    }))
}
