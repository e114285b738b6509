/*
 * Fills a workout's dropdown menu. Rename always appears, while Share, Save template and Delete
 * appear only when their callback is non-null. Every item first closes the menu by clearing
 * menuState and then acts. Rename acts by setting renameState, not by calling a callback.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WorkoutDropdownMenuContent(
    private val onShare: (() -> Unit)?,
    private val onSaveTemplate: (() -> Unit)?,
    private val onDelete: (() -> Unit)?,
    private val menuState: MutableState<Boolean>,
    private val renameState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: ColumnScope) {
        DropdownMenuItem(
            text = WorkoutDetailLabels.renameLabel,
            onClick = {
                menuState.value = false
                renameState.value = true
            },
        )
        // Passing null for a callback removes its item, so callers pick the menu's entries by the
        // lambdas they supply.
        onShare?.let {
            DropdownMenuItem(
                text = WorkoutDetailLabels.shareSelfieLabel,
                onClick = {
                    menuState.value = false
                    it()
                },
            )
        }
        onSaveTemplate?.let {
            DropdownMenuItem(
                text = WorkoutDetailLabels.saveAsTemplateLabel,
                onClick = {
                    menuState.value = false
                    it()
                },
            )
        }
        onDelete?.let {
            DropdownMenuItem(
                text = WorkoutDetailLabels.deleteWorkoutLabel,
                onClick = {
                    menuState.value = false
                    it()
                },
            )
        }
    }
}
