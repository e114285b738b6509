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
package com.vallezo.app

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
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
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FitnessCenter
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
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
import com.vallezo.app.ble.BandService
import com.vallezo.app.data.CardioLog
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.ChevronRight
import com.vallezo.app.ui.HealthScreen
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.PairScreen
import com.vallezo.app.ui.ScoreMetric
import com.vallezo.app.ui.onboarding.ActivationGate
import com.vallezo.app.ui.onboarding.OnboardingFlow
import com.vallezo.app.ui.onboarding.SignInGate
import com.vallezo.app.ui.workout.ActiveWorkoutScreen
import com.vallezo.app.ui.workout.CardioDurationScreen
import com.vallezo.app.ui.workout.CardioSessionScreen
import com.vallezo.app.ui.workout.CardioSummaryScreen
import com.vallezo.app.ui.workout.StrengthScreen
import com.vallezo.app.ui.workout.TemplateEditorScreen
import com.vallezo.app.ui.workout.WorkoutSummaryScreen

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
        else -> Box(Modifier.fillMaxSize().background(Onyx.Black)) {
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
    // When true, StrengthScreen replaces the tab content and the add button is hidden.
    var strength by rememberSaveable { mutableStateOf(false) }
    // With an active workout, false means the overlay is minimized and the in-progress banner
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
        if (cardioOpen && cardioActive == null) cardioSummary = cardioHistory.firstOrNull()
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
                Column {
                    // The banner shows only while a workout exists but its overlay is minimized;
                    // tapping it opens the overlay again.
                    if (activeWorkout != null && !workoutOpen) {
                        Text(
                            "Workout in progress",
                            style = Body,
                            modifier = Modifier.fillMaxWidth().background(Onyx.Card)
                                .clickable { workoutOpen = true }.padding(16.dp),
                        )
                    }
                    if (cardioActive != null && !cardioOpen) {
                        Text(
                            "Cardio in progress",
                            style = Body,
                            modifier = Modifier.fillMaxWidth().background(Onyx.Card)
                                .clickable { cardioOpen = true }.padding(16.dp),
                        )
                    }
                    // Picking any tab also closes the strength screen and the metric, so the
                    // chosen tab opens at its top level.
                    NavigationBar(containerColor = Onyx.Black) {
                        tabs.forEachIndexed { i, item ->
                            NavigationBarItem(
                                selected = tab == i,
                                onClick = {
                                    tab = i
                                    strength = false
                                    metric = null
                                },
                                icon = { Icon(item.icon, item.label) },
                                label = { Text(item.label) },
                            )
                        }
                    }
                }
            },
            floatingActionButton = {
                if (!strength) {
                    // Opens the sheet for starting an activity.
                    FloatingActionButton(onClick = { startSheet = true }, containerColor = Onyx.Orange) {
                        Icon(Icons.Filled.Add, null, tint = Onyx.Black)
                    }
                }
            },
            containerColor = Onyx.Black,
        ) { padding ->
            Box(Modifier.fillMaxSize().padding(padding)) {
                // The strength flag takes priority over the selected tab.
                if (strength) {
                    StrengthScreen(
                        app,
                        onStart = { workoutOpen = true },
                        onEditTemplate = { editing = it },
                        onOpenWorkout = {
                            workoutSummary = it
                            summaryFromHistory = true
                        },
                    )
                } else when (tab) {
                    // The page and metric are hoisted here so they survive leaving and returning
                    // to Health.
                    1 -> HealthScreen(app, metric, onMetric = { metric = it }, page = healthPage, onPage = { healthPage = it })
                    2 -> GroupScreen(app)
                    3 -> StoreScreen(app)
                    4 -> AccountScreen(app)
                    else -> HomeScreen(app, onOpenCardio = { cardioSummary = it })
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
            containerColor = Onyx.Card2,
        ) {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each tile is disabled while the other kind of session is active, so this sheet
                // never starts a workout and a cardio session together.
                ActivityTile(
                    Icons.Outlined.FitnessCenter,
                    "Strength",
                    if (activeWorkout != null) "Resume workout" else "Start a workout",
                    enabled = cardioActive == null,
                ) {
                    startSheet = false
                    metric = null
                    strength = true
                }
                ActivityTile(
                    Icons.Outlined.Timer,
                    "Cardio",
                    if (cardioActive != null) "Resume session" else "Start a session",
                    enabled = activeWorkout == null,
                ) {
                    startSheet = false
                    // Resumes an existing session directly; otherwise the duration picker opens
                    // with the fixed type "Cardio".
                    if (cardioActive != null) cardioOpen = true else cardioType = "Cardio"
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
        // while the exit animation runs.
        shownCardio?.let { session ->
            CardioSessionScreen(app, session, onMinimize = { cardioOpen = false })
        }
    }

    cardioSummary?.let { log ->
        BackHandler { cardioSummary = null }
        // Clearing cardioOpen as well resets the session view, so the next session starts
        // minimized until opened.
        CardioSummaryScreen(app, log) {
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
    accent: Color = Onyx.Orange,
    onClick: () -> Unit,
) {
    // The background and border use the same shape so their rounded corners line up.
    val shape = RoundedCornerShape(16.dp)
    Row(
        Modifier.fillMaxWidth()
            .background(if (enabled) accent.copy(alpha = 0.1f) else Onyx.Card, shape)
            .border(1.dp, if (enabled) accent else Onyx.Line, shape)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon circle is filled with the accent colour and shows a black icon when enabled;
        // when disabled, it uses a card colour with a muted icon.
        Box(
            Modifier.size(44.dp).background(if (enabled) accent else Onyx.Card2, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, tint = if (enabled) Onyx.Black else Onyx.Mute)
        }
        // weight(1f) gives the text column the space left over, which pushes the chevron to the
        // end of the row.
        Column(Modifier.weight(1f).padding(start = 14.dp)) {
            Text(
                title,
                style = Body.copy(
                    color = if (enabled) Onyx.Text else Onyx.Mute,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Text(subtitle, style = Muted)
        }
        if (enabled) ChevronRight(accent, 26)
    }
}

/**
 * On API 31 and up, Bluetooth scan and connect are runtime permissions; below that, Bluetooth
 * scanning needs fine location. For example, SDK 33 gives three entries (scan, connect,
 * notifications) and SDK 30 gives only fine location.
 */
private fun requiredPermissions(): Array<String> = buildList {
    val sdk = Build.VERSION.SDK_INT
    if (sdk >= 31) {
        add("android.permission.BLUETOOTH_SCAN")
        add("android.permission.BLUETOOTH_CONNECT")
    } else {
        add("android.permission.ACCESS_FINE_LOCATION")
    }
    // Notifications need a runtime permission only from API 33. Root ignores this permission when
    // deciding whether access is granted.
    if (sdk >= 33) add("android.permission.POST_NOTIFICATIONS")
}.toTypedArray()
