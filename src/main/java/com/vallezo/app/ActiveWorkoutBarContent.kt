/*
 * Renders the active workout bar, and a tap on it sets workoutOpen to true, which makes the
 * hosting layout hide this bar.
 */
package com.vallezo.app

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.ui.workout.ActiveWorkoutBar

internal class ActiveWorkoutBarContent(
    private val app: OnyxApp,
    private val workoutOpen: MutableState<Boolean>
) : @Composable AnimatedVisibilityScope.() -> Unit {
    @Composable
    override fun invoke(animatedScope: AnimatedVisibilityScope) {
        // Remembered per workoutOpen so the bar receives a stable click lambda across
        // recompositions.
        val onClick = remember(workoutOpen) { { openWorkout(workoutOpen) } }
        ActiveWorkoutBar(app, onClick)
    }

    companion object {
        private fun openWorkout(workoutOpen: MutableState<Boolean>) {
            workoutOpen.value = true
        }
    }

}
