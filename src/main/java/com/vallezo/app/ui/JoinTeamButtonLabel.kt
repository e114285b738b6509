/*
 * Picks the join button label from state: busy comes first, then no summary means a lookup, a
 * member opens the team, and anyone else joins.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.account.TeamSummary

@Composable
internal fun JoinTeamButtonLabel(summary: TeamSummary?, busy: MutableState<Boolean>) {
    val label = when {
        busy.value -> "…"
        summary == null -> "Find team"
        summary.isMember -> "Open"
        else -> "Join"
    }
    Text(label, color = Onyx.orange)
}
