/*
 * Composable body of a note dialog: a muted explanatory line above an outlined text field bound to
 * a shared MutableState.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.ui.muted

class NoteDialogTextField(private val text: MutableState<String>) {
    @Composable
    operator fun invoke() {
        Column {
            Text(
                "This note shows every time you do this exercise.",
                style = muted
            )
            // Each edit is written straight into text, untrimmed, so anything else holding the
            // same state sees the current entry at once.
            OutlinedTextField(
                value = text.value,
                onValueChange = { v -> text.value = v },
                modifier = Modifier.padding(top = 10.dp),
                placeholder = { Text("e.g. fat grips, control every rep") },
                colors = fieldColors()
            )
        }
    }

}
