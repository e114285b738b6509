/*
 * Provides a dialog's Discard button. A tap clears the shared discard flag and then runs onClose.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DiscardDialogContent(private val onClose: () -> Unit, private val discard: MutableState<Boolean>) {
  @Composable operator fun invoke(): Unit {
    // The click handler is kept across recompositions and rebuilt only when onClose changes.
    val onDismiss: () -> Unit = remember(onClose) {
      {
        discard.value = false
        onClose()
      }
    }
    TextButton(onClick = onDismiss) { Text("Discard") }
  }
}
