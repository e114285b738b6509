/*
 * Renders the profile-setup row that toggles sharing of workouts and the Active score with teams.
 * The caller owns the MutableState. The Switch reads its value during composition and writes
 * changes back through the setShareWorkouts extension, so a write recomposes the Switch and leaves the
 * choice in state the caller can read.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.ProfileSetupShareContent(
    shareWorkouts: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the explanation the width left beside the Switch, so long text
        // wraps instead of squeezing the Switch.
        Column(Modifier.weight(1f)) {
            Text("Share workouts and Active score with my teams", style = h2.copy(fontSize = 14.sp))
            Text(
                "Teammates see your workouts (name, time, volume, PRs, intensity) and, for leaderboards, your daily Active score, steps, PRs and training intensity. Recovery, sleep and health readings are never shared.",
                style = muted
            )
        }
        // checked is driven only by this state, so the Switch moves only after onCheckedChange
        // writes the new value back.
        Switch(
            checked = shareWorkouts.value, onCheckedChange = { shareWorkouts.setShareWorkouts(it) },
            colors = SwitchDefaults.colors(checkedTrackColor = Onyx.orange, checkedThumbColor = Onyx.black)
        )
    }
}

/** Store the Switch's new checked value. */
private fun MutableState<Boolean>.setShareWorkouts(value: Boolean) { this.value = value }
