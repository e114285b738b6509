/*
 * Composable screens for a workout in progress: a compact bar that opens the full editor, and the
 * editor itself (ActiveWorkoutScreen), plus the template editor that shares its exercise list.
 * The bar and the editor collect the store's active workout and rest-timer flows. The editor never
 * changes the Workout it receives; every edit goes through WorkoutStore.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.ConnState
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.HrKind
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.PrKind
import com.vallezo.app.data.workout.RestTimer
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.aimSet
import com.vallezo.app.data.workout.fmtClock
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.IconText
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.body
import com.vallezo.app.ui.label
import com.vallezo.app.ui.micro
import com.vallezo.app.ui.muted
import com.vallezo.app.ui.title
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val BLOCK_GAP_MS = 15_000L
private const val GO_HEAVIER_REPS = 15

/** Mini-bar for the workout in progress; tapping it calls [onOpen]. */
@Composable
fun ActiveWorkoutBar(app: OnyxApp, onOpen: () -> Unit) {
    // Both flows are collected as state, so the bar recomposes whenever the active workout or the
    // rest timer changes.
    val active by app.workouts.active.collectAsState()
    val rest by app.workouts.rest.collectAsState()
    // Holds the last non-null workout, so the bar keeps its content once the flow clears.
    var last by remember { mutableStateOf(active) }
    // This assignment runs during composition: when active turns null, last keeps the previous
    // workout. If active goes from W to null, the bar still shows W's name and its clock from
    // W.startMs.
    if (active != null) last = active
    // Returning early from a composable emits nothing, so the bar disappears only if no workout
    // has been seen since this bar entered composition.
    val workout = last ?: return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Onyx.card2)
            .clickable(onClick = onOpen)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).background(DoneGreen, CircleShape))
        Column(Modifier.weight(1f).padding(start = 10.dp)) {
            Text(
                text = workout.name,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = body.copy(fontWeight = FontWeight.SemiBold),
            )
            // The let block yields Unit from RestClock, so the "Workout in progress" fallback
            // appears only when rest is null.
            rest?.let { RestClock(app.workouts, it, "Rest ", muted.copy(color = Onyx.orange)) }
                ?: Text("Workout in progress", style = muted.copy(color = Onyx.mute))
        }
        // The elapsed clock counts from the workout's startMs and has an empty prefix.
        ElapsedClock(workout.startMs, "", body.copy(color = Onyx.orange, fontWeight = FontWeight.Bold))
        Icon(
            painter = OnyxIcons.up,
            contentDescription = "Open workout",
            modifier = Modifier.padding(start = 6.dp).size(22.dp),
            tint = Onyx.mute,
        )
    }
}

/*
 * Builds the workout editor's list content and its helpers. exerciseBlock adds one exercise to a
 * LazyListScope as a header item, one row per set and an add-set button, using data looked up from
 * WorkoutStore. freshExercise creates a new exercise whose sets are seeded from the previous
 * run of the same exercise. badgeMark chooses which heart-rate mark an exercise badge shows.
 * fieldColors supplies the shared outlined text field colours.
 */

/**
 * Each item key gets its own prefix ("h", "s" or "a") so the header, set rows and add button never
 * share a key. Set rows are keyed by set id, so animateItem tracks a set when rows are inserted or
 * removed.
 */
private fun exerciseBlock(
    scope: LazyListScope,
    store: WorkoutStore,
    exercise: WExercise,
    mode: EditorMode,
    note: String,
    index: Int,
    count: Int,
    hrChip: String?,
    intensity: Int?,
    onHrChip: () -> Unit,
    onMenu: (ExAction) -> Unit,
    onSetChange: (Long, (WSet) -> WSet) -> Unit,
    onSetDelete: (Long) -> Unit,
    onTick: (WSet, Int) -> Unit,
    onAddSet: () -> Unit,
) {
    val ex = store.exercise(exercise.exerciseId)
    val cat = ex.category
    val prev = store.previous(exercise.exerciseId)
    // The header is treated as live only in LIVE mode, and only when the store has a previous run
    // to compare against.
    val live = mode == EditorMode.LIVE && prev != null

    scope.item(key = "h${exercise.id}") {
        ExerciseBlockContent(
            hrChip = hrChip,
            intensity = intensity,
            note = note,
            ex = ex,
            index = index,
            count = count,
            onMenu = onMenu,
            onHrChip = onHrChip,
            cat = cat,
            showAim = live,
            mode = mode,
        )
    }

    // Normal sets are numbered in order; other set types show their short tag.
    var n = 0
    // For sets NORMAL, another type, NORMAL, the labels are "1", that type's short tag, "2". The
    // counter n advances only inside this map, so labels are built once, in set order.
    val labels = exercise.sets.map { s -> if (s.type == SetType.NORMAL) "${++n}" else s.type.short }
    val indexedSets = exercise.sets.withIndex().toList()

    // The previous run's set is matched by position i. It is null when that run had fewer sets.
    // onTick also receives the index.
    scope.items(indexedSets, key = { "s${it.value.id}" }) { (i, set) ->
        SetRow(
            set,
            labels[i],
            cat,
            prev?.sets?.getOrNull(i),
            mode,
            Modifier.animateItem(),
            ExerciseBlockSetChange(onSetChange, set),
            ExerciseBlockSetDelete(onSetDelete, set),
            ExerciseBlockSetTick(onTick, set, i),
        )
    }
    scope.item(key = "a${exercise.id}") {
        Box(
            Modifier
                .animateItem()
                .fillMaxWidth()
                .padding(top = 6.dp, bottom = 14.dp)
                .height(34.dp)
                .background(Onyx.card2, RoundedCornerShape(8.dp))
                .clickable(onClick = onAddSet),
            contentAlignment = Alignment.Center,
        ) {
            Text("+ Add Set", style = Body.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold))
        }
    }
}

private fun freshExercise(store: WorkoutStore, exerciseId: String): WExercise {
    val prev = store.previous(exerciseId)
    // The set count copies the previous run, clamped to 1–6: 8 previous sets give 6, 0 give 1, and
    // no previous run gives 3.
    val count = prev?.sets?.size?.coerceIn(1, 6) ?: 3
    return WExercise(
        store.newId(),
        exerciseId,
        List(count) { i ->
            val aim = aimSet(prev?.sets?.getOrNull(i))
            // Each field comes from aimSet of the previous set at the same index. When there is no
            // aim, the set is NORMAL with empty strings.
            WSet(
                store.newId(),
                aim?.type ?: SetType.NORMAL,
                aim?.kg ?: "",
                aim?.reps ?: "",
                aim?.time ?: "",
                aim?.km ?: "",
            )
        },
    )
}

