/*
 * The Community tab: the home list of my teams and the public communities of my city, the join and
 * create dialogs, one team's screen (leaderboard, feed, members, leave or delete, member removal)
 * and the invite link with its QR code. CommunityScreen owns the home state and passes it to
 * CommunityScreenPullToRefreshContent; TeamScreen owns one team's state and passes it to
 * TeamScreenContent. Every list is null while it loads and is reloaded when its counter is bumped.
 * A join link's code (app.pendingTeamCode) opens the join dialog with that code and is then cleared.
 */
package com.vallezo.app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ActiveRow
import com.vallezo.app.data.account.FeedItem
import com.vallezo.app.data.account.Member
import com.vallezo.app.data.account.SupabaseException
import com.vallezo.app.data.account.TeamSummary
import com.vallezo.app.ui.workout.ChipButton
import com.vallezo.app.ui.workout.LetterTile
import com.vallezo.app.ui.workout.PrBadge
import com.vallezo.app.ui.workout.WideButton
import com.vallezo.app.ui.workout.fmtVolume
import com.vallezo.app.ui.workout.relativeDay
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ---------- community home ----------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityScreen(app: OnyxApp) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val account = app.account.state.collectAsState()
    val pendingCode by app.pendingTeamCode.collectAsState()
    // null: the join dialog is closed; "" opens it empty, a link's code opens it filled in.
    val joinCode = remember { mutableStateOf<String?>(null) }
    val createDialogOpen = remember { mutableStateOf(false) }
    val mineTeams = remember { mutableStateOf<List<TeamSummary>?>(null) }
    val publicTeams = remember { mutableStateOf<List<TeamSummary>?>(null) }
    val selectedTeam = remember { mutableStateOf<TeamSummary?>(null) }
    val refreshKey = remember { mutableIntStateOf(0) }
    var refreshing by remember { mutableStateOf(false) }
    val city = account.value.profile?.city

    // A join link's code is taken once: it opens the join dialog and the app-wide value is cleared.
    LaunchedEffect(pendingCode) {
        val code = pendingCode ?: return@LaunchedEffect
        joinCode.value = code
        app.pendingTeamCode.value = null
    }

    // Both lists reload on sign-in, a change of city and every bump of refreshKey. What loaded
    // stays when a reload fails; a toast appears only when there is nothing to show.
    LaunchedEffect(account.value.signedIn, city, refreshKey.intValue) {
        if (!account.value.signedIn) return@LaunchedEffect
        try { mineTeams.value = app.community.myTeams() }
        catch (e: Throwable) { if (mineTeams.value == null) Toast.makeText(context, errorText(e), Toast.LENGTH_SHORT).show() }
        try { publicTeams.value = app.community.publicTeams(city) }
        catch (e: Throwable) { if (publicTeams.value == null) Toast.makeText(context, errorText(e), Toast.LENGTH_SHORT).show() }
        refreshing = false
    }

    val open = selectedTeam.value
    if (open != null) {
        // Coming back from a team reloads the lists, since it may have been joined, left or deleted.
        TeamScreen(app, open) { selectedTeam.value = null; refreshKey.intValue++ }
    } else if (!account.value.signedIn) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("NORTHFIELD COMMUNITY", style = kicker)
            OnyxCard(highlight = true) { SignInContent(app, context, account) }
        }
    } else {
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = { refreshing = true; refreshKey.intValue++ },
            modifier = Modifier.fillMaxSize(),
        ) {
            CommunityScreenPullToRefreshContent(
                joinCode, createDialogOpen, mineTeams, selectedTeam, publicTeams, account, scope, app, context, refreshKey,
            )
        }
    }

    joinCode.value?.let { code ->
        JoinTeamDialog(app, code, onDismiss = { clearJoinCode(joinCode) }) { team ->
            onTeamSelected(joinCode, refreshKey, selectedTeam, team)
        }
    }
    if (createDialogOpen.value) {
        CreateTeamDialog(defaultCity = city.orEmpty(), onDismiss = { createDialogOpen.value = false }) { name, teamCity, type ->
            submitCommunityInput(scope, app, createDialogOpen, refreshKey, selectedTeam, context, name, teamCity, type)
        }
    }
}

