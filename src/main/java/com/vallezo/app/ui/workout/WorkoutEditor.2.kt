/*
 * Builds the workout editor's list content and its helpers. exerciseBlock adds one exercise to a
 * LazyListScope as a header item, one row per set and an add-set button, using data looked up from
 * WorkoutStore. applyPickedFresh creates a new exercise whose sets are seeded from the previous
 * run of the same exercise. badgeMark chooses which heart-rate mark an exercise badge shows.
 * fieldColors supplies the shared outlined text field colours.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.aimSet
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.Onyx

/**
 * Each item key gets its own prefix ("h", "s" or "a") so the header, set rows and add button never
 * share a key. Set rows are keyed by set id, so animateItem tracks a set when rows are inserted or
 * removed.
 */
private fun exerciseBlock(
    scope: LazyListScope,
    store: WorkoutStore,
    exercise: WExercise,
    mode: EditorMode,
    allSets: String,
    perSetVolume: Int,
    totalVolume: Int,
    historyLabel: String?,
    heartRateBpm: Int?,
    onHeaderClick: () -> Unit,
    onHeaderAction: (String) -> Unit,
    onSetChange: (WSet, WSet) -> Unit,
    onSetDelete: (WSet) -> Unit,
    onTick: (WSet, Int) -> Unit,
    onAddSet: () -> Unit,
) {
    val ex = store.exercise(exercise.exerciseId)
    val cat = ex.category
    val prev = store.previous(exercise.exerciseId)
    // The header is treated as live only in LIVE mode, and only when the store has a previous run
    // to compare against.
    val live = mode == EditorMode.LIVE && prev != null

    scope.item(key = "h${exercise.id}") {
        ExerciseHeader(
            historyLabel = historyLabel,
            heartRateBpm = heartRateBpm,
            allSets = allSets,
            exercise = ex,
            perSetVolume = perSetVolume,
            totalVolume = totalVolume,
            onAction = onHeaderAction,
            onClick = onHeaderClick,
            category = cat,
            live = live,
            mode = mode,
        )
    }

    // Normal sets are numbered in order; other set types show their short tag.
    var n = 0
    // For sets NORMAL, another type, NORMAL, the labels are "1", that type's short tag, "2". The
    // counter n advances only inside this map, so labels are built once, in set order.
    val labels = exercise.sets.map { s -> if (s.type == SetType.NORMAL) "${++n}" else s.type.short }
    val indexedSets = exercise.sets.withIndex().toList()

    // The previous run's set is matched by position i. It is null when that run had fewer sets.
    // onTick also receives the index.
    scope.items(indexedSets, key = { "s${it.value.id}" }) { (i, set) ->
        SetRow(
            set,
            labels[i],
            cat,
            prev?.sets?.getOrNull(i),
            mode,
            Modifier.animateItem(),
            { onSetChange(set, it) },
            { onSetDelete(set) },
            { onTick(set, i) },
        )
    }
    scope.item(key = "a${exercise.id}") {
        Box(
            Modifier
                .animateItem()
                .fillMaxWidth()
                .padding(top = 6.dp, bottom = 14.dp)
                .height(34.dp)
                .background(Onyx.card2, RoundedCornerShape(8.dp))
                .clickable(onClick = onAddSet),
            contentAlignment = Alignment.Center,
        ) {
            Text("+ Add Set", style = Body.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold))
        }
    }
}

private fun applyPickedFresh(store: WorkoutStore, exerciseId: String): WExercise {
    val prev = store.previous(exerciseId)
    // The set count copies the previous run, clamped to 1–6: 8 previous sets give 6, 0 give 1, and
    // no previous run gives 3.
    val count = prev?.sets?.size?.coerceIn(1, 6) ?: 3
    return WExercise(
        store.newId(),
        exerciseId,
        List(count) { i ->
            val aim = aimSet(prev?.sets?.getOrNull(i))
            // Each field comes from aimSet of the previous set at the same index. When there is no
            // aim, the set is NORMAL with empty strings.
            WSet(
                store.newId(),
                aim?.type ?: SetType.NORMAL,
                aim?.kg ?: "",
                aim?.reps ?: "",
                aim?.time ?: "",
                aim?.km ?: "",
            )
        },
    )
}

/**
 * Heart-rate mark to show on an exercise's badge: the mark of the earliest set in the latest run of
 * completed sets (sets finished within 15 s of each other), falling back to the exercise's own mark.
 */
fun badgeMark(w: Workout, wex: WExercise): HrMark? {
    // Uses the most recent mark recorded for this exercise as a whole.
    val exMark = w.hr.lastOrNull { it.wexId == wex.id }
    // Only sets that are done and have a finish time count. They are sorted oldest first.
    val done = wex.sets.filter { it.done && it.doneAtMs != null }.sortedBy { it.doneAtMs }
    if (done.isEmpty()) return exMark
    var first = done.last()
    // Walks back from the newest set and compares each gap with the set before it. For sets done
    // at 0 s, 40 s, 50 s and 60 s, it steps 60 → 50 → 40 and stops at the 40 s gap, so first is
    // the 40 s set.
    for (i in done.size - 2 downTo 0) {
        if (first.doneAtMs!! - done[i].doneAtMs!! > 15_000L) break
        first = done[i]
    }
    // Takes the latest mark tied to that set's id, or falls back to exMark.
    return w.hr.lastOrNull { it.setId == first.id } ?: exMark
}

/**
 * Only border, cursor and text colours are overridden. All other colours keep the
 * OutlinedTextFieldDefaults values.
 */
@Composable
fun fieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Onyx.orange,
        unfocusedBorderColor = Onyx.line,
        cursorColor = Onyx.orange,
        focusedTextColor = Onyx.text,
        unfocusedTextColor = Onyx.text,
    )