/**
 * Heart-rate mark to show on an exercise's badge: the mark of the earliest set in the latest run of
 * completed sets (sets finished within 15 s of each other), falling back to the exercise's own mark.
 */
fun badgeMark(w: Workout, wex: WExercise): HrMark? {
    // Uses the most recent mark recorded for this exercise as a whole.
    val exMark = w.hr.lastOrNull { it.wexId == wex.id }
    // Only sets that are done and have a finish time count. They are sorted oldest first.
    val done = wex.sets.filter { it.done && it.doneAtMs != null }.sortedBy { it.doneAtMs }
    if (done.isEmpty()) return exMark
    var first = done.last()
    // Walks back from the newest set and compares each gap with the set before it. For sets done
    // at 0 s, 40 s, 50 s and 60 s, it steps 60 → 50 → 40 and stops at the 40 s gap, so first is
    // the 40 s set.
    for (i in done.size - 2 downTo 0) {
        if (first.doneAtMs!! - done[i].doneAtMs!! > BLOCK_GAP_MS) break
        first = done[i]
    }
    // Takes the latest mark tied to that set's id, or falls back to exMark.
    return w.hr.lastOrNull { it.setId == first.id } ?: exMark
}

/**
 * Only border, cursor and text colours are overridden. All other colours keep the
 * OutlinedTextFieldDefaults values.
 */
@Composable
fun fieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedBorderColor = Onyx.orange,
        unfocusedBorderColor = Onyx.line,
        cursorColor = Onyx.orange,
        focusedTextColor = Onyx.text,
        unfocusedTextColor = Onyx.text,
    )

/*
 * Draws the live workout screen from the workouts holder's flows (active workout, rest timer,
 * database) and the band state, and sends every user action back as a call on that holder.
 * Remembered local flags decide which sheet or dialog is open. Each one is composed after the main
 * column so it overlays it, and each clears its own flag when dismissed. A picker request records
 * whether the chosen exercise is added or replaces one. Finishing counts done and open sets before
 * it asks. The back gesture only minimizes; the screen is left through onFinished or onCancelled.
 */

