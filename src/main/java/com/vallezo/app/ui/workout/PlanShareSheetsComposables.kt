/*
 * Holds one fixed composable lambda showing the plan code label.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PlanShareSheetsComposables {
  val planCodeLabel: @Composable (() -> Unit) = {
    Text("Plan code")
  }
}
