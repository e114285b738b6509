/*
 * Collects the community screen's fixed texts. Empty-state card bodies are column-scoped, dialog
 * actions are row-scoped, and labels, titles and placeholders take no receiver. Each is a val set
 * once when the object initializes, so the screen passes stable lambda instances instead of new
 * ones on each recomposition.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Slot composables for the community screen. */
internal object CommunityScreenComposables {
    /**
     * Needs a column scope so the two texts stack, with the h2 heading above the muted hint.
     */
    internal val noTeamsCard: @Composable ColumnScope.() -> Unit = {
        Text("No teams yet", style = h2)
        Text("Create one for your crew, join with an invite code, or join a public community below.", style = muted)
    }
    /**
     * The four Cancel slots in this object render identical Onyx.mute text but are separate
     * values, so editing one leaves the others unchanged.
     */
    internal val cancelRemoveButton: @Composable RowScope.() -> Unit = { Text("Cancel", color = Onyx.mute) }
    internal val removeButton: @Composable RowScope.() -> Unit = { Text("Remove", color = Onyx.text) }
    internal val banButton: @Composable RowScope.() -> Unit = { Text("Ban", color = Onyx.red) }
    internal val cancelBanButton: @Composable RowScope.() -> Unit = { Text("Cancel", color = Onyx.mute) }
    /**
     * Takes no receiver, so it can fill a dialog's text parameter rather than a button slot.
     */
    internal val removeBanDescription: @Composable () -> Unit = {
        Text("Remove lets them rejoin with the code. Ban keeps them out of this team.", style = muted)
    }

    internal val noWorkoutsCard: @Composable ColumnScope.() -> Unit = {
        Text("No workouts yet", style = h2)
        Text("Finished workouts from members show up here.", style = muted)
    }
    internal val closeButton: @Composable RowScope.() -> Unit = { Text("Close", color = Onyx.mute) }
    internal val cancelInviteButton: @Composable RowScope.() -> Unit = { Text("Cancel", color = Onyx.mute) }

    internal val createTeamTitle: @Composable () -> Unit = { Text("Create a team", style = h2) }
    internal val teamNameLabel: @Composable () -> Unit = { Text("Team name") }
    internal val teamNamePlaceholder: @Composable () -> Unit = { Text("e.g. Iron Crew") }

    internal val cancelCopyLinkButton: @Composable RowScope.() -> Unit = { Text("Cancel", color = Onyx.mute) }
    internal val inviteCodeLabel: @Composable () -> Unit = { Text("Invite code") }
    /**
     * Copy link is the only Onyx.orange text here, while the other invite actions use Onyx.mute.
     */
    internal val copyLinkButton: @Composable RowScope.() -> Unit = { Text("Copy link", color = Onyx.orange) }
    internal val closeInviteButton: @Composable RowScope.() -> Unit = { Text("Close", color = Onyx.mute) }
}
