/*
 * Holds one fixed composable lambda that shows the rename label.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object WorkoutDetailComposables {
  val renameLabel: @Composable (() -> Unit) = {
    Text("Rename")
  }
}
