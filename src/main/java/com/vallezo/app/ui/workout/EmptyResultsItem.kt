/*
 * Shown when an exercise search finds nothing: a centred column with 30dp padding, holding a
 * notice and a button whose label repeats the current query. Clicking only sets the creating flag
 * to true, and acting on that flag is up to whoever owns the state.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.ui.body

@Composable
internal fun EmptyResultsItem(
    creatingState: MutableState<Boolean>,
    queryState: MutableState<String>
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(30.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("No exercises found", style = body)
        TextButton(onClick = {
            creatingState.value = true
        }) {
            CreateExerciseButtonContent(queryState)
        }
    }
}