private fun clearJoinCode(joinCode: MutableState<String?>) {
    joinCode.value = null
}

/** A team joined through the dialog: the dialog closes, the lists reload and the team opens. */
private fun onTeamSelected(
    joinCode: MutableState<String?>,
    refreshKey: MutableIntState,
    selectedTeam: MutableState<TeamSummary?>,
    team: TeamSummary,
) {
    joinCode.value = null
    refreshKey.intValue++
    selectedTeam.value = team
}

/** The create dialog's submit: createCommunityTeam closes the dialog through createDialogOpen. */
private fun submitCommunityInput(
    scope: CoroutineScope,
    app: OnyxApp,
    createDialogOpen: MutableState<Boolean>,
    refreshKey: MutableIntState,
    selectedTeam: MutableState<TeamSummary?>,
    context: Context,
    name: String,
    city: String,
    type: String,
) {
    scope.launch { createCommunityTeam(app, name, city, type, createDialogOpen, refreshKey, selectedTeam, context) }
}

/** A grey placeholder card of the given height, shown while a list loads. */
@Composable
internal fun SkeletonCard(height: Dp) {
    Box(Modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(18.dp)).background(Onyx.card))
}

/** One of my teams: its tile, name and "sport · city · members"; tapping it opens the team. */
@Composable
internal fun TeamRow(team: TeamSummary, onClick: () -> Unit) {
    OnyxCard(Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TeamTile(team)
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(team.name, style = body.copy(fontWeight = FontWeight.Bold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(teamLine(team, withSport = true), style = muted)
            }
            ChevronRight()
        }
    }
}

/** A public community on the home pager, wrapping TeamCardContent (open or join). */
@Composable
internal fun CommunityTeamCard(
    team: TeamSummary,
    scope: CoroutineScope,
    app: OnyxApp,
    context: Context,
    selected: MutableState<TeamSummary?>,
    refreshKey: MutableIntState,
) {
    TeamCardContent(scope, app, context, selected, refreshKey)(team)
}

/** A public community's card: cover with sport badge, name, city and members, and a Join button. */
@Composable
internal fun CommunityCard(summary: TeamSummary, onOpen: () -> Unit, onJoin: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Onyx.card)
            .border(1.dp, Onyx.line, RoundedCornerShape(18.dp)).clickable(onClick = onOpen),
    ) {
        Box(Modifier.fillMaxWidth().height(110.dp)) {
            TeamCover(summary, Modifier.fillMaxSize())
            Text(
                sportLabel(summary).uppercase(),
                Modifier.align(Alignment.TopEnd).padding(10.dp).clip(CircleShape).background(Color(0xD90B0B0B))
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                style = kicker.copy(color = accent(summary), fontSize = 10.sp),
            )
        }
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (summary.verified) VerifiedSeal(true, accent(summary))
            Text(summary.name, style = h2, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(teamLine(summary, withSport = false), style = muted)
            summary.description?.let { Text(it, style = body, maxLines = 2, overflow = TextOverflow.Ellipsis) }
            WideButton("Join", containerColor = accent(summary), height = 40.dp, onClick = onJoin)
        }
    }
}

/** The team's sport colour. */
internal fun accent(team: TeamSummary): Color = ActivityStyle.color(team.sport)

/** The team's sport as the create dialog names it. */
internal fun sportLabel(team: TeamSummary): String = when (team.sport) {
    "running" -> "Running"
    "padel" -> "Padel"
    "cycling" -> "Cycling"
    else -> "Gym"
}

