/*
 * Draws one community's screen in Compose: a cover image or card header, join or invite actions, a
 * tab strip that switches between leaderboard, feed and members, and a leave or delete link at the
 * end. The caller owns every piece of state and passes in the holders; this code only reads them
 * and writes them back through the small private helpers above the composable, and each write
 * triggers a recomposition. Joining is the only asynchronous path: it runs in the supplied scope,
 * refreshes the team and bumps the reload counter. Choosing a member, deleting or leaving only
 * records the choice in memberAction or confirm, for whoever observes those states to act on.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ActiveRow
import com.vallezo.app.data.account.FeedItem
import com.vallezo.app.data.account.Member
import com.vallezo.app.data.account.TeamSummary
import com.vallezo.app.ui.workout.WideButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs in the caller's coroutine scope, so the work stops if that scope is cancelled. Each store
 * call is wrapped in its own runCatching. A failed join is told by toast and ends there; a failed
 * fetch is dropped and the later steps, the reload bump and the toast, still run.
 */
private fun joinTeam(
    scope: CoroutineScope,
    app: OnyxApp,
    team: MutableState<TeamSummary>,
    reload: MutableIntState,
    context: Context
) {
    scope.launch {
        // The id is read once, before any suspension, so the join and the fetch always target the
        // same team even if team.value is replaced in between.
        val teamId = team.value.id
        runCatching { app.community.joinPublic(teamId) }
            .onFailure { Toast.makeText(context, errorText(it), Toast.LENGTH_LONG).show(); return@launch }
        // Storing the fetched team recomposes the screen; once isMember is true, the join button
        // gives way to the invite row.
        runCatching { app.community.teamInfo(teamId)?.let { team.value = it } }
        // Bumping the counter is how a refresh is signalled to whatever reads reload; only the
        // change matters, not the number.
        reload.intValue++
        Toast.makeText(context, "Joined community", Toast.LENGTH_SHORT).show()
    }
}

private fun shareTeamClick(
    context: Context,
    team: MutableState<TeamSummary>
) {
    shareTeam(context, team.value)
}

private fun showQrCode(
    showQr: MutableState<Boolean>
) {
    showQr.value = true
}

/**
 * The index is a stable key: 0 for Leaderboard, 1 for Feed, 2 for Members. It is not the tab's
 * position in the strip.
 */
private fun selectTab(
    tab: MutableIntState,
    index: Int
) {
    tab.intValue = index
}

private fun selectRank(
    rank: MutableIntState,
    index: Int
) {
    rank.intValue = index
}

private fun selectMetric(
    metric: MutableIntState,
    index: Int
) {
    metric.intValue = index
}

private fun selectMemberAction(
    memberAction: MutableState<Member?>,
    member: Member
) {
    memberAction.value = member
}

/**
 * The confirm state holds one of two literal strings, "delete" or "leave", and null when nothing
 * is pending.
 */
private fun confirmDeleteTeam(
    confirm: MutableState<String?>
) {
    confirm.value = "delete"
}

private fun confirmLeaveTeam(
    confirm: MutableState<String?>
) {
    confirm.value = "leave"
}

