/*
 * The cardio screens: a duration picker with a touch ring, the live session with its countdown
 * ring, heart rate and pause / finish / cancel controls, and the summary of a finished log. Every
 * action is a call on app.cardio; the screens keep only dialog flags and the picked minutes.
 * Turns touches on the duration ring into arc values by passing each offset with the input area's
 * size to DurationArc.fromPoint and handing the result to onChange.
 */
package com.vallezo.app.ui.workout

import android.os.SystemClock
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.ConnState
import com.vallezo.app.data.CardioLog
import com.vallezo.app.data.CardioSession
import com.vallezo.app.data.workout.fmtDuration
import com.vallezo.app.ui.ActivityStyle
import com.vallezo.app.ui.BackCircle
import com.vallezo.app.ui.BigNum
import com.vallezo.app.ui.Kicker
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.Pill
import com.vallezo.app.ui.Title
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.roundToInt

/** Duration picker: tap the ring to set the minutes, then start the session. */
@Composable
fun CardioDurationScreen(type: String, onCancel: () -> Unit, onStart: (Int) -> Unit) {
    val minutes = remember { newCardioState() }
    BackHandler(onBack = onCancel)
    Column(
        Modifier.fillMaxSize().background(Onyx.black).statusBarsPadding().navigationBarsPadding().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth()) { BackCircle(onCancel) }
        Text(type.uppercase(), style = Kicker.copy(color = ActivityStyle.color(type)))
        Text("How long?", style = Title)
        Spacer(Modifier.weight(1f))
        DurationArc(minutes.intValue) { setDurationMinutes(it, minutes) }
        Spacer(Modifier.weight(1f))
        WideButton("Start", containerColor = ActivityStyle.color(type)) { reportDurationMinutes(onStart, minutes) }
    }
}

/** The picker's minutes before the ring is touched. */
private fun newCardioState(): MutableIntState = mutableIntStateOf(30)

private fun setDurationMinutes(value: Int, minutes: MutableIntState) {
    minutes.intValue = value
}

private fun reportDurationMinutes(onStart: (Int) -> Unit, minutes: MutableIntState) = onStart(minutes.intValue)

/** A ring filled up to [minutes] of the longest session, with the minutes in its centre. */
@Composable
fun DurationArc(minutes: Int, onChange: (Int) -> Unit) {
    Box(
        Modifier.size(260.dp).pointerInput(onChange) { invokeDurationArc(onChange) },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) { drawDurationArc(minutes / DurationArc.MAX_MIN.toFloat(), Onyx.orange) }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$minutes", style = BigNum.copy(color = Onyx.text, fontSize = 44.sp))
            Text("min", style = Muted)
        }
    }
}

/** Maps a touch on the ring to minutes: clockwise from twelve o'clock, in steps of five. */
private object DurationArc {
    /** The longest session the manager accepts. */
    const val MAX_MIN = 180

    fun fromPoint(x: Float, y: Float, w: Int, h: Int): Int {
        val turn = (atan2(x - w / 2f, h / 2f - y) / (2 * PI)).let { if (it < 0) it + 1 else it }
        return ((turn * MAX_MIN / 5).roundToInt() * 5).coerceIn(5, MAX_MIN)
    }
}

/** Report the arc value for a touch point within the given bounds. */
private fun reportArcPoint(onChange: (Int) -> Unit, size: IntSize, offset: Offset) =
    onChange(DurationArc.fromPoint(offset.x, offset.y, size.width, size.height))

/** Touch input along the ring sets the duration. */
private suspend fun PointerInputScope.invokeDurationArc(onChange: (Int) -> Unit) {
    // Size is read on each offset, so every value follows the current bounds.
    detectTapGestures { offset -> reportArcPoint(onChange, size, offset) }
}

/** A grey track with an arc over [fraction] of it, starting at twelve o'clock. */
private fun DrawScope.drawDurationArc(fraction: Float, color: Color) {
    val stroke = 14.dp.toPx()
    val inset = Offset(stroke / 2, stroke / 2)
    val arcSize = size.copy(width = size.width - stroke, height = size.height - stroke)
    drawArc(Onyx.line, 0f, 360f, false, inset, arcSize, style = Stroke(stroke))
    drawArc(color, -90f, 360f * fraction.coerceIn(0f, 1f), false, inset, arcSize, style = Stroke(stroke, cap = StrokeCap.Round))
}

