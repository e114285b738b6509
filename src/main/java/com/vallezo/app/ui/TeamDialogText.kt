/*
 * Builds the confirmation question from the team's current name. For example, a team named Core
 * gives "Delete Core?" or "Leave Core?", in h2 style.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.account.TeamSummary

@Composable
internal fun TeamDialogText(
    what: String,
    teamState: MutableState<TeamSummary>,
) {
    // Reading teamState here makes the text recompose when the team value changes.
    val name = teamState.value.name
    Text(
        (if (what == "delete") "Delete " else "Leave ") + name + "?",
        style = h2,
    )
}
