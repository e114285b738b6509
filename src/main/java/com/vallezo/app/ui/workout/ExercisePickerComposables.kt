/*
 * Holds fixed composable lambdas for the exercise picker screen. Each one emits a single Text or
 * Spacer and takes no parameters or state. They are vals in a singleton object, so each lambda is
 * built once and the same instance is passed wherever it is used.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

internal object ExercisePickerComposables {
  /**
   * The RowScope receiver matches the content slot of Material3 buttons, and the label restyles
   * the shared body style in orange at 17 sp.
   */
  val newExerciseLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("New", style = body.copy(color = Onyx.orange, fontSize = 17.sp))
  }

  val anyBodyPartLabel: @Composable (() -> Unit) = {
    Text("Any Body Part")
  }

  val anyCategoryLabel: @Composable (() -> Unit) = {
    Text("Any Category")
  }

  /**
   * Adds 40 dp of empty space as a lazy list item.
   */
  val listBottomSpacer: @Composable (androidx.compose.foundation.lazy.LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(40.dp))
  }

  val createCancelLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("Cancel", color = Onyx.mute)
  }

  val createExerciseTitle: @Composable (() -> Unit) = {
    Text("Create New Exercise")
  }

  val exerciseNamePlaceholder: @Composable (() -> Unit) = {
    Text("e.g. Cable Bicep Curl (Gym name)")
  }

  val customRestStartLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("Start", color = Onyx.orange)
  }

  val customRestCancelLabel: @Composable (androidx.compose.foundation.layout.RowScope.() -> Unit) = {
    Text("Cancel", color = Onyx.mute)
  }

  val customRestTitle: @Composable (() -> Unit) = {
    Text("Custom rest")
  }

  val customRestPlaceholder: @Composable (() -> Unit) = {
    Text("e.g. 1:30 or 4")
  }
}