/**
 * Live editor for the workout in progress: a top bar with the rest timer, elapsed time,
 * heart rate and finish button, the exercise list, and the sheets and dialogs it opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActiveWorkoutScreen(app: OnyxApp, onMinimize: () -> Unit, onFinished: (Workout) -> Unit, onCancelled: () -> Unit) {
    val s = app.workouts
    // Each collectAsState recomposes the screen when its flow emits. A null active workout means
    // there is nothing to edit.
    val workout by s.active.collectAsState()
    val rest by s.rest.collectAsState()
    val db by s.db.collectAsState()
    val bandState = app.band.state.collectAsState()
    val band by bandState
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These flags use plain remember, so they reset whenever this composable leaves composition.
    var pickerRequest by remember { mutableStateOf<PickerRequest?>(null) }
    var showRestSheet by remember { mutableStateOf(false) }
    val finishAskState = remember { mutableStateOf(false) }
    var finishAsk by finishAskState
    var cancelAsk by remember { mutableStateOf(false) }
    var showRename by remember { mutableStateOf(false) }
    var hrMark by remember { mutableStateOf<HrMark?>(null) }
    // This is registered before the early return below, so back still minimizes in a composition
    // where no workout is active.
    BackHandler(onBack = onMinimize)
    // An early return with no active workout skips the whole screen, including any open dialogs.
    val w = workout ?: return
    // PRs are recomputed only when the workout or the database changes. Other recompositions reuse
    // the cached list.
    val prs = remember(w, db) { s.prsFor(w) }
    // Every kind inside every PR counts once. For example, two PRs with two kinds and one kind
    // give 3.
    val prTotal = prs.sumOf { it.kinds.size }
    val prsByKind = remember(prs) { prs.flatMap { it.kinds }.groupingBy { it }.eachCount() }
    // This checking flag is combined below with the band. A measuring value of "HEART_RATE", or
    // any text starting with heart in any case such as "Heartbeat", counts. Null or other text
    // does not.
    val hrChecking by app.workoutHr.checking.collectAsState()
    // A heart-rate reading counts as running while the app checks or the band measures it.
    val checkingHr = hrChecking || band.measuring.let { measuring ->
        measuring != null && (measuring == "HEART_RATE" || measuring.startsWith("heart", true))
    }
    // The column fills the screen on black and keeps content clear of the status and navigation
    // bars.
    Column(
        modifier = Modifier.fillMaxSize().background(Onyx.black).statusBarsPadding().navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SquareIcon(onMinimize, minimiseIcon)
            // This is the rest chip. It is tinted orange while a timer runs, and a tap opens the
            // rest sheet whether or not a timer is running.
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .background(if (rest != null) Onyx.orangeDim else Onyx.card2, RoundedCornerShape(10.dp))
                    .clickable { showRestSheet = true }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    Icons.Outlined.Timer,
                    "Rest timer",
                    Modifier.size(20.dp),
                    tint = if (rest != null) Onyx.orange else Onyx.text,
                )
                // The delegated state is copied into a local so it can be smart-cast to non-null
                // for RestClock.
                val timer = rest
                if (timer != null) RestClock(s, timer, " ", body.copy(color = Onyx.orange, fontWeight = FontWeight.SemiBold))
            }
            // The elapsed clock counts from the workout's start time. Its weight takes the spare
            // width, which pushes the heart-rate and Finish chips to the right.
            ElapsedClock(
                w.startMs,
                "",
                body.copy(color = Onyx.mute, fontSize = 16.sp, textAlign = TextAlign.Center),
                Modifier.weight(1f),
            )
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .background(Onyx.card2, RoundedCornerShape(10.dp))
                    .clickable {
                        // While a check is running a tap only repeats the "checking" toast, so a
                        // second check cannot start. A failed reading's toast is launched in the
                        // composition scope, so it is cancelled when the screen leaves composition.
                        checkHeartRate(ctx, checkingHr, w, app, bandState, s, scope)
                    }
                    .padding(horizontal = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (checkingHr) BlinkingHeart()
                else Icon(Icons.Filled.Favorite, "Check heart rate", Modifier.size(20.dp), tint = Onyx.red)
                // The label is an ellipsis while checking, otherwise the first stored reading's
                // bpm. With no readings it is null and only the heart is shown.
                val hrLabel = if (checkingHr) "\u2026" else w.hr.firstOrNull()?.bpm?.toString()
                if (hrLabel != null) Text(" $hrLabel", style = body.copy(color = Onyx.text, fontWeight = FontWeight.SemiBold))
            }
            // Finish only opens the confirmation dialog. Nothing is saved here.
            Box(
                modifier = Modifier
                    .height(40.dp)
                    .background(DoneGreen, RoundedCornerShape(10.dp))
                    .clickable { finishAsk = true }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("Finish", style = body.copy(color = Onyx.black, fontSize = 15.sp, fontWeight = FontWeight.SemiBold))
            }
        }
        // While a timer runs the rest bar takes the place of the one-dp divider line.
        rest?.let { RestBar(it) } ?: Box(Modifier.fillMaxWidth().height(1.dp).background(Onyx.line))
        val notes = db.exerciseNotes
        // Arguments are positional lambdas, so their order matters: update the workout (keeping
        // heart-rate data that arrived meanwhile), auto-start the rest timer after a set, add,
        // replace by id, header, footer, an exercise's heart-rate chip, its intensity, and open
        // the explanation for that exercise's badge mark.
        EditorList(
            s,
            w,
            EditorMode.LIVE,
            notes,
            { edited -> s.updateActive { mergeHr(edited, it) } },
            { if (db.rest.auto) s.startRest(db.rest.seconds) },
            { pickerRequest = PickerRequest(replaceId = null) },
            { id -> pickerRequest = PickerRequest(replaceId = id) },
            {
                Text(
                    w.name,
                    style = body.copy(color = Onyx.text, fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.clickable { showRename = true },
                )
                // The PR count appears only when at least one PR kind exists.
                if (prTotal > 0) Text("$prTotal PR", style = body.copy(color = Onyx.orange))
            },
            {
                TextButton(onClick = { pickerRequest = PickerRequest(replaceId = null) }) { Text("Add exercise") }
                TextButton(onClick = { cancelAsk = true }) { Text("Cancel workout") }
            },
            { wex -> badgeMark(w, wex)?.let { "${it.bpm} bpm" } },
            { wex -> badgeMark(w, wex)?.let { app.workoutHr.checkIntensity(w, it) } },
            { wex -> hrMark = badgeMark(w, wex) },
        )
    }
    // The picker is shown whenever a request exists. The boolean tells it whether it is replacing.
    pickerRequest?.let { req ->
        ExercisePickerSheet(s, req.replaceId != null, { pickerRequest = null }) { picked ->
            // Clearing the request closes the sheet once exercises are chosen.
            pickerRequest = null
            // With a replaceId the first pick replaces that entry; otherwise every pick is
            // appended.
            s.updateActive { applyPicked(s, it, picked, req.replaceId) }
        }
    }
    // skipPartiallyExpanded opens the rest sheet fully expanded in one step.
    if (showRestSheet) {
        ModalBottomSheet(
            onDismissRequest = { showRestSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Onyx.card2,
        ) {
            RestTimerSheet(s)
        }
    }
    // The exercise name is null when no exercise in the workout has the mark's id. preBpm comes
    // from the first PRE_WORKOUT reading, or is null if there is none.
    hrMark?.let { mark ->
        val exName = w.exercises.firstOrNull { it.id == mark.wexId }?.let { s.exercise(it.exerciseId).name }
        val preBpm = w.hr.firstOrNull { it.kind == HrKind.PRE_WORKOUT }?.bpm
        HrExplainDialog(app.workoutHr, mark, exName, preBpm, w = w, onDismiss = { hrMark = null })
    }
    // A confirmed name is applied and the dialog is closed in the same callback.
    if (showRename) RenameDialog(w.name, { showRename = false }) { name -> s.updateActive { renameWorkout(name, it) }; showRename = false }
    if (finishAsk) {
        // Both counts run over every set of every exercise. For example, 5 ticked sets and 2
        // unticked ones give "2 unfinished sets will be left out."
        val done = w.exercises.sumOf { ex -> ex.sets.count { it.done } }
        val open = w.exercises.sumOf { ex -> ex.sets.count { !it.done } }
        // When no set is done, confirm only closes the dialog and the dismiss button is hidden.
        // finish is called only when done is above zero, and onFinished runs only if finish
        // returns a workout.
        AlertDialog(
            onDismissRequest = { finishAsk = false },
            title = { Text(if (done == 0) "No sets completed" else "Finish workout?") },
            text = {
                Text(
                    if (done == 0) "Tick the sets you've done before finishing, or cancel this workout."
                    else if (open > 0) "$open unfinished set${if (open > 1) "s" else ""} will be left out."
                    else "All sets are done. Save this workout?"
                )
            },
            confirmButton = { FinishConfirmButton(done, s, onFinished, finishAskState)() },
            dismissButton = {
                if (done > 0) TextButton(onClick = { finishAsk = false }, content = keepGoingLabel)
            },
            containerColor = Onyx.card,
        )
    }
    // Confirming discards through the holder first, then calls onCancelled so the caller can leave
    // the screen.
    if (cancelAsk) {
        AlertDialog(
            onDismissRequest = { cancelAsk = false },
            title = cancelWorkoutTitle,
            text = cancelWorkoutText,
            confirmButton = { TextButton(onClick = { cancelAsk = false; s.cancel(); onCancelled() }, content = cancelWorkoutLabel) },
            dismissButton = { TextButton(onClick = { cancelAsk = false }, content = resumeLabel) },
            containerColor = Onyx.card,
        )
    }
}

/** Explains a heart-rate check: the bpm, its intensity and zone, and a guide to the zones. */
@Composable
fun HrExplainDialog(
    hrTracker: WorkoutHeartRate,
    mark: HrMark,
    exerciseName: String?,
    preBpm: Int?,
    scale: Double = 1.0,
    w: Workout? = null,
    onDismiss: () -> Unit,
) {
    // Same resting fallback as the card: the workout's stored value first, then the tracker's.
    val resting = w?.restHr ?: hrTracker.restingHr()
    // Intensity can only be computed when a workout is given; without w the body falls back to the
    // resting-rate or guide text.
    val pct = w?.let { hrTracker.checkIntensity(it, mark) }
    val headline = exerciseName?.let { "After $it" } ?: "Heart-rate check"
    val body = buildString {
        append("Your heart rate was ${mark.bpm} bpm")
        append(if (exerciseName != null) " after $exerciseName." else ".")
        // Only one extra paragraph is added: the zone explanation when a percentage exists,
        // otherwise the band note if resting is unknown, otherwise nothing. The zone guide is
        // always appended last.
        if (pct != null) {
            val zone = hrTracker.zoneLabel(pct)
            append("\n\nThat's $pct% intensity, which is $zone. It's based on how close that set came to your best on this exercise, plus your PRs and how consistently you train.")
        } else if (resting == null) {
            append("\n\nWear your band for a few days so we can learn your resting heart rate.")
        }
        append("\n\nGuide: under 30% light · 30–59% moderate · 60–89% hard · 90%+ max effort.")
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("OK") }
        },
        title = {
            Column {
                Text(headline, style = Body.copy(fontSize = 18.sp, fontWeight = FontWeight.Bold))
                // The title repeats the bpm and, when available, the percentage, e.g. "135 bpm ·
                // 72%".
                IconText(
                    OnyxIcons.heart,
                    "${mark.bpm} bpm" + (pct?.let { " · $it%" } ?: ""),
                    Body.copy(color = Onyx.red, fontSize = 15.sp, fontWeight = FontWeight.Bold),
                    Modifier.padding(top = 4.dp),
                )
            }
        },
        text = {
            Text(body, style = Body.copy(fontSize = 14.sp, lineHeight = 20.sp))
        },
        containerColor = Onyx.card,
    )
}