/** "Gym · Karachi · 3 members"; a missing city is left out. */
private fun teamLine(team: TeamSummary, withSport: Boolean): String =
    listOfNotNull(
        if (withSport) sportLabel(team) else null, team.city,
        "${team.memberCount} member${if (team.memberCount == 1) "" else "s"}",
    ).joinToString(" · ")

/** The team's initial on its sport's dim colour. */
@Composable
private fun TeamTile(team: TeamSummary) {
    Box(
        Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(ActivityStyle.dim(team.sport)),
        contentAlignment = Alignment.Center,
    ) {
        Text(team.name.take(1).uppercase(), style = h2.copy(color = accent(team)))
    }
}

/** The team's photo, or its initial on a gradient of its sport colour while none loads. */
@Composable
internal fun TeamCover(team: TeamSummary, modifier: Modifier = Modifier) {
    val fallback: @Composable () -> Unit = {
        Box(
            modifier.background(Brush.linearGradient(listOf(accent(team).copy(alpha = 0.55f), Onyx.card2))),
            contentAlignment = Alignment.Center,
        ) {
            Text(team.name.take(1).uppercase(), style = title.copy(color = Color.White.copy(alpha = 0.35f), fontSize = 64.sp))
        }
    }
    if (team.photoUrl == null) {
        fallback()
    } else {
        SubcomposeAsyncImage(
            model = team.photoUrl,
            contentDescription = team.name,
            modifier = modifier,
            contentScale = ContentScale.Crop,
            loading = { fallback() },
            error = { fallback() },
        )
    }
}

/** The "VERIFIED" seal: filled when on, outlined otherwise. */
@Composable
internal fun VerifiedSeal(on: Boolean, color: Color) {
    Text(
        "✓ VERIFIED",
        Modifier.clip(CircleShape).background(if (on) color.copy(alpha = 0.2f) else Color.Transparent)
            .border(1.dp, color, CircleShape).padding(horizontal = 8.dp, vertical = 3.dp),
        style = kicker.copy(color = color, fontSize = 9.sp),
    )
}

/** A private team's header card body: tile, name and "sport · city · members". */
@Composable
internal fun TeamHeader(team: TeamSummary) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TeamTile(team)
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(team.name, style = title.copy(fontSize = 22.sp))
            Text(teamLine(team, withSport = true), style = muted)
        }
    }
}

/** Map and WhatsApp links of a public community, when it has them. */
@Composable
internal fun ContactButtons(team: TeamSummary) {
    val context = LocalContext.current
    val location = team.locationUrl
    val whatsapp = team.whatsapp
    if (location == null && whatsapp == null) return
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (location != null) {
            ChipButton(containerColor = Onyx.card2, onClick = { openLink(context, location) }) { Text("Location", style = body) }
        }
        if (whatsapp != null) {
            // A number becomes a wa.me link; a full link is opened as it is.
            val url = if (whatsapp.startsWith("http")) whatsapp else "https://wa.me/" + whatsapp.filter { it.isDigit() }
            ChipButton(containerColor = Onyx.card2, onClick = { openLink(context, url) }) { Text("WhatsApp", style = body) }
        }
    }
}

// ---------- join and create ----------

@Composable
private fun JoinTeamDialog(app: OnyxApp, initialCode: String, onDismiss: () -> Unit, onJoined: (TeamSummary) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf(initialCode) }
    val busy = remember { mutableStateOf(false) }
    val found = remember { mutableStateOf<TeamSummary?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { JoinTeamButton(found.value, onJoined, scope, app, code, busy, context, found) },
        dismissButton = { TextButton(onClick = onDismiss, content = CommunityScreenComposables.cancelCopyLinkButton) },
        title = { Text("Join a team", style = h2) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = code.value, onValueChange = { onCodeChange(code, it) },
                    label = CommunityScreenComposables.inviteCodeLabel,
                    singleLine = true,
                )
                found.value?.let { team ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        TeamTile(team)
                        Column(Modifier.padding(start = 12.dp)) {
                            Text(team.name, style = body.copy(fontWeight = FontWeight.Bold))
                            Text(teamLine(team, withSport = true), style = muted)
                        }
                    }
                }
            }
        },
    )
}

