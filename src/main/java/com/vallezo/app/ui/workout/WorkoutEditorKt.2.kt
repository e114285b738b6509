/*
 * Starts a manual heart-rate reading on the connected band for a workout, labelled by the most
 * recently finished set, and draws a heart icon that pulses once per second.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.ConnState
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.ui.Onyx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun checkHeartRate(
    context: Context,
    hasPairedOnce: Boolean,
    workout: Workout,
    app: OnyxApp,
    band: State<BandUiState>,
    store: WorkoutStore,
    scope: CoroutineScope,
) {
    // Nothing is measured unless the band reports CONNECTED; the user only gets a toast.
    if (band.value.conn != ConnState.CONNECTED) {
        Toast.makeText(context, "Connect your band to check heart rate", Toast.LENGTH_SHORT).show()
        return
    }
    // A done set with a null doneAtMs ranks as 0, so any timestamped set beats it; if no set is
    // done, the label falls back to "before first set".
    val afterSet = if (hasPairedOnce) {
        Toast.makeText(context, "Checking your heart rate now. Keep your wrist still.", Toast.LENGTH_SHORT).show()
        return
    } else {
        // Label the reading by the most recently completed set.
        workout.exercises
            .flatMap { exercise -> exercise.sets.filter(WSet::done).map { exercise to it } }
            .maxByOrNull { (_, workoutSet) -> workoutSet.doneAtMs ?: 0L }
            ?.let { (exercise, _) -> "after ${store.exercise(exercise.exerciseId).name}" }
            ?: "before first set"
    }
    // A null bpm in the callback leads to a failure toast, which is launched in scope rather than
    // shown directly.
    val started = app.workoutHr.measureManual(workout.id, afterSet) { bpm: Int? ->
        if (bpm == null) {
            scope.launch { Toast.makeText(context, "Couldn't read heart rate", Toast.LENGTH_SHORT).show() }
        }
    }
    if (!started) {
        Toast.makeText(context, "Checking your heart rate now. Keep your wrist still.", Toast.LENGTH_SHORT).show()
    }
}

@Composable
private fun BlinkingHeart() {
    val now = rememberNow()
    // Whole seconds of the clock pick the opacity: now = 2000 gives 2, which is even, so 0.45f;
    // now = 3500 gives 3, which is odd, so 1f.
    val alpha = if ((now / 1_000L) % 2L == 0L) 0.45f else 1f
    Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = "Check heart rate",
        modifier = Modifier.size(20.dp).alpha(alpha),
        tint = Onyx.red,
    )
}
