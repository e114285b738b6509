/*
 * Holds workout-editor helpers: a composable clock that updates its caller every period, a merge
 * that brings heart-rate data from a newer workout into the edited one, and display labels for PR
 * kinds.
 */
package com.vallezo.app.ui.workout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.PrKind
import com.vallezo.app.data.workout.Workout
import kotlinx.coroutines.delay

/** Current wall-clock time in milliseconds, refreshed every [periodMs]. */
@Composable
private fun rememberNow(periodMs: Long = 1_000L): Long {
    val st = remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on periodMs, so a new period restarts the loop; the loop is cancelled when the caller
    // leaves composition.
    LaunchedEffect(periodMs) {
        while (true) {
            st.value = System.currentTimeMillis()
            delay(periodMs)
        }
    }
    return st.value
}

/** Keeps the edited workout's fields, fills each set's missing heart-rate stamp from
 *  the matching set in [latest] and takes [latest]'s HR series. */
private fun mergeHr(edited: Workout, latest: Workout): Workout {
    val merged = edited.exercises.map { ex ->
        val live = latest.exercises.firstOrNull { it.id == ex.id } ?: return@map ex
        // An existing hrBpm always wins, and sets or exercises missing from latest stay as edited.
        ex.copy(sets = ex.sets.map { s -> s.copy(hrBpm = s.hrBpm ?: live.sets.firstOrNull { it.id == s.id }?.hrBpm) })
    }
    return edited.copy(exercises = merged, hr = latest.hr)
}

/**
 * The when has no else branch, so a new PrKind won't compile until it gets a label here.
 */
private fun prKindName(kind: PrKind): String = when (kind) {
    PrKind.WEIGHT -> "Weight"
    PrKind.VOLUME -> "Volume"
    PrKind.ONE_RM -> "Estimated 1RM"
}