/*
 * Starts a manual heart-rate reading on the connected band for a workout, labelled by the most
 * recently finished set, and draws a heart icon that pulses once per second.
 */

private fun checkHeartRate(
    context: Context,
    checking: Boolean,
    workout: Workout,
    app: OnyxApp,
    band: State<BandUiState>,
    store: WorkoutStore,
    scope: CoroutineScope,
) {
    // Nothing is measured unless the band reports CONNECTED; the user only gets a toast.
    if (band.value.conn != ConnState.CONNECTED) {
        Toast.makeText(context, "Connect your band to check heart rate", Toast.LENGTH_SHORT).show()
        return
    }
    // A done set with a null doneAtMs ranks as 0, so any timestamped set beats it; if no set is
    // done, the label falls back to "before first set".
    val afterSet = if (checking) {
        Toast.makeText(context, "Checking your heart rate now. Keep your wrist still.", Toast.LENGTH_SHORT).show()
        return
    } else {
        // Label the reading by the most recently completed set.
        workout.exercises
            .flatMap { exercise -> exercise.sets.filter(WSet::done).map { exercise to it } }
            .maxByOrNull { (_, workoutSet) -> workoutSet.doneAtMs ?: 0L }
            ?.let { (exercise, _) -> "after ${store.exercise(exercise.exerciseId).name}" }
            ?: "before first set"
    }
    // A null bpm in the callback leads to a failure toast, which is launched in scope rather than
    // shown directly.
    val started = app.workoutHr.measureManual(workout.id, afterSet) { bpm: Int? ->
        if (bpm == null) {
            scope.launch(block = NoReadingToast(context))
        }
    }
    if (!started) {
        Toast.makeText(context, "Checking your heart rate now. Keep your wrist still.", Toast.LENGTH_SHORT).show()
    }
}

@Composable
private fun BlinkingHeart() {
    val now = rememberNow()
    // Whole seconds of the clock pick the opacity: now = 2000 gives 2, which is even, so 0.45f;
    // now = 3500 gives 3, which is odd, so 1f.
    val alpha = if ((now / 1_000L) % 2L == 0L) 0.45f else 1f
    Icon(
        imageVector = Icons.Filled.Favorite,
        contentDescription = "Check heart rate",
        modifier = Modifier.size(20.dp).alpha(alpha),
        tint = Onyx.red,
    )
}

/*
 * Shows a workout as a scrolling editor and turns each exercise or set event into a new immutable
 * Workout copy, which it hands to onWorkoutChange rather than changing anything in place. Every
 * handler reads the workout through a State at the moment the event fires, and finds its exercise
 * by id at that point. Two ids are used: WExercise.id identifies an entry within this workout, and
 * exerciseId is the key for store lookups and notes. Only the open note dialog is kept as local
 * state.
 */

/**
 * Lists a header, one block per exercise and a footer, and routes each block's callbacks to the
 * helpers below with that exercise already bound.
 */
@Composable
private fun EditorList(
    store: WorkoutStore,
    workout: Workout,
    mode: EditorMode,
    exerciseNotes: Map<String, String>,
    onWorkoutChange: (Workout) -> Unit,
    onSetDone: () -> Unit,
    onEnd: () -> Unit,
    onReplaceClick: (Long) -> Unit,
    header: @Composable () -> Unit,
    footer: @Composable () -> Unit,
    hrChipFor: (WExercise) -> String? = NoHrChip,
    intensityFor: (WExercise) -> Int? = NoIntensity,
    onInfo: (WExercise) -> Unit = {}
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    // Exercise id whose note dialog is open, or null while closed
    val noteKey = remember { mutableStateOf<String?>(null) }
    // Handlers created in an earlier composition read currentWorkout.value when they run, so they
    // see the newest workout. Two quick edits therefore do not rebuild from the same stale copy,
    // where the second would undo the first.
    val currentWorkout = rememberUpdatedState(workout)
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp)
    ) {
        item { EditorListHeaderItem(header)(this) }
        // The placeholder sits between header and footer, so both still render when the list is
        // empty.
        if (workout.exercises.isEmpty()) {
            item { Text("No exercises yet") }
        }
        workout.exercises.forEachIndexed { index, exercise ->
            exerciseBlock(
                this,
                store,
                exercise,
                mode,
                exerciseNotes[exercise.exerciseId] ?: "",
                index,
                workout.exercises.size,
                hrChipFor(exercise),
                intensityFor(exercise),
                { onInfo(exercise) },
                { action -> handleExerciseAction(exercise, onReplaceClick, noteKey, currentWorkout, onWorkoutChange, action) },
                { setId, transform -> updateSetFromEditor(exercise, currentWorkout, onWorkoutChange, setId, transform) },
                { setId -> updateExercises(currentWorkout, onWorkoutChange, exercise.id) { e -> removeSetById(setId, e) } },
                { set, setIndex ->
                    toggleSetDone(exercise, store, context, focusManager, onSetDone, currentWorkout, onWorkoutChange, set, setIndex)
                },
                { updateExercises(currentWorkout, onWorkoutChange, exercise.id) { e -> appendEmptySet(store, e) } }
            )
        }
        item { EditorListFooterItem(footer)(this) }
    }
    // Reading noteKey here subscribes the composition to it, so setting or clearing the key opens
    // or closes the dialog.
    val noteExerciseId = noteKey.value
    if (noteExerciseId != null) {
        NoteDialog(
            store.exercise(noteExerciseId).name,
            exerciseNotes[noteExerciseId] ?: "",
            { writeNoteKey(noteKey, null) },
            { note -> saveNoteDialog(store, noteExerciseId, noteKey, note) }
        )
    }
}