/** Codes are six letters or digits, upper-cased as the join links carry them. */
private fun onCodeChange(code: MutableState<String>, value: String) {
    code.value = value.uppercase().filter { it.isLetterOrDigit() }.take(6)
}

/** Looks the code up; an unknown code leaves found empty and says so. */
internal fun look(
    scope: CoroutineScope,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    app: OnyxApp,
    context: Context,
    found: MutableState<TeamSummary?>,
) {
    scope.launch {
        busy.value = true
        runCatching { app.community.teamByCode(code.value) }
            .onSuccess {
                found.value = it
                if (it == null) Toast.makeText(context, "No team with that code.", Toast.LENGTH_LONG).show()
            }
            .onFailure { Toast.makeText(context, errorText(it), Toast.LENGTH_LONG).show() }
        busy.value = false
    }
}

@Composable
private fun CreateTeamDialog(defaultCity: String, onDismiss: () -> Unit, onCreate: (String, String, String) -> Unit) {
    val name = remember { mutableStateOf("") }
    val type = remember { mutableStateOf("strength") }
    val busy = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { CreateTeamButton(onCreate, defaultCity, name, busy, type) },
        dismissButton = { TextButton(onClick = onDismiss, content = CommunityScreenComposables.cancelInviteButton) },
        title = CommunityScreenComposables.createTeamTitle,
        text = { CreateTeamDialogFields(name, type) },
    )
}

/** The server's message, or a connection or session message for those failures. */
internal fun errorText(e: Throwable): String = when {
    e is UnknownHostException || e is SocketTimeoutException -> "No internet connection. Try again."
    e is SupabaseException && e.status == 401 -> "Your session expired. Sign in again."
    else -> e.message ?: "Something went wrong. Try again."
}

// ---------- team screen ----------

@Composable
private fun TeamScreen(app: OnyxApp, summary: TeamSummary, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val me = app.community.myId
    val team = remember(summary.id) { mutableStateOf(summary) }
    val reload = remember { mutableIntStateOf(0) }
    val showQr = remember { mutableStateOf(false) }
    val tab = remember { mutableIntStateOf(0) }
    val rank = remember { mutableIntStateOf(0) }
    val metric = remember { mutableIntStateOf(0) }
    val active = remember { mutableStateOf<List<ActiveRow>?>(null) }
    val feed = remember { mutableStateOf<List<FeedItem>?>(null) }
    val members = remember { mutableStateOf<List<Member>?>(null) }
    val memberAction = remember { mutableStateOf<Member?>(null) }
    val confirm = remember { mutableStateOf<String?>(null) }

    // The team, its members and (private teams only) its feed reload on every bump of reload.
    // A failed read shows an empty list rather than a skeleton forever.
    LaunchedEffect(summary.id, reload.intValue) {
        runCatching { app.community.teamInfo(summary.id) }.getOrNull()?.let { team.value = it }
        members.value = runCatching { app.community.members(summary.id) }.getOrElse { members.value ?: emptyList() }
        if (!team.value.isPublic) feed.value = runCatching { app.community.feed(summary.id) }.getOrElse { feed.value ?: emptyList() }
    }
    // rank 0, 1, 2: today, this week from Monday, this month from the 1st, each up to today.
    LaunchedEffect(summary.id, reload.intValue, rank.intValue) {
        val today = LocalDate.now()
        val from = when (rank.intValue) {
            0 -> today
            1 -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            else -> today.withDayOfMonth(1)
        }
        active.value = runCatching { app.community.activeBoard(summary.id, from, today) }.getOrElse { active.value ?: emptyList() }
    }

    Box(Modifier.fillMaxSize()) {
        TeamScreenContent(onBack, scope, app, context, me, team, reload, showQr, tab, rank, metric, active, feed, members, memberAction, confirm)
    }

    if (showQr.value) QrDialog(team.value) { showQr.value = false }
    confirm.value?.let { what -> ConfirmTeamActionDialog(scope, what, app, confirm, team, onBack, context) }
    memberAction.value?.let { member ->
        AlertDialog(
            onDismissRequest = { memberAction.value = null },
            confirmButton = { TeamMemberActions(scope, app, member, memberAction, team, reload) },
            dismissButton = { MemberActionCancelButton(memberAction) },
            title = { Text(member.name, style = h2) },
            text = CommunityScreenComposables.removeBanDescription,
        )
    }
}

