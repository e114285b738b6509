/*
 * Hosts the app's single Compose screen (Root and UpdatePrompt inside OnyxTheme) and ties the
 * shared OnyxApp objects to the activity lifecycle. Join links that arrive at launch or later both
 * go through handleLink, which writes a cleaned team code into the app-wide pendingTeamCode state.
 * onStart marks band live, syncs it and starts an update check, and onStop clears the live flag.
 */
package com.vallezo.app

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.DirectionsBike
import androidx.compose.material.icons.outlined.DirectionsRun
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.SportsTennis
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.vallezo.app.ble.BandService
import com.vallezo.app.data.CardioLog
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.ActivityStyle
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.ChevronRight
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxTheme
import com.vallezo.app.ui.PairScreen
import com.vallezo.app.ui.ScoreMetric
import com.vallezo.app.ui.UpdatePrompt
import com.vallezo.app.ui.body
import com.vallezo.app.ui.kicker
import com.vallezo.app.ui.onboarding.ActivationGate
import com.vallezo.app.ui.onboarding.OnboardingFlow
import com.vallezo.app.ui.onboarding.SignInGate
import com.vallezo.app.ui.title
import kotlinx.coroutines.launch
import com.vallezo.app.ui.HealthScreen
import com.vallezo.app.ui.HomeScreen
import com.vallezo.app.ui.workout.ActiveWorkoutBar
import com.vallezo.app.ui.workout.ActiveWorkoutScreen
import com.vallezo.app.ui.workout.TemplateEditorScreen
import com.vallezo.app.ui.workout.WorkoutHomeScreen
import com.vallezo.app.ui.workout.WorkoutSummaryScreen
import com.vallezo.app.ui.workout.CardioDurationScreen
import com.vallezo.app.ui.workout.CardioWorkoutScreen
import com.vallezo.app.ui.workout.CardioLogScreen
import com.vallezo.app.ui.CommunityScreen
import com.vallezo.app.ui.ClubScreen
import com.vallezo.app.ui.AccountScreen

class MainActivity : ComponentActivity() {

