/*
 * Renders the create button, which submits the trimmed team name with the default city and chosen
 * type through onCreate, using the shared busy flag to block double submission.
 */
package com.vallezo.app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CreateTeamButton(
    onCreate: (String, String, String) -> Unit,
    defaultCity: String,
    name: MutableState<String>,
    busy: MutableState<Boolean>,
    type: MutableState<String>,
) {
    TextButton(
        onClick = { submitTeam(onCreate, defaultCity, name, busy, type) },
        content = { CreateTeamButtonLabel(busy) },
    )
}

private fun submitTeam(
    onCreate: (String, String, String) -> Unit,
    defaultCity: String,
    name: MutableState<String>,
    busy: MutableState<Boolean>,
    type: MutableState<String>,
) {
    // Names under 2 characters after trimming are ignored; busy is set before the callback and is
    // not cleared here.
    if (name.value.trim().length >= 2 && !busy.value) {
        busy.value = true
        onCreate(name.value.trim(), defaultCity, type.value)
    }
}
