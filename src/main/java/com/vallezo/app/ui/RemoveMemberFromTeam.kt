/*
 * Removes a member from the team, or bans them when ban is true; a failure is told by toast.
 * Afterwards it increments reloadState so that readers of that counter reload.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.Member
import com.vallezo.app.data.account.TeamSummary

internal suspend fun removeMemberFromTeam(
    app: OnyxApp,
    member: Member,
    teamState: MutableState<TeamSummary>,
    reloadState: MutableIntState,
    ban: Boolean,
    context: Context,
) {
    // Failures are caught and told by toast, as in deleteOrLeaveTeam.
    runCatching { app.community.removeMember(teamState.value.id, member.userId, ban) }
        .onFailure { Toast.makeText(context, errorText(it), Toast.LENGTH_LONG).show() }
    // Reload whether or not the removal succeeded.
    reloadState.intValue += 1
}