    /** Capture the team code from join links (path /j/CODE) into pendingTeamCode. */
    private fun handleLink(intent: Intent?) {
        // Intents without data, such as a plain launcher start, return here and leave
        // pendingTeamCode unchanged.
        val uri = intent?.data ?: return
        val segs = uri.pathSegments
        if (segs.size >= 2 && segs[0] == "j") {
            // For example, "ab-c12d3" becomes "AB-C12D3", then "ABC12D3" after filtering, then
            // "ABC12D"; longer codes are cut to six characters rather than rejected.
            val code = segs[1].uppercase().filter { it.isLetterOrDigit() }.take(6)
            // Codes that have fewer than six characters after filtering are dropped without
            // notice.
            if (code.length == 6) (application as OnyxApp).pendingTeamCode.value = code
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as OnyxApp
        // A recreated activity keeps the intent it was started with; its link was handled then.
        if (savedInstanceState == null) handleLink(intent)
        setContent {
            OnyxTheme {
                Root(app)
                UpdatePrompt(app)
            }
        }
    }

    /**
     * Links sent to an already running instance are parsed here the same way as at launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    override fun onResume() {
        super.onResume()
        (application as OnyxApp).updater.onResume()
    }

    override fun onStart() {
        super.onStart()
        val app = application as OnyxApp
        app.band.setLive(true)
        app.band.sync()
        // lifecycleScope cancels this check if the activity is destroyed, and every onStart
        // launches a new one.
        lifecycleScope.launch {
            app.updater.check()
        }
    }

    override fun onStop() { (application as OnyxApp).band.setLive(false); super.onStop() }
}

/*
 * Picks the screen the app shows and holds the main tab navigation. Root goes through onboarding,
 * then sign-in, then activation, then band pairing, and only then shows MainTabs, asking for
 * permissions through one shared launcher. The band service starts once the required permissions
 * other than notifications are granted and a band address is stored. MainTabs keeps navigation in
 * local Compose state: the tab index, the strength screen flag, the Health metric and page, and
 * overlay slots for the active workout, the template editor, workout and cardio summaries and the
 * cardio session. These overlays are drawn in a fixed order above the Scaffold.
 * requiredPermissions chooses Bluetooth or location permissions by SDK level.
 */

/** Pairs a tab's text label with its icon. */
private data class Tab(val label: String, val icon: ImageVector)

/** Wraps a nullable Template as an immutable data value. */
private data class TemplateEdit(val template: Template?)

/**
 * Only one gate is composed at a time: the onboarding branch returns early, and the rest is a when
 * over account state and then over whether a band address exists.
 */
@Composable
fun Root(app: OnyxApp) {
    // Notification permission is optional: it never blocks the rest of the app.
    fun hasPermissions(context: Context): Boolean =
        requiredPermissions()
            .filter { it != "android.permission.POST_NOTIFICATIONS" }
            .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    // A null address means no band is paired; it sets the onboarding default, controls starting
    // the band service and shows PairScreen instead of the tabs.
    val settings by app.store.settings.collectAsState()
    val context = LocalContext.current
    // The check runs once when this is first composed; after that, only the launcher callback
    // updates granted.
    var granted by remember { mutableStateOf(hasPermissions(context)) }

    // A denial reported by the dialog falls back to a live check, so a permission that is already
    // held still counts as granted.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { res ->
        granted = res.filterKeys { it != "android.permission.POST_NOTIFICATIONS" }.values.all { it } ||
            hasPermissions(context)
    }

    val onboardingPrefs = remember { app.getSharedPreferences("onboarding", Context.MODE_PRIVATE) }
    // When the "done" key is missing, the default is true only if a band address is already
    // stored, so an install that is already paired skips onboarding.
    var onboarded by remember { mutableStateOf(onboardingPrefs.getBoolean("done", settings.address != null)) }
    // Replay clears the flag and re-runs the flow.
    val replay by app.replayOnboarding.collectAsState()
    // The effect is keyed on the replay counter, so each increment runs it again; the starting
    // value of 0 does nothing. The flag is written first so a restart also replays onboarding.
    LaunchedEffect(replay) {
        if (replay > 0) {
            onboardingPrefs.edit().putBoolean("done", false).apply()
            onboarded = false
        }
    }

    // Runs each time onboarded becomes true, both at first composition and after the flow
    // completes, and asks again for any missing permissions.
    LaunchedEffect(onboarded) { if (onboarded) launcher.launch(requiredPermissions()) }

    // The band service starts once permissions are granted and a band is paired.
    LaunchedEffect(granted, settings.address) { if (granted && settings.address != null) BandService.start(app) }

    // OnboardingFlow gets the current grant state, a callback that launches the permission
    // request, and a completion callback that saves the flag before flipping local state.
    if (!onboarded) {
        OnboardingFlow(
            app,
            granted,
            { launcher.launch(requiredPermissions()) },
            {
                onboardingPrefs.edit().putBoolean("done", true).apply()
                onboarded = true
            },
        )
        // The early return keeps the account gates and tabs out of composition while onboarding is
        // shown.
        return
    }

    val account by app.account.state.collectAsState()
    when {
        // Account gate: sign-in is mandatory.
        !account.signedIn -> SignInGate(app)
        // Activation gate: signed in but not activated.
        account.activated == false -> ActivationGate(app)
        else -> Box(Modifier.fillMaxSize().background(Onyx.black)) {
            // PairScreen gets the same permission request so pairing can ask again after a denial.
            if (settings.address == null) PairScreen(app.band, granted) { launcher.launch(requiredPermissions()) }
            else MainTabs(app)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MainTabs(app: OnyxApp) {
    // Tab index 0 is Home, 1 Health, 2 Community, 3 Club and 4 Account, matching the tabs list.
    // The rememberSaveable values survive configuration changes, but startSheet, editing, the
    // summaries and cardioType use remember and reset.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // The selected Health metric is held here, so it stays set across tab switches until a
    // navigation action clears it.
    var metric by rememberSaveable { mutableStateOf<ScoreMetric?>(null) }
    var healthPage by rememberSaveable { mutableStateOf(0) }
    var startSheet by remember { mutableStateOf(false) }
    // When true, WorkoutHomeScreen replaces the tab content and the add button is hidden.
    var strength by rememberSaveable { mutableStateOf(false) }
    // With an active workout, false means the overlay is minimized and the in-progress bar
    // shows instead.
    var workoutOpen by rememberSaveable { mutableStateOf(false) }
    // The template being edited; its editor is drawn above the workout overlay and is closed by
    // setting it back to null.
    var editing by remember { mutableStateOf<TemplateEdit?>(null) }
    var workoutSummary by remember { mutableStateOf<Workout?>(null) }
    // Summary opened from history: closing it does not drop into the strength screen
    var summaryFromHistory by remember { mutableStateOf(false) }
    var cardioType by remember { mutableStateOf<String?>(null) }
    var cardioOpen by rememberSaveable { mutableStateOf(false) }
    var cardioSummary by remember { mutableStateOf<CardioLog?>(null) }
    val activeWorkout by app.workouts.active.collectAsState()
    val cardioActive by app.cardio.active.collectAsState()
    val cardioHistory by app.cardio.history.collectAsState()
    val pendingTeam by app.pendingTeamCode.collectAsState()

    // A pending team deep link must reach Community even from another tab
    LaunchedEffect(pendingTeam) {
        if (pendingTeam != null) {
            tab = 2
            strength = false
            metric = null
        }
    }
    // Once the open cardio session has ended, show the newest log as its summary.
    LaunchedEffect(cardioActive?.id, cardioOpen) {
        if (cardioOpen && cardioActive == null) cardioSummary = cardioHistory.lastOrNull()
    }

    val tabs = listOf(
        Tab("Home", Icons.Outlined.Home),
        Tab("Health", Icons.Outlined.Favorite),
        Tab("Community", Icons.Outlined.Groups),
        Tab("Club", Icons.Outlined.LocalOffer),
        Tab("Account", Icons.Outlined.Person),
    )

    // Compose gives back presses to the enabled handler composed last, so the strength handler
    // below wins when both are enabled. For example, on Health with a metric open, one back press
    // clears the metric and a second goes to Home.
    BackHandler(enabled = metric != null || tab != 0) {
        if (metric != null) metric = null else tab = 0
    }
    BackHandler(enabled = strength) { strength = false }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                // Stacks the active workout bar, the cardio strip and the navigation bar, from top
                // to bottom. A bar shows only while its activity exists and its full screen is
                // closed: the workout bar needs activeWorkout to be non-null and workoutOpen to be
                // false, the cardio strip needs cardioActive to be non-null and cardioOpen to be
                // false. Both bars share one transition pair.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // With no enter animation, a bar appears at once. On exit, the fade lasts 160 ms
                    // against 240 ms for the shrink and slide, so the bar turns invisible before it
                    // finishes collapsing.
                    val enter = EnterTransition.None
                    // Bars collapse downwards while sliding out by their full height and fading:
                    // targetOffsetY returns its argument unchanged, which is the bar's full height.
                    val exit = shrinkVertically(animationSpec = tween(240), shrinkTowards = Alignment.Bottom) +
                        slideOutVertically(animationSpec = tween(240), targetOffsetY = { it }) +
                        fadeOut(animationSpec = tween(160))
                    AnimatedVisibility(
                        visible = activeWorkout != null && !workoutOpen,
                        enter = enter,
                        exit = exit
                    ) {
                        // A tap on the bar sets workoutOpen to true, which hides this bar.
                        ActiveWorkoutBar(app) { workoutOpen = true }
                    }
                    // Keeps the last session so the bar can still render while it animates out.
                    var lastCardio by remember { mutableStateOf(cardioActive) }
                    // The copy is only overwritten with non-null values, during composition. When
                    // cardioActive turns null, lastCardio still holds the finished session while the
                    // exit animation runs.
                    if (cardioActive != null) {
                        lastCardio = cardioActive
                    }
                    AnimatedVisibility(
                        visible = cardioActive != null && !cardioOpen,
                        enter = enter,
                        exit = exit
                    ) {
                        // A full-width tappable strip for the session in lastCardio, tinted with the
                        // activity's dim color; a tap sets cardioOpen to true. Nothing is drawn while
                        // lastCardio is null.
                        lastCardio?.let {
                            val dim = ActivityStyle.dim(it.activity)
                            // clickable is chained after fillMaxWidth, so the whole width of the
                            // strip responds to taps, not just the text.
                            Surface(
                                modifier = Modifier.fillMaxWidth().clickable { cardioOpen = true },
                                color = dim
                            ) {
                                // A one-line status in the activity's color at medium weight: the
                                // activity name, the minutes left and, when present, the latest heart
                                // rate, joined with middle dots.
                                // Divides remaining() by 60000, which treats it as milliseconds, to
                                // get the figure shown before min left.
                                val left = it.remaining() / 60000L
                                val latestHr = it.latestHr
                                // With no reading the suffix is empty and the text ends at min left.
                                // Otherwise toInt drops any fraction from the reading before bpm.
                                val hr = if (latestHr == null) {
                                    ""
                                } else {
                                    " \u00b7 ${latestHr.toInt()} bpm"
                                }
                                Text(
                                    text = it.activity + " \u00b7 " + left + " min left" + hr,
                                    modifier = Modifier.padding(14.dp),
                                    style = body.copy(
                                        color = ActivityStyle.color(it.activity),
                                        fontWeight = FontWeight.Medium
                                    )
                                )
                            }
                        }
                    }
                    // One item per tab, orange when selected and muted otherwise. An item counts as
                    // selected only while strength is false, so no item is highlighted while the
                    // strength screen is open. Picking any tab also closes the strength screen and
                    // the metric, so the chosen tab opens at its top level.
                    NavigationBar(containerColor = Onyx.card) {
                        tabs.forEachIndexed { index, it ->
                            NavigationBarItem(
                                selected = tab == index && !strength,
                                onClick = {
                                    tab = index
                                    strength = false
                                    metric = null
                                },
                                // The label doubles as the icon's content description.
                                icon = { Icon(it.icon, it.label) },
                                // A single unwrapped line in the small label style shrunk to 10 sp:
                                // long names are cut off rather than making the bar taller.
                                label = {
                                    Text(
                                        text = it.label,
                                        softWrap = false,
                                        maxLines = 1,
                                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                                    )
                                },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = Onyx.orange,
                                    selectedTextColor = Onyx.orange,
                                    indicatorColor = Onyx.orangeDim,
                                    unselectedIconColor = Onyx.mute,
                                    unselectedTextColor = Onyx.mute
                                )
                            )
                        }
                    }
                }
            },
            floatingActionButton = {
                if (!strength) {
                    // Opens the sheet for starting an activity.
                    FloatingActionButton(onClick = { startSheet = true }, containerColor = Onyx.orange) {
                        Icon(Icons.Filled.Add, null, tint = Onyx.black)
                    }
                }
            },
            containerColor = Onyx.black,
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The strength flag takes priority over the selected tab.
                if (strength) {
                    WorkoutHomeScreen(app, onBack = { strength = false }, onOpenActive = { workoutOpen = true }, onEditTemplate = { editing = TemplateEdit(it) })
                } else when (tab) {
                    // The page and metric are hoisted here so they survive leaving and returning
                    // to Health.
                    1 -> HealthScreen(app, metric, onMetric = { metric = it }, page = healthPage, onPage = { healthPage = it })
                    2 -> CommunityScreen(app)
                    3 -> ClubScreen(app)
                    4 -> AccountScreen(app, onBack = { tab = 0 })
                    else -> HomeScreen(app, onOpenCardio = { cardioSummary = it }, onOpenWorkout = { workoutSummary = it; summaryFromHistory = true })
                }
            }
        }

        // Ending the workout makes activeWorkout null and removes the overlay at once. Minimizing
        // keeps it non-null and slides the overlay down by its full height over 280 ms.
        AnimatedVisibility(
            visible = workoutOpen && activeWorkout != null,
            enter = EnterTransition.None,
            exit = if (activeWorkout == null) ExitTransition.None else slideOutVertically(tween(280)) { it },
        ) {
            // onFinished hands the finished workout to the summary slot, which is composed later
            // in this Box and so draws on top.
            ActiveWorkoutScreen(
                app,
                onMinimize = { workoutOpen = false },
                onFinished = {
                    workoutSummary = it
                    workoutOpen = false
                },
                onCancelled = { workoutOpen = false },
            )
        }

        editing?.let { edit ->
            TemplateEditorScreen(app, edit.template) { editing = null }
        }

        // Back closes the summary without opening the strength screen, unlike the close button
        // below.
        workoutSummary?.let { workout ->
            BackHandler {
                workoutSummary = null
                summaryFromHistory = false
            }
            Box(Modifier.fillMaxSize().systemBarsPadding()) {
                WorkoutSummaryScreen(
                    app.workouts,
                    app.workoutHr,
                    workout,
                    app.account.state.value.signedIn,
                    { app.account.localAvatar() },
                    {
                        // After finishing a workout live, closing the summary goes to the strength
                        // screen; a summary opened from history returns to where it was. The flag
                        // is reset for the next summary either way.
                        workoutSummary = null
                        if (!summaryFromHistory) strength = true
                        summaryFromHistory = false
                    },
                )
            }
        }
    }

    if (startSheet) {
        ModalBottomSheet(
            onDismissRequest = { startSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Onyx.card2,
        ) {
            // Content of the "log an activity" bottom sheet: one tile per kind of training. The
            // subtitles read activeWorkout and cardioActive while composing, so the tiles recompose
            // when those states change. Every tap first closes the sheet, then sets either the
            // strength flag, cardioOpen or the cardio picker (cardioType). Each cardio tile and its
            // handler test the session's activity against the same literal, so the two strings
            // must stay equal.
            // The two padding calls add up to 20.dp on each side and 30.dp below, and each tile sits
            // 12.dp from the next.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text("LOG AN ACTIVITY", style = kicker)
                Text("What are you training?", style = title.copy(fontSize = 20.sp))

                // The strength subtitle checks only whether a workout is active.
                ActivityTile(
                    Icons.Outlined.FitnessCenter,
                    "Strength Training",
                    if (activeWorkout != null) "Workout in progress \u00b7 templates, history and resume"
                    else "Log sets, reps and weight. Track PRs.",
                    true,
                ) {
                    // The sheet is always closed first, whichever branch runs after.
                    startSheet = false
                    strength = true
                    // Strength handling sets metric back to null, but the cardio handlers leave it
                    // as it is.
                    metric = null
                }

                // The running subtitle says "in progress" only when the active session's activity
                // is exactly "Running"; a session of another kind, or none, shows the default text.
                ActivityTile(
                    Icons.Outlined.DirectionsRun,
                    "Running",
                    if (cardioActive?.activity == "Running") "Workout in progress \u00b7 tap to resume"
                    else "Timed session. Your band tracks heart rate the whole way.",
                    true,
                    ActivityStyle.Running,
                ) {
                    // Each cardio tile resumes its running session, or else picks that activity
                    // for a new one. The sheet closes on every tap, including taps that resume a
                    // session.
                    startSheet = false
                    // This handler reads cardioActive again at tap time instead of reusing the
                    // value read during composition. With a Padel session active, tapping Running
                    // fails this test, so the picker gets "Running" and cardioOpen is left
                    // unchanged; with no session, the safe call yields null and the picker branch
                    // also runs.
                    if (app.cardio.active.value?.activity == "Running") {
                        cardioOpen = true
                    } else {
                        // This branch never sets cardioOpen, so a new session is started through
                        // the picker state alone.
                        cardioType = "Running"
                    }
                }

                // Padel and Cycling follow the same resume-or-pick steps as Running, with only the
                // literal changed.
                ActivityTile(
                    Icons.Outlined.SportsTennis,
                    "Padel",
                    if (cardioActive?.activity == "Padel") "Workout in progress \u00b7 tap to resume"
                    else "Timed session. Your band tracks heart rate the whole way.",
                    true,
                    ActivityStyle.Padel,
                ) {
                    startSheet = false
                    if (app.cardio.active.value?.activity == "Padel") {
                        cardioOpen = true
                    } else {
                        cardioType = "Padel"
                    }
                }

                ActivityTile(
                    Icons.Outlined.DirectionsBike,
                    "Cycling",
                    if (cardioActive?.activity == "Cycling") "Workout in progress \u00b7 tap to resume"
                    else "Timed session. Your band tracks heart rate the whole way.",
                    true,
                    ActivityStyle.Cycling,
                ) {
                    startSheet = false
                    if (app.cardio.active.value?.activity == "Cycling") {
                        cardioOpen = true
                    } else {
                        cardioType = "Cycling"
                    }
                }
            }
        }
    }

    // Cancel only clears the type. Confirm starts the session with the chosen minutes and opens
    // the session view at once.
    cardioType?.let { type ->
        CardioDurationScreen(type, { cardioType = null }) { minutes ->
            app.cardio.start(type, minutes)
            cardioType = null
            cardioOpen = true
        }
    }

    // Keeps the last live session on screen while the cardio view slides out
    var shownCardio by remember { mutableStateOf(cardioActive) }
    // This is assigned during composition whenever a live session exists, so it always holds the
    // latest non-null session.
    if (cardioActive != null) shownCardio = cardioActive

    // Same visibility and exit rule as the workout overlay: instant when the session ends, a 280
    // ms slide when minimized.
    AnimatedVisibility(
        visible = cardioOpen && cardioActive != null,
        enter = EnterTransition.None,
        exit = if (cardioActive == null) ExitTransition.None else slideOutVertically(tween(280)) { it },
    ) {
        // Uses shownCardio instead of cardioActive so the content still has a session to show
        // while the exit animation runs. Closing clears cardioOpen; finishing stores the log in
        // cardioSummary first and then clears cardioOpen.
        shownCardio?.let { session ->
            CardioWorkoutScreen(app, session, { cardioOpen = false }) { log ->
                cardioSummary = log
                cardioOpen = false
            }
        }
    }

    cardioSummary?.let { log ->
        BackHandler { cardioSummary = null }
        // Clearing cardioOpen as well resets the session view, so the next session starts
        // minimized until opened.
        CardioLogScreen(app, log) {
            cardioSummary = null
            cardioOpen = false
        }
    }
}

