/*
 * Renders the dialog's confirm action, picking one of two buttons from the done count; either
 * button closes the dialog by clearing confirmFinish.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore

// Confirm button of the finish-workout dialog; saves only when sets were logged.
class FinishConfirmButton(private val done: Int,
                                 private val store: WorkoutStore,
                                 private val onFinished: ((Workout) -> Unit),
                                 private val confirmFinish: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Only a positive count offers saving; done = 0, or any negative value, shows the button
        // that merely dismisses.
        if (done > 0) {
            // The dialog closes first, and onFinished runs only when store.finish() returns a
            // non-null Workout.
            TextButton(
                onClick = {
                    confirmFinish.value = false
                    store.finish()?.let(onFinished)
                },
            ) { Text("Save & finish") }
        } else {
            TextButton(onClick = { confirmFinish.value = false }) { Text("Keep going") }
        }
    }
}
