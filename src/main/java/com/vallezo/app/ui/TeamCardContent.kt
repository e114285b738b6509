/*
 * Builds a team card whose open action stores the team in a caller-owned state and whose join
 * action joins the public team in a coroutine, reporting the outcome by toast and, on success,
 * bumping a shared counter.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TeamCardContent(
    private val scope: CoroutineScope,
    private val app: OnyxApp,
    private val context: Context,
    private val open: MutableState<TeamSummary?>,
    private val refreshKey: MutableIntState,
) {
    @Composable
    operator fun invoke(summary: TeamSummary) = CommunityCard(summary = summary, onOpen = { selectTeam(summary, open) }) {
        joinTeam(scope, app, summary, context, refreshKey)
    }

    private companion object {
        fun selectTeam(summary: TeamSummary, open: MutableState<TeamSummary?>) {
            open.value = summary
        }

        fun joinTeam(scope: CoroutineScope, app: OnyxApp, summary: TeamSummary, context: Context, refreshKey: MutableIntState) {
            scope.launch {
                // runCatching turns any thrown error into a failed Result, so the coroutine
                // reports it instead of crashing.
                val result = runCatching { app.community.joinPublic(summary.id) }
                if (result.isSuccess) {
                    Toast.makeText(context, "Joined ${summary.name}", Toast.LENGTH_SHORT).show()
                    // Incrementing, e.g. from 3 to 4, gives readers of refreshKey a new value to
                    // react to; it changes only on success.
                    refreshKey.intValue = refreshKey.intValue + 1
                }
                result.onFailure { Toast.makeText(context, errorText(it), Toast.LENGTH_LONG).show() }
            }
        }
    }
}
