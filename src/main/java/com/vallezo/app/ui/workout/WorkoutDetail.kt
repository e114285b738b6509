/*
 * Renders finished-workout views: a detail page for a past session and a post-workout summary.
 * Both re-read the workout from the store's db flow on every recomposition, so edits such as a
 * rename appear at once, and both embed a shared heart-rate card. PR hits come from store.prsFor
 * and are matched to sets by set id. Set text comes from summary and oneRm, and heart-rate
 * percentages come from WorkoutHeartRate.checkIntensity. Tapping a per-lift heart-rate line opens
 * an explain dialog for that mark. Private helpers lay out the stat row, tiles and labelled
 * heart-rate lines.
 */
package com.vallezo.app.ui.workout

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.workout.HrKind
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.PrKind
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.fmtDuration
import com.vallezo.app.data.workout.hrRecoveryDrop
import com.vallezo.app.data.workout.oneRm
import com.vallezo.app.data.workout.summary
import com.vallezo.app.ui.BigNum
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.ChevronRight
import com.vallezo.app.ui.IconText
import com.vallezo.app.ui.Kicker
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.Title

/** Past-workout detail. */
@Composable
fun WorkoutDetail(
    store: WorkoutStore,
    hrTracker: WorkoutHeartRate,
    initial: Workout,
    onSaveTemplate: (() -> Unit)?,
    onDeleted: (() -> Unit)?,
    onShare: (() -> Unit)? = null,
) {
    // Collecting the flow makes this composable recompose whenever the store's db changes, which
    // is what refreshes w after a rename.
    val db by store.db.collectAsState()
    // The stored copy wins over the passed-in one; initial is only used when no history entry has
    // the same id.
    val w = db.history.firstOrNull { it.id == initial.id } ?: initial
    // Maps each PR set's id to the PR kinds it hit, and is recomputed only when w changes. If
    // prsFor returned two entries for one set id, associate would keep the last one.
    val prMap = remember(w) { store.prsFor(w).associate { it.setId to it.kinds } }
    // Independent UI flags. At most one dialog is driven by each: the overflow menu, the rename
    // dialog, the notes dialog, the delete confirmation, and the per-exercise sticker dialog while
    // exSnap is non-null. The menu items change the first two through their state holders.
    val menuState = remember { mutableStateOf(false) }
    var menuOpen by menuState
    val renameState = remember { mutableStateOf(false) }
    var renameShown by renameState
    var noteShown by remember { mutableStateOf(false) }
    var deleteShown by remember { mutableStateOf(false) }
    var exSnap by remember { mutableStateOf<ExerciseSnap?>(null) }

    // Shown as long as a snapshot is held; the dismiss lambda clears exSnap, which removes the
    // dialog on the next recomposition.
    exSnap?.let { ExerciseStickerDialog(it) { exSnap = null } }
    if (renameShown) {
        // The dialog closes itself before the store rename so the new name shows through the db
        // flow rather than through any local state.
        RenameDialog(w.name, { renameShown = false }) {
            renameShown = false
            store.renameWorkout(w.id, it)
        }
    }
    if (noteShown) {
        // The draft starts from the stored notes. Save replaces the workout's notes; like a rename
        // it shows through the db flow.
        var note by remember { mutableStateOf(w.notes) }
        AlertDialog(
            onDismissRequest = { noteShown = false },
            confirmButton = {
                TextButton(onClick = {
                    noteShown = false
                    store.saveWorkout(w.copy(notes = note.trim()))
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { noteShown = false }) { Text("Cancel", color = Onyx.mute) }
            },
            title = { Text("Workout notes") },
            text = {
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    placeholder = { Text("How did it go?") },
                    colors = fieldColors(),
                )
            },
            containerColor = Onyx.card,
        )
    }
    // The workout is removed only on Delete; Cancel and outside taps just close the dialog.
    if (deleteShown && onDeleted != null) {
        AlertDialog(
            onDismissRequest = { deleteShown = false },
            confirmButton = {
                TextButton(onClick = { deleteShown = false; onDeleted() }) { Text("Delete", color = Onyx.red) }
            },
            dismissButton = {
                TextButton(onClick = { deleteShown = false }) { Text("Cancel", color = Onyx.mute) }
            },
            title = { Text("Delete workout?") },
            text = { Text("\u201c${w.name}\u201d will be removed from your history.") },
            containerColor = Onyx.card,
        )
    }

    Column(
        Modifier.fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                w.name,
                Modifier.weight(1f).clickable { renameShown = true },
                style = Title.copy(fontSize = 22.sp),
            )
            Box {
                MoreButton { menuOpen = true }
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false },
                    containerColor = Onyx.card,
                ) {
                    // Share, Save as template and Delete only appear when their callback is
                    // supplied, so callers can hide an action by passing null. Delete asks for
                    // confirmation first.
                    WorkoutDropdownMenuContent(
                        onShare,
                        onSaveTemplate,
                        onDeleted?.let { { deleteShown = true } },
                        menuState,
                        renameState,
                    ).invoke(this)
                }
            }
        }
        Text(fullDate(w.startMs), style = Muted.copy(fontSize = 13.sp))
        // The workout's notes, or a prompt to add some; a tap opens the notes dialog.
        Text(
            w.notes.ifBlank { "Add a note" },
            Modifier.clickable { noteShown = true },
            style = Muted.copy(color = if (w.notes.isBlank()) Onyx.orange else Onyx.text, fontSize = 13.sp),
        )
        // Sums PR kinds rather than PR sets: one set that hits two kinds counts as 2.
        val prCount = prMap.values.sumOf { it.size }
        StatRow(w, store, prCount)
        w.exercises.forEach { we ->
            val exercise = store.exercise(we.exerciseId)
            Row(Modifier.padding(top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    exercise.name,
                    Modifier.weight(1f),
                    style = Body.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                )
                StickerPill({ exSnap = exerciseSnap(store, hrTracker, w, we) })
                // The 1RM column header only appears for categories that count volume. Per-set
                // values below can still be null and then show nothing.
                if (exercise.category.countsVolume) {
                    Text("1RM", Modifier.padding(start = 10.dp), style = Body.copy(fontWeight = FontWeight.Bold))
                }
            }
            // Normal sets are numbered in order; other set types show their short tag.
            var n = 0
            we.sets.forEach { s ->
                val label = if (s.type == SetType.NORMAL) (++n).toString() else s.type.short
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        label,
                        Modifier.width(30.dp),
                        style = Body.copy(
                            color = if (s.type == SetType.NORMAL) Onyx.mute else Onyx.orange,
                            fontSize = 15.sp,
                        ),
                    )
                    Text(
                        s.summary(exercise.category),
                        Modifier.weight(1f),
                        style = Body.copy(color = Onyx.mute, fontSize = 15.sp),
                    )
                    // A heart icon with the bpm is shown only for sets that recorded a heart-rate
                    // reading.
                    s.hrBpm?.let { bpm ->
                        IconText(
                            OnyxIcons.heart,
                            "$bpm",
                            Muted.copy(color = Onyx.red),
                            Modifier.padding(end = 10.dp),
                            iconSize = 13.dp,
                            spacing = 3.dp,
                        )
                    }
                    val e1 = s.oneRm(exercise.category)
                    // The estimate is rounded to a whole number, so 102.6 shows as 103.
                    if (e1 != null) Text(
                        "%.0f".format(e1),
                        style = Body.copy(color = Onyx.mute, fontSize = 15.sp),
                    )
                }
                // PR badges go on their own row, indented 30dp to line up under the set text past
                // the label column.
                val hits = prMap[s.id]
                if (hits != null) {
                    Row(
                        Modifier.padding(start = 30.dp, bottom = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        hits.forEach { kind -> PrBadge(kind.label) }
                    }
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        HeartRateCard(store, hrTracker, w)
        // Extra bottom space is added only when both Save as template and Delete callbacks are
        // present.
        if (onSaveTemplate != null && onDeleted != null) {
            Spacer(Modifier.height(8.dp))
        }
    }
}


