/*
 * Shows a member's action menu with Remove and Ban buttons. Each button first closes the menu by
 * setting memberActionState to null. It then launches removeMemberFromTeam in the given scope,
 * which increments reloadState after the request. The two buttons differ only in the ban flag.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.Member
import com.vallezo.app.data.account.TeamSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun TeamMemberActions(
    scope: CoroutineScope,
    app: OnyxApp,
    member: Member,
    memberActionState: MutableState<Member?>,
    teamState: MutableState<TeamSummary>,
    reloadState: MutableIntState,
) {
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.Top) {
        // Remove passes ban = false.
        TextButton(onClick = {
            memberActionState.value = null
            scope.launch { removeMemberFromTeam(app, member, teamState, reloadState, false, context) }
        }) { Text("Remove") }
        // Ban makes the same call but passes ban = true.
        TextButton(onClick = {
            memberActionState.value = null
            scope.launch { removeMemberFromTeam(app, member, teamState, reloadState, true, context) }
        }) { Text("Ban") }
    }
}
