/*
 * Lays out the create-team form: a name field capped at 40 characters, a two-by-two grid of team
 * types, and text explaining ranking and invite rules. Name and type are state holders owned by
 * the caller, so edits made here are what the create button later reads.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun CreateTeamDialogFields(name: MutableState<String>, type: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedTextField(
            value = name.value, onValueChange = { onNameChanged(name, it) },
            label = { Text("Team name") },
            placeholder = { Text("At least 2 characters") },
            singleLine = true,
        )
        Text("TYPE", style = kicker.copy(color = Onyx.mute))
        // Each pair maps the stored type key to its chip label; the grid is two rows of two, and
        // each chip takes an equal share of its row.
        listOf(
            listOf("strength" to "Gym", "running" to "Running"),
            listOf("padel" to "Padel", "cycling" to "Cycling"),
        ).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                row.forEach { (key, label) ->
                    val selected = type.value == key
                    Text(
                        label,
                        modifier = Modifier.weight(1f)
                            .clip(CircleShape)
                            .background(if (selected) Onyx.orange else Onyx.card2)
                            .clickable { onTypeSelected(type, key) }
                            .padding(vertical = 9.dp),
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        style = body.copy(
                            color = if (selected) Onyx.black else Onyx.text, fontWeight = FontWeight.Bold,
                        ),
                    )
                }
            }
        }
        // Non-strength types put the raw key into the sentence, so "running" gives "Active,
        // running minutes, intensity and steps".
        Text(
            if (type.value == "strength") "Leaderboard ranks by Active, PRs, intensity and steps."
            else "Leaderboard ranks by Active, ${type.value} minutes, intensity and steps.",
            style = muted,
        )
        Text("Invite only: people join with your team's code, link or QR.", style = muted)
    }
}

private fun onNameChanged(name: MutableState<String>, value: String) {
    // Longer input is truncated rather than rejected, so pasting 50 characters keeps the first 40.
    name.value = value.take(40)
}

private fun onTypeSelected(type: MutableState<String>, key: String) {
    type.value = key
}
