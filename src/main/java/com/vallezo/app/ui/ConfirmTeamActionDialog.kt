/*
 * Shows a confirmation dialog for deleting or leaving a team, opened and closed through
 * confirmState. A null confirmState means the dialog is closed. Confirming hands the request to
 * deleteOrLeaveTeam.
 */
package com.vallezo.app.ui

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ConfirmTeamActionDialog(
    scope: CoroutineScope,
    what: String,
    app: OnyxApp,
    confirmState: MutableState<String?>,
    teamState: MutableState<TeamSummary>,
    onBack: () -> Unit,
    context: Context,
) {
    // Both dismissing and confirming clear confirmState first, so the dialog closes before the
    // request finishes. The request then runs in the scope that was passed in.
    AlertDialog(
        onDismissRequest = { confirmState.value = null },
        confirmButton = {
            TextButton(onClick = {
                confirmState.value = null
                scope.launch { deleteOrLeaveTeam(what, app, teamState, onBack, context) }
            }) {
                // The button label and the body text branch on the same what value.
                ConfirmButtonLabel(what)
            }
        },
        dismissButton = { DismissConfirmDialog(confirmState) },
        text = { TeamDialogText(what, teamState) },
    )
}
