/*
 * Provides a dialog's Save button. A tap clears the shared discard flag and then hands the
 * context, store, optional template, close callback and workout state to save.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import android.content.Context
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore

internal class SaveDialogContent(
  private val context: Context,
  private val store: WorkoutStore,
  private val template: Template?,
  private val onClose: () -> Unit,
  private val discard: MutableState<Boolean>,
  private val workout: MutableState<Workout>,
) {
  @Composable operator fun invoke(): Unit {
    // The handler is rebuilt only when context, store, template or onClose change. The workout is
    // passed as its state holder, not as a snapshot of its value.
    val onDismiss: () -> Unit = remember(context, store, template, onClose) {
      {
        // The flag is cleared before saving, so it is already false even if save throws.
        discard.value = false
        save(context, store, template, onClose, workout)
      }
    }
    TextButton(onClick = onDismiss) { Text("Save") }
  }
}