private fun writeNoteKey(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Each move finds the exercise's current index by id rather than trusting its position when the
 * block was drawn.
 */
private fun handleExerciseAction(
    exercise: WExercise,
    onReplaceClick: (Long) -> Unit,
    noteKey: MutableState<String?>,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    action: ExAction
) {
    when (action) {
        ExAction.NOTE -> {
            writeNoteKey(noteKey, exercise.exerciseId)
        }
        ExAction.REPLACE -> {
            onReplaceClick(exercise.id)
        }
        ExAction.UP -> {
            val workoutValue = workout.value
            val idx = workoutValue.exercises.indexOfFirst { e -> e.id == exercise.id }
            // A move up only happens when idx > 0, which also skips a missing entry (-1). For
            // example, idx 2 in [A,B,C,D] is removed, then inserted at 1, giving [A,C,B,D].
            if (idx > 0) {
                val exList = workoutValue.exercises.toMutableList()
                val ex = exList.removeAt(idx)
                exList.add(idx - 1, ex)
                onWorkoutChange(workoutValue.copy(exercises = exList))
            }
        }
        ExAction.DOWN -> {
            val workoutValue = workout.value
            val idx = workoutValue.exercises.indexOfFirst { e -> e.id == exercise.id }
            if (idx >= 0) {
                // The last entry cannot move down, so no change is emitted for it.
                if (idx < workoutValue.exercises.size - 1) {
                    val exList = workoutValue.exercises.toMutableList()
                    val ex = exList.removeAt(idx)
                    exList.add(idx + 1, ex)
                    onWorkoutChange(workoutValue.copy(exercises = exList))
                }
            }
        }
        ExAction.REMOVE -> {
            val workoutValue = workout.value
            // If the id is already gone, this still emits a copy with the same exercises.
            onWorkoutChange(workoutValue.copy(exercises = workoutValue.exercises.filterNot { e -> e.id == exercise.id }))
        }
    }
}

private fun updateSetFromEditor(
    exercise: WExercise,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    setId: Long,
    transform: (WSet) -> WSet
) {
    updateSetInWorkout(workout, onWorkoutChange, exercise.id, setId, transform)
}

/**
 * Leaves the exercise's sets unchanged when no set has this id.
 */
private fun removeSetById(setIdToRemove: Long, e: WExercise): WExercise {
    return e.copy(sets = e.sets.filterNot { s -> s.id == setIdToRemove })
}

// Marks a set done after filling its blank fields from the previous session's target,
// or clears the done flag when the set is already done.
private fun toggleSetDone(
    exercise: WExercise,
    store: WorkoutStore,
    context: Context,
    focusManager: FocusManager,
    onSetDone: () -> Unit,
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    set: WSet,
    setIndex: Int
) {
    if (set.done) {
        // Undoing a set also drops its completion time, so only done sets carry doneAtMs.
        updateSetInWorkout(workout, onWorkoutChange, exercise.id, set.id, ::clearSetDone)
        return
    }
    val category = store.exercise(exercise.exerciseId).category
    val previous = store.previous(exercise.exerciseId)
    // getOrNull yields null when the previous session had fewer sets than this index, and that
    // null is what aimSet receives.
    val aim = aimSet(previous?.sets?.getOrNull(setIndex))
    var kg = set.kg
    // Only blank fields are filled, so typed values win. For example, kg "" and reps "8" with an
    // aim of kg "60" and reps "10" become kg "60" and reps "8".
    if (kg.isBlank()) {
        kg = aim?.kg ?: ""
    }
    var reps = set.reps
    if (reps.isBlank()) {
        reps = aim?.reps ?: ""
    }
    var time = set.time
    if (time.isBlank()) {
        time = aim?.time ?: ""
    }
    var km = set.km
    if (km.isBlank()) {
        km = aim?.km ?: ""
    }
    val filled = set.copy(kg = kg, reps = reps, time = time, km = km)
    // The checks run in order and only the first failure is shown: reps for rep-based categories,
    // then weight for barbell, dumbbell or machine, then a time that parses to seconds.
    val message = if (category.usesReps && filled.repsVal == null) {
        "Enter reps first"
    } else if (category in listOf(Category.BARBELL, Category.DUMBBELL, Category.MACHINE) && filled.kgVal == null) {
        "Enter the weight first"
    } else if (category.usesTime && filled.seconds == null) {
        "Enter a time first (e.g. 1:30)"
    } else {
        null
    }
    if (message != null) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        // A failed check leaves the workout untouched, so the filled values are discarded too.
        return
    }
    updateSetInWorkout(workout, onWorkoutChange, exercise.id, set.id) {
        // The stored set gets the filled fields as well as the done flag and an epoch-millis
        // timestamp.
        filled.copy(done = true, doneAtMs = System.currentTimeMillis())
    }
    // Focus is cleared and onSetDone is called only after the change has been emitted.
    focusManager.clearFocus()
    onSetDone()
}

/**
 * Replaces only the set with this id inside the one matching exercise. All other sets and
 * exercises keep their existing instances.
 */
private fun updateSetInWorkout(
    workout: State<Workout>,
    onWorkoutChange: (Workout) -> Unit,
    exerciseId: Long,
    setId: Long,
    transform: (WSet) -> WSet
) {
    updateExercises(workout, onWorkoutChange, exerciseId) { e ->
        e.copy(sets = e.sets.map { s -> if (s.id == setId) transform(s) else s })
    }
}

private fun clearSetDone(set: WSet): WSet {
    return set.copy(done = false, doneAtMs = null)
}

/**
 * The new set holds only an id from store.newId(), so every field starts blank until it is typed
 * or filled from the aim.
 */
private fun appendEmptySet(store: WorkoutStore, exercise: WExercise): WExercise {
    return exercise.copy(
        sets = exercise.sets + WSet(id = store.newId())
    )
}

/**
 * dialogExerciseId is the exercise id the dialog was opened for. The note is saved under it before the
 * dialog closes.
 */
private fun saveNoteDialog(store: WorkoutStore, dialogExerciseId: String, noteKey: MutableState<String?>, note: String) {
    store.setNote(dialogExerciseId, note)
    writeNoteKey(noteKey, null)
}

/**
 * Every edit goes through this helper. It reads the workout at call time, transforms the matching
 * exercise, and emits one new Workout even when no id matches.
 */
private fun updateExercises(workout: State<Workout>, onWorkoutChange: (Workout) -> Unit, exerciseId: Long, transform: (WExercise) -> WExercise) {
    val workoutValue = workout.value
    onWorkoutChange(workoutValue.copy(exercises = workoutValue.exercises.map { e ->
        if (e.id == exerciseId) {
            transform(e)
        } else {
            e
        }
    }))
}

/*
 * Compose pieces for a workout editor's set table: a pure helper that rebuilds an exercise with
 * one set edited by id, an elapsed-time label, column headers, a note dialog and a numeric entry
 * cell. State mostly lives with the caller. Each cell shows the string it is given and reports
 * filtered edits through a callback, so what it displays changes only when the caller passes a new
 * value. The note dialog keeps its own draft and hands it back only on Save.
 */

