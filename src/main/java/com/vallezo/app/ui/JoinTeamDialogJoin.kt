/*
 * Sends the join request for a found team and reports the outcome. Success returns a copied
 * summary marked as member with the member count raised by one. Failure shows a toast, replacing
 * the "not allowed" error with a friendlier message.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary
import androidx.compose.runtime.MutableState

internal class JoinTeamDialogJoin(
    private val app: OnyxApp,
    private val code: MutableState<String>,
    private val onJoined: (TeamSummary) -> Unit,
    private val summary: TeamSummary,
    private val context: Context,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        runCatching { app.community.join(code.value) }
            .onSuccess {
                onJoined(summary.copy(myRole = "member", memberCount = summary.memberCount + 1, isMember = true))
            }
            .onFailure {
                val s = errorText(it)
                Toast.makeText(context, if (s == "not allowed") "You can't join this team" else s, Toast.LENGTH_LONG).show()
            }
        // Runs after either outcome, so the button leaves its busy state even when joining fails.
        busy.value = false
    }
}