@Composable
internal fun BoxScope.TeamScreenContent(
    onBack: () -> Unit,
    scope: CoroutineScope,
    app: OnyxApp,
    context: Context,
    me: String?,
    team: MutableState<TeamSummary>,
    reload: MutableIntState,
    showQr: MutableState<Boolean>,
    tab: MutableIntState,
    rank: MutableIntState,
    metric: MutableIntState,
    active: MutableState<List<ActiveRow>?>,
    feed: MutableState<List<FeedItem>?>,
    members: MutableState<List<Member>?>,
    memberAction: MutableState<Member?>,
    confirm: MutableState<String?>
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        BackLink("COMMUNITY", onClick = onBack)
        // The team is read once into current, so the whole layout in this pass uses one consistent
        // snapshot.
        val current = team.value
        // Public communities get a 170dp cover with overlaid name and sport badge; private ones
        // get the plain card header.
        if (current.isPublic) {
            Box(Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(20.dp))) {
                TeamCover(current, Modifier.fillMaxSize())
                // Darkening overlay so the text on the cover stays readable
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(0f to Color(0x33000000), 1f to Color(0xE60B0B0B))))
                Text(
                    sportLabel(current).uppercase(),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(14.dp)
                        .clip(CircleShape)
                        .background(Color(0xD90B0B0B))
                        .padding(horizontal = 10.dp, vertical = 5.dp),
                    style = Kicker.copy(color = accent(current), fontSize = 10.sp, letterSpacing = 2.sp)
                )
                Column(Modifier.align(Alignment.BottomStart).padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (current.verified) {
                        VerifiedSeal(true, accent(current))
                    }
                    Text(current.name, overflow = TextOverflow.Ellipsis, maxLines = 2, style = Title.copy(color = Color.White, fontSize = 22.sp, lineHeight = 25.sp))
                    // Null parts are dropped before joining. A team with a city and memberCount 1
                    // shows "city · 1 member"; with no city and 3 members it shows just "3
                    // members".
                    Text(listOf(current.city, "${current.memberCount} member${if (current.memberCount == 1) "" else "s"}").filterNotNull().joinToString(" · "), style = Muted.copy(color = Color(0xCCFFFFFF)))
                }
            }
        } else {
            OnyxCard {
                TeamHeader(current)
            }
        }
        val description = current.description
        if (description != null && current.isPublic) {
            Text(description, style = Body.copy(color = Color(0xFFD9D7D1)))
        }
        if (current.isPublic) {
            ContactButtons(current)
        }
        // Non-members see only the join button. Members see the invite and QR row only when
        // inviteCode is non-null; otherwise neither row appears.
        if (!current.isMember) {
            WideButton("+ Join community", containerColor = accent(current), onClick = { joinTeam(scope, app, team, reload, context) })
        } else if (current.inviteCode != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(Modifier.weight(1f)) {
                    WideButton("Invite", containerColor = accent(current), height = 44.dp, onClick = { shareTeamClick(context, team) })
                }
                Box(Modifier.weight(1f)) {
                    WideButton("QR code", containerColor = Onyx.card2, contentColor = Onyx.text, height = 44.dp, onClick = { showQrCode(showQr) })
                }
            }
        }
        // Public communities have no feed tab
        val tabs = if (current.isPublic) listOf(0 to "Leaderboard", 2 to "Members") else listOf(0 to "Leaderboard", 1 to "Feed", 2 to "Members")
        Row(Modifier.fillMaxWidth().background(Onyx.card, RoundedCornerShape(12.dp)).padding(4.dp)) {
            // Because the keys are fixed, a public team's two-entry strip still uses 2 for
            // Members, so it lines up with the branches of the when below.
            for ((value, label) in tabs) {
                Box(
                    Modifier
                        .weight(1f)
                        .height(36.dp)
                        .clip(RoundedCornerShape(9.dp))
                        .background(if (tab.intValue == value) Onyx.card2 else Onyx.card)
                        .clickable { selectTab(tab, value) },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        label,
                        style = Body.copy(color = if (tab.intValue == value) Onyx.text else Onyx.mute, fontWeight = FontWeight.SemiBold)
                    )
                }
            }
        }
        // If tab holds 1 while the team is public, branch 1 draws nothing, because its guard
        // re-checks isPublic.
        when (tab.intValue) {
            0 -> {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The position in this list, 0 to 2, becomes rank and is passed to ActiveBoard
                    // as the time window.
                    listOf("Today", "This week", "This month").forEachIndexed { index, label ->
                        val selected = rank.intValue == index
                        Text(
                            label,
                            modifier = Modifier
                                .weight(1f)
                                .clip(CircleShape)
                                .background(if (selected) accent(current) else Onyx.card2)
                                .clickable { selectRank(rank, index) }
                                .padding(horizontal = 4.dp, vertical = 8.dp),
                            textAlign = TextAlign.Center,
                            softWrap = false,
                            maxLines = 1,
                            style = Body.copy(color = if (selected) Onyx.black else Onyx.text, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                        )
                    }
                }
                Row(Modifier.fillMaxWidth()) {
                    // Only the second label changes, Minutes for cardio teams and PRs otherwise;
                    // its index stays 1, so ActiveBoard gets the same metric value either way.
                    listOf("Active", if (current.isCardio) "Minutes" else "PRs", "Intensity", "Steps").forEachIndexed { index, label ->
                        val selected = metric.intValue == index
                        Column(
                            Modifier.weight(1f).clickable { selectMetric(metric, index) }.padding(vertical = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(label, style = Body.copy(color = if (selected) Onyx.text else Onyx.mute, fontSize = 13.sp, fontWeight = FontWeight.SemiBold))
                            // Underline marking the selected metric
                            Box(
                                Modifier
                                    .padding(top = 6.dp)
                                    .height(2.dp)
                                    .fillMaxWidth(0.6f)
                                    .background(if (selected) accent(current) else Color.Transparent, RoundedCornerShape(1.dp))
                            )
                        }
                    }
                }
                // ActiveBoard gets the raw rank and metric indices plus the team, which leaves the
                // meaning of each index to it.
                ActiveBoard(active.value, me, rank.intValue, metric.intValue, current)
            }
            1 -> {
                if (!current.isPublic) {
                    Feed(feed.value)
                }
            }
            else -> {
                // The else branch covers 2 and any other value, so an unexpected tab index falls
                // back to the member list.
                Members(members.value, me, current.canManage) { selectMemberAction(memberAction, it) }
            }
        }
        if (current.isMember) {
            Spacer(Modifier.height(8.dp))
            // Owners of private teams may delete the team, and non-owners may leave it. An owner
            // of a public team gets neither link.
            if (current.myRole == "owner" && !current.isPublic) {
                Text("Delete team", modifier = Modifier.fillMaxWidth().clickable { confirmDeleteTeam(confirm) }.padding(12.dp), textAlign = TextAlign.Center, style = Body.copy(color = Onyx.red))
            } else if (current.myRole != "owner") {
                Text("Leave team", modifier = Modifier.fillMaxWidth().clickable { confirmLeaveTeam(confirm) }.padding(12.dp), textAlign = TextAlign.Center, style = Body.copy(color = Onyx.mute))
            }
        }
        // The trailing space lets the last link scroll clear of the bottom edge.
        Spacer(Modifier.height(80.dp))
    }
}