/** Returns [ex] with the set whose id is [setId] replaced by [edit] applied to it. */
private fun replaceSet(ex: WExercise, setId: Long, edit: (WSet) -> WSet): WExercise =
    ex.copy(sets = ex.sets.map { if (it.id == setId) edit(it) else it })

/** Shows [label] followed by the time elapsed since [startTime], never negative. */
@Composable
private fun ElapsedClock(
    startTime: Long,
    label: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    // The difference is divided by 1000 with integer division, so a gap of 65_900 gives 65. A
    // startTime later than the current value gives a negative result, which is clamped to 0.
    val seconds = ((rememberNow() - startTime) / 1000).coerceAtLeast(0L)
    // The label is joined directly to the formatted time, so any separator must already be part of
    // the label.
    Text(
        label + fmtClock(seconds),
        modifier,
        style = style,
    )
}

/** A column header of the set table, optionally tagged with a small "AIM" label above it. */
@Composable
internal fun HeaderCell(
    label: String,
    modifier: Modifier,
    aim: Boolean = false,
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The AIM tag adds a row above the label, so an aim header stands taller than a plain one
        // in the same row.
        if (aim) {
            Text(
                "AIM",
                style = body.copy(
                    color = DoneGreen,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp,
                ),
            )
        }
        Text(
            label,
            textAlign = TextAlign.Center,
            style = body.copy(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
        )
    }
}

/** Dialog for editing the note of [exerciseName], starting from [initial]. */
@Composable
private fun NoteDialog(
    exerciseName: String,
    initial: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // The draft is seeded from initial only on first composition, because remember has no key.
    // Later changes to initial are ignored while the dialog stays shown.
    val note = remember { mutableStateOf(initial) }
    // Neither Save nor Cancel closes the dialog itself. The caller must stop showing it from
    // onSave or onDismiss, and on dismiss the draft is simply dropped.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            NoteDialogConfirm(onSave, note)()
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = noteCancelLabel)
        },
        title = { Text(exerciseName) },
        text = {
            NoteDialogTextField(note)()
        },
        containerColor = Onyx.card,
    )
}

/** A single numeric entry cell of the set table. */
@Composable
internal fun NumCell(
    value: String,
    placeholder: String,
    done: Boolean,
    keyboardType: KeyboardType,
    modifier: Modifier,
    aim: Boolean = false,
    upArrow: Boolean = false,
    onValueChange: (String) -> Unit,
) {
    // Input filter chosen by the keyboard type of the cell
    val filter: (Char) -> Boolean = when (keyboardType) {
        // The Decimal filter takes digits, dots and commas, so "12,5" passes and "12,5kg" is
        // refused. Function references compare equal, which keeps the onChange key below from
        // changing on every frame.
        KeyboardType.Decimal -> ::acceptDigitDotComma
        // The Phone keyboard is used for m:ss times, so "1:30" passes and "1-0" is refused.
        KeyboardType.Phone -> ::acceptDigitColon
        else -> ::acceptDigit
    }
    val style = TextStyle(
        color = if (aim) DoneGreen else Onyx.text,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    // Every edit passes through the filter before the caller sees it. A rejected edit never
    // reaches the caller's state, so the field keeps its value on the next recomposition.
    val onChange = remember(filter, onValueChange) { { s: String -> filterCellEdit(filter, onValueChange, s) } }
    // With ImeAction.Next, the keyboard action moves focus to the next cell. The field's
    // background turns transparent once the set is done.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        textStyle = style,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = ImeAction.Next),
        singleLine = true,
        cursorBrush = SolidColor(Onyx.orange),
        decorationBox = { inner ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .background(if (done) Color.Transparent else Onyx.card2, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The placeholder is drawn only while the value is empty. It comes before inner(),
                // so the editable text and cursor are stacked above it in the Box.
                if (value.isEmpty()) {
                    val hint = if (aim) DoneGreen.copy(alpha = 0.8f) else Onyx.mute.copy(alpha = 0.55f)
                    Text(
                        placeholder,
                        style = TextStyle(
                            color = hint,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        ),
                    )
                }
                inner()
                // The arrow is aligned to the end edge and overlaps the centered text rather than
                // taking its own space.
                if (upArrow) {
                    Icon(
                        OnyxIcons.up,
                        "Go heavier",
                        Modifier
                            .align(Alignment.CenterEnd)
                            .padding(end = 2.dp)
                            .size(16.dp),
                        tint = DoneGreen,
                    )
                }
            }
        },
    )
}

/*
 * Compose building blocks for editing and running a workout: character filters for numeric cells,
 * a rename dialog, a rest-timer progress bar and countdown label, a swipe-to-delete set row and a
 * square icon button. The rest bar and rest clock both take
 * the current time from rememberNow and derive everything from timer.endMs, and the clock also
 * asks the store to close the rest once time is up.
 */

/**
 * Filter for decimal entry that accepts both '.' and ',' as a separator, so "62,5" and "62.5" pass
 * but "62-5" fails.
 */
private fun acceptDigitDotComma(ch: Char): Boolean {
    return ch.isDigit() || ch == '.' || ch == ','
}

/**
 * Filter for digits with ':' separators: "1:30" passes, while "1.30" fails on the dot.
 */
private fun acceptDigitColon(ch: Char): Boolean {
    return ch.isDigit() || ch == ':'
}

/**
 * Digits only, so a sign or decimal point is rejected.
 */
private fun acceptDigit(ch: Char): Boolean {
    return ch.isDigit()
}

/**
 * A rejected edit is dropped without calling onValueChange, so the caller's value stays as it was.
 * The empty string passes because its length is 0 and all() is true on no characters, which lets a
 * cell be cleared. An 8-character paste such as "12345678" is refused whole, not truncated.
 */
private fun filterCellEdit(accept: (Char) -> Boolean, onValueChange: (String) -> Unit, text: String) {
    // Accept at most 7 characters, and only if every character passes the filter.
    if (text.length <= 7 && text.all { accept(it) }) onValueChange(text)
}

/**
 * Shows an alert dialog in Onyx.card colour. The confirm slot is built from onSave, current and
 * the local text state. The dismiss button calls onDismiss and never touches onSave.
 */
