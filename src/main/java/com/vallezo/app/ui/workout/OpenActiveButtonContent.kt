/*
 * Draws the Resume button. A click clears both pending start requests, the template held in
 * pendingStart and the pendingEmpty flag. Only after that does it call onOpenActive to open the
 * workout already in progress.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.workout.Template

/**
 * Button that drops the pending start request and opens the workout already in progress.
 */
internal class OpenActiveButtonContent(
    private val onOpenActive: () -> Unit,
    private val pendingStart: MutableState<Template?>,
    private val pendingEmpty: MutableState<Boolean>
) {
    @Composable
    fun invoke() {
        // Remembered on onOpenActive alone, so passing a different callback rebuilds the handler.
        val onClick = remember(onOpenActive) { { openActiveWorkoutAndReset(onOpenActive,pendingStart,pendingEmpty) } }
        TextButton(onClick = onClick, content = { Text("Resume") })
    }
    private fun openActiveWorkoutAndReset(onOpenActive: () -> Unit, pendingStart: MutableState<Template?>, pendingEmpty: MutableState<Boolean>) {
        pendingStart.value = null
        pendingEmpty.value = false
        onOpenActive()
    }
}