/**
 * A disabled tile is greyed, ignores clicks and has no chevron; the accent defaults to orange.
 */
@Composable
private fun ActivityTile(
    icon: ImageVector,
    title: String,
    subtitle: String,
    enabled: Boolean,
    accent: Color = Onyx.orange,
    onClick: () -> Unit,
) {
    // The background and border use the same shape so their rounded corners line up.
    val shape = RoundedCornerShape(16.dp)
    Row(
        Modifier.fillMaxWidth()
            .background(if (enabled) accent.copy(alpha = 0.1f) else Onyx.card, shape)
            .border(1.dp, if (enabled) accent else Onyx.line, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon circle is filled with the accent colour and shows a black icon when enabled;
        // when disabled, it uses a card colour with a muted icon.
        Box(
            Modifier.size(44.dp).background(if (enabled) accent else Onyx.card2, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = if (enabled) Onyx.black else Onyx.mute)
        }
        // weight(1f) gives the text column the space left over, which pushes the chevron to the
        // end of the row.
        Column(Modifier.weight(1f).padding(start = 14.dp)) {
            Text(
                title,
                style = Body.copy(
                    color = if (enabled) Onyx.text else Onyx.mute,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Text(subtitle, style = Muted)
        }
        if (enabled) ChevronRight(accent, 26.dp)
    }
}

/**
 * On API 31 and up, Bluetooth scan and connect are runtime permissions; below that, Bluetooth
 * scanning needs fine location. For example, SDK 33 gives three entries (scan, connect,
 * notifications) and SDK 30 gives only fine location.
 */
private fun requiredPermissions(): Array<String> = buildList {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= Build.VERSION_CODES.S) {
        add("android.permission.BLUETOOTH_SCAN")
        add("android.permission.BLUETOOTH_CONNECT")
    } else {
        add("android.permission.ACCESS_FINE_LOCATION")
    }
    // Notifications need a runtime permission only from API 33. Root ignores this permission when
    // deciding whether access is granted.
    if (sdk >= Build.VERSION_CODES.TIRAMISU) add("android.permission.POST_NOTIFICATIONS")
}.toTypedArray()
