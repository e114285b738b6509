/*
 * Builds the start button: a remembered click handler reads the pending template, clears both
 * pending states, cancels and restarts the store with it, then calls onOpenActive. The handler is
 * remembered and passed to a TextButton.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.ui.Onyx

/**
 * Content of the start button: consumes the pending template choice, restarts the store with it
 * and opens the active workout.
 */
internal class StartWorkoutSheetContent(
    private val store: WorkoutStore,
    private val onOpenActive: () -> Unit,
    private val pendingStart: MutableState<Template?>,
    private val pendingEmpty: MutableState<Boolean>,
) {
    @Composable
    fun invoke() {
        // The click handler is remembered and only rebuilt when the store or the callback changes.
        val onClick = remember(store, onOpenActive) {
            { startWorkoutFromPending(store, onOpenActive, pendingStart, pendingEmpty) }
        }
        // Red text marks this choice because it throws away the running workout.
        TextButton(onClick = onClick) {
            Text(
                text = "Discard & start new",
                color = Onyx.red
            )
        }
    }

    private companion object {
        /**
         * Takes the pending template, clears the pending choice, restarts the store with that
         * template and opens the active workout.
         */
        fun startWorkoutFromPending(
            store: WorkoutStore,
            onOpenActive: () -> Unit,
            pendingStart: MutableState<Template?>,
            pendingEmpty: MutableState<Boolean>,
        ) {
            // The template is read before the state is cleared. Clearing both pending values means
            // a repeated click reads null and false unless they are set again.
            val template = pendingStart.value
            pendingStart.value = null
            pendingEmpty.value = false
            // cancel is always called before start, and onOpenActive only after both return.
            store.cancel()
            store.start(template)
            onOpenActive()
        }
    }
}
