/*
 * Runs the delete or leave request for the team in teamState, then calls onBack on success or
 * shows the error text in a long toast.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary
import androidx.compose.runtime.MutableState

internal suspend fun deleteOrLeaveTeam(
    what: String,
    app: OnyxApp,
    teamState: MutableState<TeamSummary>,
    onBack: () -> Unit,
    context: Context,
) {
    // Any value of what other than "delete" leaves the team instead.
    runCatching { if (what == "delete") app.community.deleteTeam(teamState.value.id) else app.community.leave(teamState.value.id) }
        .onSuccess { onBack() }
        .onFailure { Toast.makeText(context, errorText(it), Toast.LENGTH_LONG).show() }
}