@Composable
fun RenameDialog(current: String, onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // The text state is created once from the first current. A later call with a different
    // current reuses the remembered state, so the field keeps the user's edits rather than
    // resetting.
    val text: MutableState<String> = remember { mutableStateOf(current, structuralEqualityPolicy()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { RenameDialogConfirm(onSave, current, text)() },
        dismissButton = { TextButton(onDismiss, content = renameCancelLabel) },
        title = renameDialogTitle,
        text = { RenameDialogTextField(text)() },
        containerColor = Onyx.card,
    )
}

private fun readRenameText(state: MutableState<String>): String {
    return state.value
}

/**
 * Writing the state triggers recomposition of whatever read readRenameText.
 */
private fun writeRenameText(state: MutableState<String>, text: String) {
    state.value = text
}

/**
 * Draws a 3 dp full-width track in Onyx.card2 with an orange fill whose width is the fraction of
 * rest time still remaining.
 */
@Composable
private fun RestBar(timer: RestTimer) {
    // The current time in milliseconds, compared directly with timer.endMs below.
    val now = rememberNow(250L)
    // The remaining milliseconds are floored at 0 and divided by the total in milliseconds,
    // then clamped. With totalSec 60 and endMs 15 000 ms ahead, the fill is 15000 / 60000 =
    // 0.25. Once now passes endMs, the remainder is 0 and the bar is empty.
    val progress = ((timer.endMs - now).coerceAtLeast(0L) / (timer.totalSec * 1000f)).coerceIn(0.0f, 1.0f)
    val base = Modifier
    val track = base.fillMaxWidth(1.0f).height(3.dp)
    val trackColor = Onyx.card2
    val shape = RectangleShape
    val trackBackground = track.background(trackColor, shape)
    // Top-start alignment anchors the fill at the start edge, so it shrinks toward the start
    // as time runs out.
    Box(trackBackground, contentAlignment = Alignment.TopStart) {
        // fillMaxHeight fills the 3 dp track height, and fillMaxWidth(progress) gives the orange
        // width.
        Box(
            base.fillMaxWidth(progress).fillMaxHeight(1.0f)
                .background(Onyx.orange, shape),
        )
    }
}

/**
 * Shows prefix followed by the formatted remaining rest time, re-evaluated from rememberNow, and
 * hands expiry to the store.
 */
@Composable
internal fun RestClock(store: WorkoutStore, timer: RestTimer, prefix: String, style: TextStyle) {
    val now = rememberNow(250L)
    // Once the rest time is over, let the store close the timer.
    if (now >= timer.endMs) {
        // Keyed on the store and the timer, the effect launches once per expired timer and
        // does not relaunch on each clock tick. It launches again only when a new timer or a
        // new store arrives.
        LaunchedEffect(store, timer) {
            store.finishRestIfDue()
        }
    }
    // Once the rest is over, the label shows whatever fmtClock makes of remainingAt(now) until
    // the store replaces or clears the timer.
    val format = prefix + fmtClock(timer.remainingAt(now))
    Text(format, style = style)
}

fun renameWorkout(name: String, workout: Workout): Workout {
    return workout.copy(name = name)
}

/**
 * Renders one set inside a SwipeToDismissBox. A remembered expanded flag, the derived aim and
 * highReps values and all callbacks are captured by the row's content.
 */
@Composable
private fun SetRow(
    set: WSet,
    label: String, category: Category, previous: WSet?, mode: EditorMode,
    modifier: Modifier,
    onChange: ((WSet) -> WSet) -> Unit, onDelete: () -> Unit, onToggle: () -> Unit,
) {
    // The expanded flag starts false and lives with this row's slot. It is plain remembered
    // state, not saved through rememberSaveable.
    val expanded = remember { mutableStateOf(false) }

    // The done mark only shows in LIVE mode, so in other modes a set stored as done draws as
    // not done.
    val done = set.done && mode == EditorMode.LIVE
    // The aim set is derived from previous only in LIVE mode, and hint falls back to previous
    // when there is no aim.
    val aim: WSet? =
        if (mode == EditorMode.LIVE) aimSet(previous) else null
    val hint = aim ?: previous
    // Reps come from the set first, then from hint, then 0. With set.repsVal null and hint.repsVal
    // 20, highReps is true. A set with 12 reps yields false whatever hint says. Both weight and
    // reps must be in use for the category.
    val highReps = category.usesWeight && category.usesReps &&
            (set.repsVal ?: hint?.repsVal ?: 0) > GO_HEAVIER_REPS

    // The swipe callback is remembered once, so it reads onDelete through this updated State
    // to reach the latest lambda without rebuilding the dismiss state.
    val latestOnDelete = rememberUpdatedState(onDelete)

    // The confirm lambda reads the State holder, not onDelete, so new delete callbacks flow
    // through the holder.
    val confirmValueChange = { target: SwipeToDismissBoxValue -> confirmSwipeDelete(latestOnDelete, target) }
    val positionalThreshold = { distance: Float -> halfWidthThreshold(distance) }
    val dismissState = rememberSwipeToDismissBoxState(SwipeToDismissBoxValue.Settled, confirmValueChange, positionalThreshold)

    // Only an end-to-start swipe dismisses. The row content is built with the current captured
    // values on every recomposition.
    SwipeToDismissBox(
        dismissState,
        { Box(Modifier.fillMaxSize().background(DangerBg)) },
        modifier, enableDismissFromStartToEnd = false,
    ) {
        with(
            SetRowSwipeContent(
                done, previous, category, aim, set, hint, highReps,
                onChange,
                mode, onToggle,
                expanded,
                label,
                onDelete
            )
        ) { Content() }
    }
}

private fun readExpanded(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the delete callback at call time, so a swipe always reaches the newest onDelete.
 */
private fun currentOnDelete(onDeleteState: State<() -> Unit>): () -> Unit {
    return onDeleteState.value
}

// Swiping the row from end to start deletes the set.
private fun confirmSwipeDelete(onDeleteState: State<() -> Unit>, target: SwipeToDismissBoxValue): Boolean {
    // The delete runs inside the confirm check, before the state settles, and true lets the swipe
    // finish. Any other target returns false without deleting.
    if (target == SwipeToDismissBoxValue.EndToStart) {
        currentOnDelete(onDeleteState)()
        return true
    }
    return false
}

// The swipe counts once it passes half of the row's width.
private fun halfWidthThreshold(distance: Float): Float {
    // For example, a distance of 360 px gives a threshold of 180 px.
    return distance * 0.5f
}

/**
 * A 40 dp square in Onyx.card2 with 10 dp rounded corners. The whole square is clickable and
 * content is centred inside it.
 */
@Composable
private fun SquareIcon(onClick: () -> Unit, content: @Composable () -> Unit) {
    val base = Modifier
    val sized = base.size(40.dp)
    val shaped = sized.background(
        Onyx.card2,
        RoundedCornerShape(10.dp)
    )
    val clickableModifier = shaped.clickable(onClick = onClick)
    Box(clickableModifier, contentAlignment = Alignment.Center) {
        content()
    }
}

/*
 * Provides the full-screen editor for creating or changing a workout template. It keeps a working
 * Workout in remembered state, seeded from the template. EditorList and the exercise picker sheet
 * change that working copy, and save() turns it into a Template for the store. Both system back
 * and the top-left icon only open a discard-or-save dialog. A picker request held in state decides
 * whether picked exercises are appended or replace one row.
 */

@Composable
fun TemplateEditorScreen(app: OnyxApp, template: Template?, onClose: () -> Unit) {
    val store = app.workouts
    // Collected so the editor recomposes with the store's current data; only its exerciseNotes are
    // passed on.
    val db = store.db.collectAsState().value
    // Seeded once from the template; a null template gives an empty name and no exercises. The id
    // and start time are never read back, since save() copies only the name and exercises.
    val workout = remember {
        mutableStateOf(
            Workout(
                id = 0L,
                name = template?.name ?: "",
                startMs = 0L,
                exercises = template?.exercises ?: emptyList(),
            )
        )
    }
    // Null means the picker sheet is hidden. A non-null request both shows the sheet and carries
    // the row to replace, if any.
    val picker = remember { mutableStateOf<PickerRequest?>(null) }
    val confirmDiscardState = remember { mutableStateOf(false) }
    var confirmDiscard by confirmDiscardState
    val context = LocalContext.current
    // Closing always goes through the dialog first, so no exit path drops edits without asking.
    val requestClose = { confirmDiscard = true }

    // Intercepts system back so it opens the dialog instead of leaving the screen.
    BackHandler(onBack = requestClose)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Onyx.black)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SquareIcon({ requestClose() }) { TemplateEditorIcon() }
            Text(
                text = if (template == null) "New Template" else "Edit Template",
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = body.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold),
            )
            TextButton(onClick = { save(context, store, template, onClose, workout) }, content = templateSaveLabel)
        }
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Onyx.line)
        )
        // Every change EditorList reports replaces the whole working copy. The add-exercise
        // callbacks open the picker with a bare request, while the per-exercise callback passes
        // that exercise's id.
        EditorList(
            store,
            workout.value,
            EditorMode.TEMPLATE,
            db.exerciseNotes,
            { workout.value = it },
            {},
            { picker.value = PickerRequest() },
            { exerciseId -> picker.value = PickerRequest(exerciseId) },
            { TemplateNameField(workout)() },
            { AddExercisesButton(picker)() },
        )
    }
    val request = picker.value
    if (request != null) {
        // The sheet is told whether this pick replaces a row, using the replaceId of the request
        // read in this composition.
        val replacing = request.replaceId != null
        ExercisePickerSheet(
            store,
            replacing,
            { picker.value = null },
            { picked ->
                picker.value = null
                // The request is cleared before the pick is applied, so the sheet closes even
                // though replaceId is still read from the captured request.
                workout.value = applyPicked(store, workout.value, picked, request.replaceId)
            },
        )
    }
    // "Discard" closes without saving. "Save" hides the dialog and then runs save(), which may
    // stop at the empty-exercises toast and leave the editor open.
    if (confirmDiscard) {
        AlertDialog(
            onDismissRequest = { confirmDiscard = false },
            confirmButton = { DiscardDialogContent(onClose, confirmDiscardState)() },
            dismissButton = { SaveDialogContent(context, store, template, onClose, confirmDiscardState, workout)() },
            title = { Text("Discard changes?") },
            containerColor = Onyx.card,
        )
    }
}

