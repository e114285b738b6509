/*
 * Adds a single-line m:ss text field bound to text state owned by the caller. Edits pass through
 * updateTimeText, which drops any input containing characters other than digits and colons.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun RestTimerSheetTextField(customText: MutableState<String>) {
    val value = customText.value
    val fieldColors = fieldColors()
    val onValueChange: (String) -> Unit = remember { { updateTimeText(customText, it) } }

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text("m:ss") },
        singleLine = true,
        colors = fieldColors,
    )
}

/** Only digits and ':' are accepted. */
fun updateTimeText(
    customText: MutableState<String>,
    it: String,
) {
    // A rejected edit keeps the old text. Shapes such as "1:2:3" are not checked here; they are
    // left to parseTime when the value is saved.
    if (it.all { ch -> ch.isDigit() || ch == ':' }) {
        customText.value = it
    }
}