/**
 * Live session: the time left on a ring that fills toward the target, heart rate and band totals,
 * and pause / resume, finish and cancel. Back and the arrow only minimize.
 */
@Composable
fun CardioWorkoutScreen(app: OnyxApp, session: CardioSession, onClose: () -> Unit, onDone: (CardioLog) -> Unit) {
    val ctx = LocalContext.current
    val color = ActivityStyle.color(session.activity)
    val finishAsk = remember { mutableStateOf(false) }
    var cancelAsk by remember { mutableStateOf(false) }
    // The session's clock runs on elapsedRealtime, so the screen reads it again every second.
    var now by remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    LaunchedEffect(Unit) {
        while (true) {
            now = SystemClock.elapsedRealtime()
            delay(1_000)
        }
    }
    BackHandler(onBack = onClose)
    val left = session.remaining(now) / 1_000
    Column(
        Modifier.fillMaxSize().background(Onyx.black).statusBarsPadding().navigationBarsPadding().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(40.dp).background(Onyx.card2, RoundedCornerShape(10.dp)).clickable(onClick = onClose),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.KeyboardArrowDown, "Minimize", tint = Onyx.text) }
            Spacer(Modifier.weight(1f))
            BandStatusPill(app)
        }
        Text(session.activity.uppercase(), style = Kicker.copy(color = color))
        Text(if (session.paused) "Paused" else "In progress", style = Title)
        Box(Modifier.size(260.dp), contentAlignment = Alignment.Center) {
            Canvas(Modifier.fillMaxSize()) { drawDurationArc(session.elapsed(now).toFloat() / session.targetMs, color) }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("%d:%02d".format(left / 60, left % 60), style = BigNum.copy(color = Onyx.text, fontSize = 44.sp))
                Text("left of ${session.targetMs / 60_000} min", style = Muted)
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A tap asks the band for a reading; without a link the manager refuses at once.
            CardioStat(
                "Heart rate",
                session.latestHr?.let { "$it bpm" } ?: "–",
                Onyx.red,
                Modifier.weight(1f).clickable {
                    if (!app.cardio.measureHeartRate())
                        Toast.makeText(ctx, "Connect your band to check heart rate", Toast.LENGTH_SHORT).show()
                },
            )
            CardioStat("Steps", session.steps?.toString() ?: "–", Onyx.text, Modifier.weight(1f))
            CardioStat("kcal", session.calories?.toString() ?: "–", Onyx.text, Modifier.weight(1f))
        }
        Spacer(Modifier.weight(1f))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            WideButton(
                if (session.paused) "Resume" else "Pause",
                Modifier.weight(1f),
                containerColor = Onyx.card2,
                contentColor = Onyx.text,
            ) { toggleCardioPause(session, app) }
            WideButton("Finish", Modifier.weight(1f), containerColor = DoneGreen) { finishAsk.value = true }
        }
        TextButton(onClick = { cancelAsk = true }) { Text("Cancel session", color = Onyx.mute) }
    }
    if (finishAsk.value) {
        AlertDialog(
            onDismissRequest = { finishAsk.value = false },
            title = { Text("Finish ${session.activity.lowercase()}?") },
            text = { Text("The session is saved with the time so far.") },
            confirmButton = { TextButton(onClick = { finishCardioWorkout(app, onDone, finishAsk) }) { Text("Finish") } },
            dismissButton = { TextButton(onClick = { finishAsk.value = false }) { Text("Never mind") } },
            containerColor = Onyx.card,
        )
    }
    // Confirming discards the session, then leaves the screen through onClose.
    if (cancelAsk) {
        AlertDialog(
            onDismissRequest = { cancelAsk = false },
            title = { Text("Cancel session?") },
            text = { Text("This session will be discarded.") },
            confirmButton = { TextButton(onClick = { cancelAsk = false; app.cardio.cancel(); onClose() }) { Text("Cancel session") } },
            dismissButton = { TextButton(onClick = { cancelAsk = false }) { Text("Never mind") } },
            containerColor = Onyx.card,
        )
    }
}

