/*
 * Adds a Start button that parses the typed m:ss text. If the value is between 5 and 3600 seconds,
 * the button stores it in the rest preferences and starts the rest timer. The custom entry is
 * closed in every case.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.RestPrefs
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.parseTime

@Composable
fun RestTimerSheetSaveButton(
    store: WorkoutStore,
    customText: MutableState<String>,
    customShown: MutableState<Boolean>,
) {
    // The lambda is remembered only on store, and it reads the states' values at click time.
    val onClick = remember(store) { { saveRestTimer(customText, store, customShown) } }
    TextButton(onClick = onClick) {
        Text("Start")
    }
}

/** Accepts 5 seconds up to one hour; anything else only closes the custom entry. */
fun saveRestTimer(
    customText: MutableState<String>,
    store: WorkoutStore,
    customShown: MutableState<Boolean>,
) {
    val secs = parseTime(customText.value)
    if (secs != null) {
        // For example, 90 passes, while 4 or 3601 become null, so nothing is saved or started.
        val number = secs.toInt().takeIf { it in 5..3600 }
        if (number != null) {
            // The preferences are saved before the timer starts.
            store.setRestPrefs { withRestSeconds(number, it) }
            store.startRest(number)
        }
    }
    customShown.value = false
}

/**
 * Returns a copy with seconds set to s. custom is rebuilt from the old custom value and s, and the
 * other fields carry over.
 */
fun withRestSeconds(
    s: Int,
    it: RestPrefs,
): RestPrefs = it.copy(seconds = s, custom = (it.custom + s).distinct().takeLast(3))
