/*
 * Shows a wide orange Add Exercises button. A tap stores a new default PickerRequest in the shared
 * picker state, replacing any request already there.
 */
package com.vallezo.app.ui.workout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.ui.Onyx

internal class AddExercisesButton(private val picker: MutableState<PickerRequest?>) {
  @Composable operator fun invoke(): Unit {
    WideButton(
      "Add Exercises",
      containerColor = Onyx.orangeDim,
      contentColor = Onyx.orange,
      onClick = { picker.value = PickerRequest() },
    )
  }
}