private fun toggleCardioPause(session: CardioSession, app: OnyxApp) {
    if (session.paused) app.cardio.resume() else app.cardio.pause()
}

/** Closes the dialog and hands the log on; nothing is handed on when no session was left. */
private fun finishCardioWorkout(app: OnyxApp, onDone: (CardioLog) -> Unit, finishAsk: MutableState<Boolean>) {
    finishAsk.value = false
    app.cardio.finish()?.let(onDone)
}

/**
 * A finished session: duration, heart rate, intensity, active kcal and steps. The log is read
 * again from history, so figures settled by a later band sync appear at once.
 */
@Composable
fun CardioLogScreen(app: OnyxApp, log: CardioLog, onClose: () -> Unit) {
    val history by app.cardio.history.collectAsState()
    val l = history.firstOrNull { it.id == log.id } ?: log
    var deleteAsk by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().background(Onyx.black).statusBarsPadding().navigationBarsPadding()
            .verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        Text(l.activity.uppercase(), style = Kicker.copy(color = ActivityStyle.color(l.activity)))
        Text(fmtDuration(l.durationMs), style = Title)
        Text(fullDate(l.startedAtMs), style = Muted.copy(fontSize = 13.sp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CardioStat("Avg HR", l.avgHr?.toString() ?: "–", Onyx.red, Modifier.weight(1f))
            CardioStat("Max HR", l.maxHr?.toString() ?: "–", Onyx.red, Modifier.weight(1f))
            CardioStat("Intensity", l.intensityPct?.let { "$it%" } ?: "–", Onyx.orange, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CardioStat("Active kcal", l.activeKcal?.toString() ?: "–", Onyx.text, Modifier.weight(1f))
            CardioStat("Steps", l.steps?.toString() ?: "–", Onyx.text, Modifier.weight(1f))
        }
        if (l.awaitingBand) Text("Steps and kcal are settled when your band syncs.", style = Muted)
        WideButton("Done", onClick = onClose)
        TextButton(onClick = { deleteAsk = true }) { Text("Delete", color = Onyx.red) }
    }
    if (deleteAsk) {
        AlertDialog(
            onDismissRequest = { deleteAsk = false },
            title = { Text("Delete this session?") },
            confirmButton = { TextButton(onClick = { deleteAsk = false; app.cardio.deleteLog(l.id); onClose() }) { Text("Delete") } },
            dismissButton = { TextButton(onClick = { deleteAsk = false }) { Text("Never mind") } },
            containerColor = Onyx.card,
        )
    }
}

/** The band link as a pill: green while connected or syncing, with the battery when known. */
@Composable
fun BandStatusPill(app: OnyxApp, modifier: Modifier = Modifier) {
    val band by app.band.state.collectAsState()
    val text = when (band.conn) {
        ConnState.CONNECTED -> "Band" + (band.battery?.let { " · $it%" } ?: "")
        ConnState.SYNCING -> "Syncing"
        ConnState.SCANNING, ConnState.CONNECTING, ConnState.SETTING_UP -> "Connecting"
        else -> "Band offline"
    }
    val linked = band.conn == ConnState.CONNECTED || band.conn == ConnState.SYNCING
    Box(modifier) { Pill(text, if (linked) Onyx.green else Onyx.mute) }
}

/** One labelled figure on a card tile. */
@Composable
fun CardioStat(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(
        modifier
            .background(Onyx.card, RoundedCornerShape(14.dp))
            .border(1.dp, Onyx.line, RoundedCornerShape(14.dp))
            .padding(12.dp),
    ) {
        Text(label.uppercase(), style = Muted.copy(fontSize = 10.sp, letterSpacing = 1.sp))
        Text(value, maxLines = 1, style = BigNum.copy(color = color, fontSize = 18.sp))
    }
}
