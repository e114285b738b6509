/*
 * Shows the template name as a single-line text field bound to the shared workout state, with a
 * muted note below it. The field always displays workout.value.name. Its decoration box passes the
 * inner text field and the same state to TemplateNameContent.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.muted
import com.vallezo.app.ui.title

/** Template name field with a hint that entered weights and reps are filled in when the template is started. */
internal class TemplateNameField(private val workout: MutableState<Workout>) {
  @Composable operator fun invoke(): Unit {
    val name = workout.value.name
    // Each keystroke stores a copy of the workout carrying the new name instead of changing it in
    // place, so everything reading the state recomposes.
    BasicTextField(
      value = name,
      onValueChange = { workout.value = workout.value.copy(name = it) },
      singleLine = true,
      textStyle = title.copy(color = Onyx.text),
      decorationBox = { innerTextField -> TemplateNameContent(workout).Content(innerTextField) },
      cursorBrush = SolidColor(Onyx.orange),
    )
    Text(
      "Weights and reps you enter here are filled in when you start this template.",
      style = muted,
      modifier = Modifier.padding(top = 6.dp),
    )
  }
}
