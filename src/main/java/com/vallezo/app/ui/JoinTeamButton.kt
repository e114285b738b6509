/*
 * Renders the join dialog's action button. Depending on the summary, a click looks up the code,
 * opens a team the user already belongs to, or launches the join coroutine.
 */
package com.vallezo.app.ui

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun JoinTeamButton(
    summary: TeamSummary?,
    onJoined: (TeamSummary) -> Unit,
    scope: CoroutineScope,
    app: OnyxApp,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    context: Context,
    found: MutableState<TeamSummary?>,
) {
    TextButton(
        onClick = { onJoinClick(summary, onJoined, scope, app, context, code, busy, found) },
        content = { JoinTeamButtonLabel(summary, busy) },
    )
}

private fun onJoinClick(
    summary: TeamSummary?,
    onJoined: (TeamSummary) -> Unit,
    scope: CoroutineScope,
    app: OnyxApp,
    context: Context,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    found: MutableState<TeamSummary?>,
) {
    // With no summary yet, the click passes the code and found to look; busy is not checked on
    // this path.
    if (summary == null) {
        look(scope, code, busy, app, context, found)
        return
    }
    if (summary.isMember) {
        // Members skip the request, and a missing role defaults to "member".
        onJoined(summary.copy(myRole = summary.myRole ?: "member")); return
    }
    if (busy.value) return

    // Busy is set before launching so a second tap returns early; JoinTeamDialogJoin clears it
    // when done.
    busy.value = true
    scope.launch { JoinTeamDialogJoin(app, code, onJoined, summary, context, busy)() }
}