/**
 * The team's board for the window chosen by rank, ranked by metric: 0 Active, 1 PRs (minutes for
 * cardio teams), 2 intensity, 3 steps. A member with no value for the metric ranks last.
 */
@Composable
internal fun ActiveBoard(rows: List<ActiveRow>?, me: String?, rank: Int, metric: Int, team: TeamSummary) {
    if (rows == null) {
        repeat(3) { SkeletonCard(height = 56.dp) }
        return
    }
    fun value(r: ActiveRow): Double? = when (metric) {
        0 -> r.active
        1 -> (if (team.isCardio) r.minutes else r.prs).toDouble()
        2 -> r.intensity?.toDouble()
        else -> r.steps?.toDouble()
    }
    fun shown(v: Double?): String = when {
        v == null -> "–"
        metric == 1 && team.isCardio -> "${v.toInt()} min"
        metric == 2 -> "${v.toInt()}%"
        metric == 3 -> "%,d".format(v.toInt())
        else -> v.toInt().toString()
    }
    if (rows.isEmpty()) {
        OnyxCard { Text("No members on the board yet.", style = muted) }
        return
    }
    OnyxCard {
        rows.sortedByDescending { value(it) ?: -1.0 }.forEachIndexed { i, r ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(if (r.userId == me) Onyx.card2 else Color.Transparent).padding(vertical = 6.dp, horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("${i + 1}", Modifier.width(26.dp), style = body.copy(color = if (i == 0) accent(team) else Onyx.mute, fontWeight = FontWeight.Bold))
                MemberAvatar(r.name, r.avatarUrl, 32.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(if (r.userId == me) "${r.name} (you)" else r.name, style = body.copy(fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // Over a week or a month, the days with a score are shown too.
                    if (rank > 0) Text("${r.days} active day${if (r.days == 1) "" else "s"}", style = muted)
                }
                Text(shown(value(r)), style = body.copy(fontWeight = FontWeight.Bold))
            }
        }
    }
}

/** The team's recent workouts and cardio sessions, newest first; tapping one shows its exercises. */
@Composable
internal fun Feed(list: List<FeedItem>?) {
    val expanded = remember { mutableStateOf<String?>(null) }
    when {
        list == null -> repeat(2) { SkeletonCard(height = 96.dp) }
        list.isEmpty() -> OnyxCard(content = CommunityScreenComposables.noWorkoutsCard)
        else -> list.forEach { item ->
            OnyxCard(Modifier.clickable { onFeedItemClick(item, expanded) }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    MemberAvatar(item.name, item.avatarUrl, 36.dp)
                    Column(Modifier.weight(1f).padding(start = 10.dp)) {
                        Text(item.name, style = body.copy(fontWeight = FontWeight.Bold))
                        Text(relativeDay(item.startedAt.toEpochMilli()), style = muted)
                    }
                    if (item.prs > 0) PrBadge("${item.prs} PR")
                }
                Text(item.workout, style = h2, modifier = Modifier.padding(top = 8.dp))
                Text(
                    listOfNotNull(
                        "${item.durationS / 60} min",
                        if (item.kind == "strength") fmtVolume(item.volumeKg) else null,
                        item.intensityPct?.let { "$it% intensity" },
                        item.kcal?.let { "$it kcal" },
                        item.steps?.let { "%,d steps".format(it) },
                    ).joinToString(" · "),
                    style = muted,
                )
                if (expanded.value == item.id) item.detail?.forEach { (exercise, sets) ->
                    Text(exercise, style = body.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.padding(top = 8.dp))
                    sets.forEach { set ->
                        Row {
                            Text(set.label, Modifier.width(28.dp), style = muted)
                            Text(set.value, Modifier.weight(1f), style = body)
                            if (set.prs.isNotEmpty()) Text(set.prs, style = muted.copy(color = Onyx.green))
                        }
                    }
                }
            }
        }
    }
}

private fun onFeedItemClick(item: FeedItem, expanded: MutableState<String?>) {
    expanded.value = if (expanded.value == item.id) null else item.id
}

/**
 * The roster. Managers may act on any member but themselves and the owner; only those rows are
 * tappable.
 */
@Composable
internal fun Members(list: List<Member>?, me: String?, canManage: Boolean, onMember: (Member) -> Unit) {
    if (list == null) {
        repeat(3) { SkeletonCard(height = 56.dp) }
        return
    }
    OnyxCard {
        list.forEach { m ->
            val actionable = canManage && m.userId != me && m.role != "owner"
            Row(
                Modifier.fillMaxWidth().clickable(enabled = actionable) { onMemberClick(onMember, m) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MemberAvatar(m.name, m.avatarUrl, 36.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(if (m.userId == me) "${m.name} (you)" else m.name, style = body.copy(fontWeight = FontWeight.SemiBold))
                    m.city?.let { Text(it, style = muted) }
                }
                if (m.role != "member") Pill(m.role, if (m.role == "owner") Onyx.orange else Onyx.purple)
                if (actionable) ChevronRight(size = 18.dp)
            }
        }
    }
}

private fun onMemberClick(onMember: (Member) -> Unit, member: Member) {
    onMember(member)
}

/** A member's photo, or the initial tile while none loads. */
@Composable
private fun MemberAvatar(name: String, url: String?, size: Dp) {
    if (url == null) {
        LetterTile(name, size)
    } else {
        SubcomposeAsyncImage(
            model = url,
            contentDescription = name,
            modifier = Modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
            loading = { LetterTile(name, size) },
            error = { LetterTile(name, size) },
        )
    }
}

// ---------- invite link and QR ----------

/** The team's join link; MainActivity.handleLink reads the same /j/CODE form. */
private fun teamLink(code: String): String = "https://app-site.example/j/$code"

/** Shares the team's join link through the share sheet. */
internal fun shareTeam(context: Context, team: TeamSummary) {
    val code = team.inviteCode ?: return
    shareLink(context, "Join ${team.name}: ${teamLink(code)}")
}

private fun shareLink(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

private fun openLink(context: Context, url: String) {
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

private fun copyLink(context: Context, link: String) {
    context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("Team link", link))
    Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show()
}

/** A QR image of the text, black on white, size pixels square. */
private fun qrBitmap(text: String, size: Int = 512): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** The team's join link as a QR code to scan, with the code and a Copy link action. */
@Composable
private fun QrDialog(team: TeamSummary, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val code = team.inviteCode ?: return
    val link = teamLink(code)
    val qr = remember(link) { qrBitmap(link).asImageBitmap() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { copyLink(context, link) }, content = CommunityScreenComposables.copyLinkButton) },
        dismissButton = { TextButton(onClick = onDismiss, content = CommunityScreenComposables.closeInviteButton) },
        title = { Text(team.name, style = h2) },
        text = {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Image(qr, "QR code", Modifier.size(220.dp).clip(RoundedCornerShape(12.dp)))
                Text(code, style = bigNum.copy(color = Onyx.text, letterSpacing = 4.sp))
                Text(link, style = muted)
            }
        },
    )
}