/** Saves the working copy as a template and closes the editor. */
internal fun save(context: Context, store: WorkoutStore, template: Template?, onClose: () -> Unit, workout: MutableState<Workout>) {
    val current = workout.value
    // Saving an empty template is refused with a toast, and the editor stays open.
    if (current.exercises.isEmpty()) {
        Toast.makeText(context, "Add at least one exercise", Toast.LENGTH_SHORT).show()
        return
    }
    // An edited template keeps its id. A new one gets the store's next id prefixed with "t-".
    val id = template?.id ?: "t-${store.newId()}"
    store.saveTemplate(
        Template(
            id = id,
            name = current.name.ifBlank { "New Template" },
            exercises = current.exercises,
            lastUsedMs = template?.lastUsedMs,
        )
    )
    onClose()
}

/** The top-left icon of the template editor: an arrow back. */
@Composable
private fun TemplateEditorIcon() {
    Icon(OnyxIcons.back, "Close", tint = Onyx.text)
}

// Replaces the exercise with [replaceId] by the first picked one (keeping its id);
// otherwise appends all picked exercises.
private fun applyPicked(store: WorkoutStore, workout: Workout, picked: List<String>, replaceId: Long?): Workout {
    // A replace request with an empty pick falls through to append, which adds nothing and returns
    // the exercises unchanged.
    if (replaceId == null || picked.isEmpty()) {
        val fresh = picked.map { freshExercise(store, it) }
        return workout.copy(exercises = workout.exercises + fresh)
    }
    val next = workout.exercises.map { current ->
        if (current.id != replaceId) return@map current
        val replacement = freshExercise(store, picked.first())
        // The replacement takes over the old row's id, so a later replace request aimed at that
        // row still matches it.
        replacement.copy(id = current.id)
    }
    return workout.copy(exercises = next)
}

/*
 * Holds workout-editor helpers: a composable clock that updates its caller every period, a merge
 * that brings heart-rate data from a newer workout into the edited one, and display labels for PR
 * kinds.
 */

/** Current wall-clock time in milliseconds, refreshed every [periodMs]. */
@Composable
private fun rememberNow(periodMs: Long = 1_000L): Long {
    val st = remember { mutableStateOf(System.currentTimeMillis()) }
    // Keyed on periodMs, so a new period restarts the loop; the loop is cancelled when the caller
    // leaves composition.
    LaunchedEffect(periodMs) {
        while (true) {
            st.value = System.currentTimeMillis()
            delay(periodMs)
        }
    }
    return st.value
}

/** Keeps the edited workout's fields, fills each set's missing heart-rate stamp from
 *  the matching set in [latest] and takes [latest]'s HR series. */
private fun mergeHr(edited: Workout, latest: Workout): Workout {
    val merged = edited.exercises.map { ex ->
        val live = latest.exercises.firstOrNull { it.id == ex.id } ?: return@map ex
        // An existing hrBpm always wins, and sets or exercises missing from latest stay as edited.
        ex.copy(sets = ex.sets.map { s -> s.copy(hrBpm = s.hrBpm ?: live.sets.firstOrNull { it.id == s.id }?.hrBpm) })
    }
    return edited.copy(exercises = merged, hr = latest.hr)
}

/**
 * The when has no else branch, so a new PrKind won't compile until it gets a label here.
 */
private fun prKindName(kind: PrKind): String = when (kind) {
    PrKind.WEIGHT -> "Weight"
    PrKind.VOLUME -> "Volume"
    PrKind.ONE_RM -> "Estimated 1RM"
}

