/*
 * Draws the live workout screen from the workouts holder's flows (active workout, rest timer,
 * database) and the band state, and sends every user action back as a call on that holder.
 * Remembered local flags decide which sheet or dialog is open. Each one is composed after the main
 * column so it overlays it, and each clears its own flag when dismissed. A picker request records
 * whether the chosen exercise is added or replaces one. Finishing counts done and open sets before
 * it asks. The back gesture only minimizes; the screen is left through onFinished or onCancelled.
 */
package com.vallezo.app.ui.workout

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.workout.HrKind
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body
import kotlinx.coroutines.launch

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
    val band by app.band.state.collectAsState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // These flags use plain remember, so they reset whenever this composable leaves composition.
    var pickerRequest by remember { mutableStateOf<PickerRequest?>(null) }
    var showRestSheet by remember { mutableStateOf(false) }
    var finishAsk by remember { mutableStateOf(false) }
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
            SquareIcon(onMinimize) { Icon(Icons.Filled.KeyboardArrowDown, null, tint = Onyx.text) }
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
                        // While a check is running a tap does nothing, so a second check cannot
                        // start. The launch uses the composition scope, so it is cancelled when
                        // the screen leaves composition.
                        if (!checkingHr) scope.launch { app.workoutHr.check(ctx, band, s, w) }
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
                    .background(doneGreen, RoundedCornerShape(10.dp))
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
        // Arguments are positional lambdas, so their order matters: update the workout, save the
        // database, add, replace by id, header, footer, whether an exercise already has a reading,
        // measure after an exercise, and open the explanation for that exercise's latest mark.
        EditorList(
            s,
            w,
            EditorMode.LIVE,
            notes,
            { s.update(it) },
            { s.save(db) },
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
            { wexId -> w.hr.any { it.wexId == wexId } },
            { wex -> app.workoutHr.measureAfter(w, wex) },
            { wexId -> hrMark = w.hr.lastOrNull { it.wexId == wexId } },
        )
    }
    // The picker is shown whenever a request exists. The boolean tells it whether it is replacing.
    pickerRequest?.let { req ->
        ExercisePickerSheet(s, req.replaceId != null, { pickerRequest = null }) { e ->
            when {
                // Replacing is checked before a superset target. With neither set, the exercise is
                // appended.
                req.replaceId != null -> s.replaceExercise(req.replaceId, e)
                req.supersetFor != null -> s.addToSuperset(req.supersetFor, e)
                else -> s.addExercise(e)
            }
            // Clearing the request closes the sheet once an exercise is chosen.
            pickerRequest = null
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
        HrExplainDialog(app.workoutHr, mark, exName, preBpm, workout = w, onDismiss = { hrMark = null })
    }
    // A confirmed name is applied and the dialog is closed in the same callback.
    if (showRename) RenameDialog(w.name, { showRename = false }) { s.applyRenameWorkout(it); showRename = false }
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
            confirmButton = {
                TextButton(onClick = {
                    finishAsk = false
                    if (done > 0) s.finish()?.let(onFinished)
                }) { Text(if (done == 0) "OK" else "Finish") }
            },
            dismissButton = {
                if (done > 0) TextButton(onClick = { finishAsk = false }) { Text("Never mind") }
            },
            containerColor = Onyx.card,
        )
    }
    // Confirming discards through the holder first, then calls onCancelled so the caller can leave
    // the screen.
    if (cancelAsk) {
        AlertDialog(
            onDismissRequest = { cancelAsk = false },
            title = { Text("Cancel workout?") },
            text = { Text("This workout will be discarded.") },
            confirmButton = { TextButton(onClick = { cancelAsk = false; s.cancel(); onCancelled() }) { Text("Cancel workout") } },
            dismissButton = { TextButton(onClick = { cancelAsk = false }) { Text("Never mind") } },
            containerColor = Onyx.card,
        )
    }
}