/** Post-workout screen: verdict, PRs, exercise summary, save-as-template. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun WorkoutSummaryScreen(
    store: WorkoutStore,
    hrTracker: WorkoutHeartRate,
    initial: Workout,
    canShare: Boolean = false,
    shareData: () -> Bitmap? = { null },
    onDone: () -> Unit,
) {
    // Reads the live workout the same way as WorkoutDetail, falling back to initial when it is not
    // in history.
    val db by store.db.collectAsState()
    val w = db.history.firstOrNull { it.id == initial.id } ?: initial
    val prs = remember(w) { store.prsFor(w) }
    val prCount = prs.sumOf { it.kinds.size }
    // The workout's ordinal is the number of history entries that started at or before it. With
    // start times 100, 200 and 300, the one at 200 is #2.
    val workoutNumber = store.db.value.history.count { it.startMs <= w.startMs }
    // Matches the workout's templateId against saved templates. That match decides whether the
    // footer offers to update an existing template or to save a new one.
    val fromTemplate = store.templates().firstOrNull { it.id == w.templateId }
    var savedToast by remember { mutableStateOf(false) }
    var showSelfie by remember { mutableStateOf(false) }

    // While the selfie flag is set, the whole summary is replaced by the share screen. The early
    // return skips the rest of the layout, and the share screen's close callback clears the flag.
    if (showSelfie) {
        val summary = ShareInfo(
            w.name,
            w.startMs,
            fmtDuration(w.durationMs),
            store.volume(w).toLong(),
            prCount,
            hrTracker.workoutIntensity(w),
        )
        // shareData runs during composition, so it is called again on every recomposition while
        // the selfie screen is shown.
        val route = shareData()
        ShareSelfieScreen(summary, route) { showSelfie = false }
        return
    }

    Column(
        Modifier.fillMaxSize()
            .background(Onyx.black)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Spacer(Modifier.height(24.dp))
        Text("WORKOUT COMPLETE", style = Kicker)
        // The headline only changes on whether any PR kind was hit in this session.
        val verdict = if (prCount > 0) "New records. Nice work." else "Nice work."
        Text(verdict, style = Title)
        Text("Workout #$workoutNumber · ${w.name}", style = Muted.copy(fontSize = 13.sp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            SummaryTile("Duration", fmtDuration(w.durationMs), Modifier.weight(1f))
            // Volume is truncated to a whole number and formatted with grouping separators for the
            // default locale, e.g. 12345.6 becomes 12,345.
            SummaryTile("Volume kg", "%,d".format(store.volume(w).toLong()), Modifier.weight(1f))
            SummaryTile("PRs", prCount.toString(), Modifier.weight(1f), if (prCount > 0) DoneGreen else Onyx.text)
        }
        if (canShare) {
            WideButton("Share a selfie", onClick = { showSelfie = true })
        }

        HeartRateCard(store, hrTracker, w)

        // The records card is skipped entirely when the session set no PRs.
        if (prs.isNotEmpty()) {
            Column(
                Modifier.fillMaxWidth()
                    .background(Onyx.card, RoundedCornerShape(16.dp))
                    .border(1.dp, DoneGreen.copy(alpha = 0.4f), RoundedCornerShape(16.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("PERSONAL RECORDS", style = Kicker.copy(color = DoneGreen))
                prs.forEach { hit ->
                    val we = w.exercises.first { we -> we.sets.any { it.id == hit.setId } }
                    val exercise = store.exercise(we.exerciseId)
                    val top = we.sets.first { it.id == hit.setId }
                    Text(exercise.name, style = Body.copy(fontWeight = FontWeight.SemiBold))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            top.summary(exercise.category),
                            Modifier.align(Alignment.CenterVertically),
                            style = Muted.copy(color = Onyx.text),
                        )
                        hit.kinds.forEach { kind ->
                            val label = if (kind == PrKind.ONE_RM) {
                                "1RM " + "%.0f".format(top.oneRm(exercise.category) ?: 0.0)
                            } else kind.label
                            PrBadge(label)
                        }
                    }
                }
            }
        }

        Column(
            Modifier.fillMaxWidth()
                .background(Onyx.card, RoundedCornerShape(16.dp))
                .border(1.dp, Onyx.line, RoundedCornerShape(16.dp))
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text("EXERCISES", style = Kicker.copy(color = Onyx.mute))
            w.exercises.forEach { we ->
                val exercise = store.exercise(we.exerciseId)
                // The best set is the one with the highest 1RM estimate, with null estimates
                // counted as 0.0. If every estimate is null, maxByOrNull returns the first set. An
                // exercise with no sets gets no summary text.
                val top = we.sets.maxByOrNull { it.oneRm(exercise.category) ?: 0.0 }
                Row {
                    Text("${we.sets.size} × ${exercise.name}", Modifier.weight(1f), style = Body)
                    if (top != null) Text(top.summary(exercise.category), style = Muted.copy(color = Onyx.text))
                }
            }
        }

        Text(
            "Strength time and PRs now count towards today's Active score.",
            style = Muted,
        )

        // savedToast gates the footer. Before a save it shows one of the two buttons; after either
        // save it shows the confirmation text. The flag is remembered local state, not a stored
        // value.
        if (fromTemplate != null && !savedToast) {
            WideButton(
                "Update “${fromTemplate.name}” with today's weights",
                containerColor = Onyx.orangeDim,
                contentColor = Onyx.orange,
            ) {
                // The new template is built from today's workout but given the existing template's
                // name and id, so it carries the matched template's identity. Its lastUsedMs is
                // then set to this workout's end time.
                val next = store.templateFrom(w, fromTemplate.name, fromTemplate.id)
                store.saveTemplate(next.copy(lastUsedMs = w.endMs))
                savedToast = true
            }
        } else if (fromTemplate == null && !savedToast) {
            WideButton(
                "Save as template",
                containerColor = Onyx.orangeDim,
                contentColor = Onyx.orange,
            ) {
                // With no matching template, the template is built from the workout using only the
                // workout argument.
                store.saveTemplate(store.templateFrom(w))
                savedToast = true
            }
        } else {
            Text("Template saved.", style = Muted.copy(color = DoneGreen))
        }

        WideButton("Done", onClick = onDone)
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
fun HeartRateCard(store: WorkoutStore, hrTracker: WorkoutHeartRate, w: Workout) {
    // Workouts without any heart-rate marks render no card at all.
    if (w.hr.isEmpty()) return
    var explain by remember { mutableStateOf<HrMark?>(null) }
    // Prefers the resting rate stored on the workout and otherwise asks the tracker; it may still
    // be null.
    val resting = w.restHr ?: hrTracker.restingHr()
    if (w.restHr == null || w.maxHr == null) hrTracker.maxHr()
    val pre = w.hr.firstOrNull { it.kind == HrKind.PRE_WORKOUT }
    val exMarks = w.hr.filter { it.kind == HrKind.AFTER_EXERCISE }
    // Highest reading per exercise (or per timestamp when the mark has no exercise).
    val peakPerLift = exMarks.groupBy { it.wexId ?: it.timeMs }
        .values.map { group -> group.maxBy { it.bpm } }
    val recMark = w.hr.firstOrNull { it.kind == HrKind.RECOVERY }
    val manual = w.hr.filter { it.kind == HrKind.MANUAL }
    // Picks the highest per-lift peak. It is used for the "hardest" line, which only appears when
    // there are at least two peaks.
    val hardest = peakPerLift.maxByOrNull { it.bpm }

    Column(
        Modifier.fillMaxWidth()
            .background(Onyx.card, RoundedCornerShape(16.dp))
            .border(1.dp, Onyx.red.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("HEART RATE", style = Kicker.copy(color = Onyx.red))

        if (pre != null) {
            val right = (resting?.let { " · resting $it" } ?: "")
            // Warns when the pre-workout reading is at least 15 bpm above resting. With resting
            // 55, a reading of 72 (17 over) warns and 68 (13 over) does not. There is no warning
            // when resting is unknown.
            val warning = if (resting != null && pre.bpm - resting >= 15) {
                "Higher than usual: you may not be fully recovered."
            } else null
            HrLine("Pre-workout", "${pre.bpm} bpm$right", warning)
        }

        peakPerLift.forEach { mark ->
            val name = mark.wexId
                ?.let { id -> w.exercises.firstOrNull { it.id == id } }
                ?.let { we -> store.exercise(we.exerciseId).name }
                ?: mark.label
            val pct = hrTracker.checkIntensity(w, mark)
            // The percentage suffix is appended only when checkIntensity returns a value, giving
            // e.g. "135 · 72%".
            val right = "${mark.bpm}" + if (pct != null) " · ${pct}%" else ""
            HrLine(name, right, iconLeft = true, onClick = { explain = mark })
        }

        if (peakPerLift.size > 1 && hardest != null) {
            val we = hardest.wexId?.let { id -> w.exercises.firstOrNull { it.id == id } }
            val name = we?.let { store.exercise(it.exerciseId).name } ?: hardest.label
            Text(
                "Hardest on your heart: $name",
                style = Muted.copy(color = Onyx.text),
            )
        }

        if (manual.isNotEmpty()) {
            manual.forEach { m -> HrLine("Check ${m.label}", "${m.bpm}", iconLeft = true) }
        }

        // The peak intensity is the largest non-null percentage across the per-lift peaks; the
        // line is omitted when none has a percentage.
        val peak = peakPerLift
            .mapNotNull { hrTracker.checkIntensity(w, it) }
            .maxOrNull()
        if (peak != null) {
            HrLine("Peak intensity", "$peak%")
        }

        if (recMark != null) {
            // The recovery mark's label is used as the row title, with its first character
            // upper-cased.
            val drop = recMark.label.replaceFirstChar { it.uppercase() }
            // The drop is appended only when it is positive; a null, zero or negative value leaves
            // the suffix empty.
            val dropAmt = (w.hrRecoveryDrop?.takeIf { it > 0 })
            val extra = dropAmt?.let { " · dropped $it" } ?: ""
            HrLine(drop, "${recMark.bpm} bpm$extra")
        }

        if (peakPerLift.isNotEmpty()) {
            Text(
                "% = how close each lift came to your best, plus PRs and consistency. Wrist heart-rate readings while lifting are estimates.",
                style = Muted.copy(fontSize = 11.sp),
            )
        }
    }

    // Tapping a per-lift line stores its mark in explain, which opens this dialog with that
    // exercise's name and the workout's pre-workout bpm. Dismissal clears explain.
    explain?.let { m ->
        val name = m.wexId
            ?.let { id -> w.exercises.firstOrNull { it.id == id } }
            ?.let { we -> store.exercise(we.exerciseId).name }
        val preBpm = w.hr.firstOrNull { it.kind == HrKind.PRE_WORKOUT }?.bpm
        HrExplainDialog(
            hrTracker,
            m,
            name,
            preBpm,
            w = w,
            onDismiss = { explain = null },
        )
    }
}

@Composable
private fun HrLine(
    label: String,
    value: String,
    warning: String? = null,
    iconLeft: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // When onClick is given, the whole line, including any warning under it, becomes the tap
    // target and a chevron is drawn at the end.
    Column(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label takes the remaining width and is cut to one ellipsised line, so long
            // exercise names never push the value off the row.
            Text(
                label,
                Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Body.copy(fontSize = 14.sp),
            )
            // The heart icon sits just before the value, between the label and the number.
            if (iconLeft) {
                Icon(
                    OnyxIcons.heart,
                    null,
                    Modifier.padding(end = 4.dp).size(14.dp),
                    tint = Onyx.red,
                )
            }
            Text(value, style = Body.copy(color = Onyx.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold))
            if (onClick != null) ChevronRight(size = 18.dp)
        }
        // The optional warning is drawn in orange on its own line under the row.
        warning?.let { Text(it, style = Muted.copy(color = Onyx.orange)) }
    }
}

@Composable
private fun StatRow(w: Workout, store: WorkoutStore, prCount: Int) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        IconText(
            OnyxIcons.duration,
            fmtDuration(w.durationMs),
            Body.copy(color = Onyx.mute, fontSize = 15.sp),
            iconSize = 18.dp,
        )
        IconText(
            OnyxIcons.volume,
            fmtVolume(store.volume(w)),
            Body.copy(color = Onyx.mute, fontSize = 15.sp),
            iconSize = 18.dp,
        )
        // Pluralises by count: 1 gives "1 PR", while 0 or 2 give "0 PRs" and "2 PRs". The text
        // turns green once any PR exists.
        IconText(
            OnyxIcons.trophy,
            "$prCount PR${if (prCount == 1) "" else "s"}",
            Body.copy(color = if (prCount > 0) DoneGreen else Onyx.mute, fontSize = 15.sp),
            iconSize = 18.dp,
        )
    }
}

@Composable
private fun SummaryTile(title: String, value: String, modifier: Modifier, fg: Color = Onyx.text) {
    Column(
        modifier
            .background(Onyx.card, RoundedCornerShape(14.dp))
            .border(1.dp, Onyx.line, RoundedCornerShape(14.dp))
            .padding(12.dp),
    ) {
        // Titles are upper-cased here, so callers pass them in normal case.
        Text(title.uppercase(), style = Muted.copy(fontSize = 10.sp, letterSpacing = 1.sp))
        // Values are kept to one line so the three equal-weight tiles stay the same height.
        Text(value, maxLines = 1, style = BigNum.copy(color = fg, fontSize = 18.sp))
    }
}
