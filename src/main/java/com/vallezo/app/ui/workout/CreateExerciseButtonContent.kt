/*
 * Labels the create button with the trimmed query: "  squat " gives Create “squat”, and a blank
 * query falls back to “new exercise”.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.ui.Onyx

@Composable
internal fun CreateExerciseButtonContent(queryState: MutableState<String>) {
    Text(
        "Create “${queryState.value.trim().ifEmpty { "new exercise" }}”",
        color = Onyx.orange
    )
}
