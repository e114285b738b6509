/*
 * Wraps a text field's inner content in a Box, drawing a muted Search placeholder while queryState
 * is empty; inner is drawn afterwards, so it sits on top.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

internal class ExercisePickerSearchField(private val queryState: MutableState<String>) {
    @Composable
    operator fun invoke(inner: @Composable () -> Unit) {
        Box {
            // Placeholder shown while the query is empty
            if (queryState.value.isEmpty()) Text("Search", style = body.copy(color = Onyx.mute, fontSize = 16.sp))
            inner()
        }
    }
}
