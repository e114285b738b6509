/*
 * Builds the strength-training home screen, with a Start tab and a History tab, plus the sheets
 * and dialogs that open over it. WorkoutHomeScreen holds all screen state and reads the store's db
 * and active flows. It passes plain lists and callbacks down to StartTab and HistoryTab, which
 * never change that state themselves. Each overlay is driven by one state field: setting preview,
 * selected, shareMode, pendingStart/pendingEmpty or pendingDelete shows it, and clearing it hides
 * it. Every start request goes through WorkoutHomeScreenStart.start, so a running workout is never
 * silently replaced.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.fmtDuration
import com.vallezo.app.ui.BackCircle
import com.vallezo.app.ui.Body
import com.vallezo.app.ui.H2
import com.vallezo.app.ui.IconText
import com.vallezo.app.ui.Kicker
import com.vallezo.app.ui.Muted
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.Title
import com.vallezo.app.ui.body

/**
 * ModalBottomSheet and rememberModalBottomSheetState are Material 3 experimental APIs, hence the
 * opt-in. The screen composes either the selfie share screen alone or the tab layout followed by
 * whichever overlays are currently set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WorkoutHomeScreen(
    app: OnyxApp,
    onBack: () -> Unit,
    onOpenActive: () -> Unit,
    onEditTemplate: (Template?) -> Unit
) {
    val store = app.workouts
    // Collected as Compose state, so any change the store publishes (templates, history, the
    // autoHr flag) recomposes the screen with fresh values.
    val db by store.db.collectAsState()
    // The state holders are kept as values as well, for the sheet and dialog contents that
    // change them.
    val activeState = store.active.collectAsState()
    val active by activeState
    // 0 is the Start tab and 1 is History. This is the only value kept with rememberSaveable, so
    // it survives recreation while open sheets and dialogs do not.
    val tabState = rememberSaveable { mutableStateOf(0) }
    var tab by tabState
    val previewState = remember { mutableStateOf<Template?>(null) }
    var preview by previewState
    val pendingStartState = remember { mutableStateOf<Template?>(null) }
    var pendingStart by pendingStartState
    // This is a separate flag because an empty-workout request has a null template, which
    // pendingStart cannot tell apart from no request at all.
    val pendingEmptyState = remember { mutableStateOf(false) }
    var pendingEmpty by pendingEmptyState
    val selectedState = remember { mutableStateOf<Workout?>(null) }
    var selected by selectedState
    val pendingDeleteState = remember { mutableStateOf<Template?>(null) }
    var pendingDelete by pendingDeleteState
    val shareWorkoutState = remember { mutableStateOf<Workout?>(null) }
    var shareWorkout by shareWorkoutState
    // 0 means no share sheet, 1 means share (set by onShare) and 2 means import (set by onImport).
    // shareTemplateId holds the template id from a card's Share item, or null from the header Share
    // chip.
    val shareModeState = remember { mutableStateOf(0) }
    var shareMode by shareModeState
    val shareTemplateIdState = remember { mutableStateOf<String?>(null) }
    var shareTemplateId by shareTemplateIdState

    fun start(template: Template?) =
        WorkoutHomeScreenStart.start(store, onOpenActive, activeState, pendingEmptyState, pendingStartState, template)

    // A non-null shareWorkout takes over the whole screen. The return skips the tabs and every
    // overlay until the share screen's close callback clears the field.
    shareWorkout?.let { w ->
        val prCount = remember(w) { store.prsFor(w).sumOf { it.kinds.size } }
        // Positional arguments: name, start time, formatted duration, volume truncated to a whole
        // number, PR count, and the heart-rate intensity for this workout.
        val info = ShareInfo(
            w.name, w.startMs, fmtDuration(w.durationMs), store.volume(w).toLong(), prCount,
            app.workoutHr.workoutIntensity(w)
        )
        ShareSelfieScreen(info, app.account.localAvatar()) { shareWorkout = null }
        return
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BackCircle(onBack)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("STRENGTH TRAINING", style = Kicker)
                // The big title follows the selected tab. Any tab value other than 0 reads as
                // History.
                Text(if (tab == 0) "Start Workout" else "History", style = Title.copy(fontSize = 22.sp))
            }
        }
        Row(
            Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .background(Onyx.card, RoundedCornerShape(12.dp))
                .padding(4.dp)
        ) {
            // The index doubles as the tab value, so the order of this list must stay Start,
            // History to match the tab checks below.
            listOf("Start", "History").forEachIndexed { i, label ->
                Box(
                    Modifier
                        .weight(1f)
                        .height(36.dp)
                        .background(if (tab == i) Onyx.card2 else Onyx.card, RoundedCornerShape(9.dp))
                        .clickable { tab = i },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        label,
                        style = Body.copy(
                            color = if (tab == i) Onyx.text else Onyx.mute,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                }
            }
        }
        // ::start is passed rather than store.start, so the quick-start button and the previews
        // also get the running-workout check.
        if (tab == 0) {
            StartTab(
                store, db.templates, active, ::start,
                { preview = it }, onEditTemplate, { pendingDelete = it }, onOpenActive,
                db.autoHr, store::setAutoHr,
                onShare = { shareTemplateId = it; shareMode = 1 },
                onImport = { shareMode = 2 }
            )
        } else {
            // Picking a card only sets selected. The detail sheet below reacts to it.
            HistoryTab(store, db.history) { selected = it }
        }
    }

    // onStart clears preview before calling start. The sheet therefore closes even when start
    // opens the confirmation dialog instead of navigating. Starter templates cannot be edited.
    preview?.let { t ->
        ModalBottomSheet(
            onDismissRequest = { preview = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Onyx.card2
        ) {
            TemplateSheetContent(
                store, t, activeState, onOpenActive, onEditTemplate, previewState, pendingEmptyState, pendingStartState
            ).invoke(this)
        }
    }

    // One sheet serves both share and import. shareMode tells PlanSheetContent which to show, and
    // its close action or dismissal resets it to 0.
    if (shareMode != 0) {
        ModalBottomSheet(
            onDismissRequest = { shareMode = 0 },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Onyx.card2
        ) {
            PlanSheetContent(app, shareModeState, shareTemplateIdState).invoke(this)
        }
    }

    // Save as template closes the sheet and switches to the Start tab. Share hands the workout to
    // shareWorkout, and on the next composition the early-return branch above shows the share
    // screen.
    selected?.let { w ->
        ModalBottomSheet(
            onDismissRequest = { selected = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Onyx.card2
        ) {
            WorkoutSheetContent(store, app, w, tabState, selectedState, shareWorkoutState).invoke(this)
        }
    }

    // Resume keeps the running workout and only navigates. Discard & start new drops it and calls
    // store.start with pendingStart, which is null for an empty-workout request. pendingStart must
    // be read before it is cleared, or the template would be lost.
    if (pendingStart != null || pendingEmpty) {
        AlertDialog(
            onDismissRequest = { pendingStart = null; pendingEmpty = false },
            confirmButton = { OpenActiveButtonContent(onOpenActive, pendingStartState, pendingEmptyState).invoke() },
            dismissButton = { StartWorkoutSheetContent(store, onOpenActive, pendingStartState, pendingEmptyState).invoke() },
            title = { Text("Workout in progress") },
            text = { Text("You already have a workout running. Resume it, or discard it and start a new one?") },
            containerColor = Onyx.card
        )
    }

    // The template is removed only on Delete. Cancel and outside taps just clear pendingDelete.
    pendingDelete?.let { t ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            confirmButton = { DeleteTemplateButtonContent(store, t, pendingDeleteState).invoke() },
            dismissButton = { CloseDeleteDialogButtonContent(pendingDeleteState).invoke() },
            title = { Text("Delete template?") },
            text = { Text("\u201c${t.name}\u201d will be removed. Your workout history stays.") },
            containerColor = Onyx.card
        )
    }
}

/** The strength home's start request, shared by the screen and its template preview sheet. */
internal object WorkoutHomeScreenStart {
    // Starting while another workout is running asks first instead of replacing it.
    fun start(
        store: WorkoutStore,
        onOpenActive: () -> Unit,
        active: State<Workout?>,
        pendingEmpty: MutableState<Boolean>,
        pendingStart: MutableState<Template?>,
        template: Template?
    ) {
        // Only one of the two pending fields is set. Either one makes the confirmation dialog
        // appear on the next composition.
        if (active.value != null) {
            if (template == null) pendingEmpty.value = true else pendingStart.value = template
            return
        }
        // The workout must be created before navigating, so the active screen finds it.
        store.start(template)
        onOpenActive()
    }
}

// ---------------- Start tab ------------------------------------------------------------------

@Composable
private fun StartTab(
    store: WorkoutStore,
    myTemplates: List<Template>,
    workout: Workout?,
    onStart: (Template?) -> Unit,
    onPreview: (Template) -> Unit,
    onEdit: (Template?) -> Unit,
    onDelete: (Template) -> Unit,
    onResume: () -> Unit,
    autoHr: Boolean,
    onAutoHr: (Boolean) -> Unit,
    onShare: (String?) -> Unit = {},
    onImport: () -> Unit = {}
) {
    // The whole tab scrolls as one column. The template grids are plain Rows inside it, not lazy
    // lists, so every card is composed.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // Quick Start
        Text("Quick Start", style = H2)
        // With a workout running, the quick-start slot resumes it instead of offering a new one.
        if (workout != null) {
            WideButton("Resume ${workout.name}", onClick = onResume)
        } else {
            WideButton("Start an Empty Workout", onClick = { onStart(null) })
        }

        // Heart-rate monitoring
        Row(
            Modifier
                .fillMaxWidth()
                .background(Onyx.card, RoundedCornerShape(14.dp))
                .border(1.dp, Onyx.line, RoundedCornerShape(14.dp))
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                IconText(
                    OnyxIcons.heart, "Auto heart-rate checks",
                    Body.copy(fontWeight = FontWeight.SemiBold), tint = Onyx.red
                )
                Text("At the start, right after each set, and 2 min after you finish. Tap the heart any time for an extra check.",
                    style = Muted.copy(fontSize = 11.sp, lineHeight = 15.sp))
            }
            // The switch shows db.autoHr and writes through store.setAutoHr. It keeps no local
            // copy, so it flips once the store publishes the new value.
            Switch(
                checked = autoHr,
                onCheckedChange = onAutoHr,
                colors = SwitchDefaults.colors(checkedThumbColor = Onyx.black, checkedTrackColor = Onyx.orange)
            )
        }

        // My Templates
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Templates", Modifier.weight(1f), style = Title.copy(fontSize = 22.sp))
            // A null template asks the editor to create a new one. The empty-state box below does
            // the same.
            ChipButton(onClick = { onEdit(null) }) { Text("+ New") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("My Templates (${myTemplates.size})", Modifier.weight(1f), style = H2.copy(fontSize = 15.sp))
            ChipButton(containerColor = Onyx.card, onClick = onImport) { Text("Import") }
            // The header Share chip, which sends a null id, appears only when there is at least
            // one template. Import is always offered.
            if (myTemplates.isNotEmpty()) {
                ChipButton(onClick = { onShare(null) }) {
                    Text("Share plan", style = body.copy(color = Onyx.orange, fontSize = 13.sp, fontWeight = FontWeight.SemiBold))
                }
            }
        }
        if (myTemplates.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .border(1.dp, Onyx.line, RoundedCornerShape(16.dp))
                    .clickable { onEdit(null) }
                    .padding(22.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Tap to create a template",
                        style = Body.copy(color = Onyx.orange, fontWeight = FontWeight.SemiBold))
                    Text("or save one from a starter below", style = Muted)
                }
            }
        } else {
            // Most recently used first; never-used templates sort last.
            TemplateGrid(store, myTemplates.sortedByDescending { it.lastUsedMs ?: 0L }, onPreview) { t ->
                listOf(
                    "Edit" to { onEdit(t) },
                    "Share" to { onShare(t.id) },
                    "Duplicate" to { store.copyTemplate(t, t.name + " (copy)") },
                    "Delete" to { onDelete(t) }
                )
            }
        }

        // Starters
        Text("Kestrel Starter Templates (${store.starters().size})",
            Modifier.padding(top = 8.dp), style = H2.copy(fontSize = 15.sp))
        // Starters get a single menu item that copies them into the user's own templates. There is
        // no edit or delete for them.
        TemplateGrid(store, store.starters(), onPreview) { t ->
            listOf("Save to My Templates" to { store.copyTemplate(t) })
        }
        // Adds 80dp of blank scroll after the last grid.
        Spacer(Modifier.height(80.dp))
    }
}

/**
 * Lays templates out two per row. Five templates give rows of 2, 2 and 1. A lone last card gets a
 * weighted spacer beside it, so it keeps half the width instead of stretching.
 */
@Composable
private fun TemplateGrid(
    store: WorkoutStore,
    list: List<Template>,
    onPreview: (Template) -> Unit,
    menuFor: (Template) -> List<Pair<String, () -> Unit>>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        list.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // menuFor is called once per card on each composition, so its actions capture that
                // card's template.
                row.forEach { t ->
                    TemplateCard(store, t, Modifier.weight(1f), onClick = { onPreview(t) }, menu = menuFor(t))
                }
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/**
 * Each card keeps its own menuOpen flag, so opening one card's menu does not affect the others.
 */
@Composable
private fun TemplateCard(
    store: WorkoutStore, t: Template, modifier: Modifier,
    onClick: () -> Unit, menu: List<Pair<String, () -> Unit>>
) {
    val menuOpenState = remember { mutableStateOf(false) }
    var menuOpen by menuOpenState
    Column(
        modifier
            .heightIn(min = 150.dp)
            .background(Onyx.card, RoundedCornerShape(16.dp))
            .border(1.dp, Onyx.line, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Row {
            Text(t.name, Modifier.weight(1f), style = H2.copy(fontSize = 15.sp),
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Box {
                MoreButton(onClick = { menuOpen = true })
                DropdownMenu(
                    expanded = menuOpen,
                    onDismissRequest = { menuOpen = false },
                    containerColor = Onyx.card2
                ) {
                    // The menu closes before the action runs, so an action that removes this card
                    // does not leave a menu expanded.
                    TemplateMenuContent(menu, menuOpenState).invoke(this)
                }
            }
        }
        // Each exercise id is resolved through store.exercise to get the name shown in the
        // summary.
        Text(t.exercises.joinToString(", ") { store.exercise(it.exerciseId).name },
            Modifier.padding(top = 6.dp),
            style = Muted.copy(fontSize = 12.sp, lineHeight = 17.sp),
            maxLines = 4, overflow = TextOverflow.Ellipsis)
        // The spacer takes leftover height without forcing it. When the card is stretched to its
        // 150dp minimum, the date row sits at the bottom. Cards for never-used templates have no
        // date row.
        t.lastUsedMs?.let { lu ->
            Spacer(Modifier.weight(1f, fill = false))
            Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.DateRange, null, Modifier.size(14.dp), tint = Onyx.mute)
                Text(" ${relativeDay(lu)}", style = Muted.copy(fontSize = 12.sp))
            }
        }
    }
}

/**
 * The Edit button appears only when onEdit is non-null. TemplateSheetContent passes null for
 * starter templates.
 */
@Composable
internal fun TemplatePreview(
    store: WorkoutStore,
    t: Template,
    onStart: () -> Unit,
    onEdit: (() -> Unit)?
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t.name, Modifier.weight(1f), style = Title.copy(fontSize = 22.sp))
            if (onEdit != null) {
                TextButton(onClick = onEdit) { Text("Edit", color = Onyx.orange) }
            }
        }
        // The relative-day text is lowercased because it continues the sentence after "Last
        // performed".
        t.lastUsedMs?.let { lu ->
            Text("Last performed " + relativeDay(lu).lowercase(), style = Muted)
        }
        Column(Modifier.padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            t.exercises.forEach { we ->
                val ex = store.exercise(we.exerciseId)
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    LetterTile(ex.name, 38.dp)
                    Column(Modifier.weight(1f)) {
                        // Shows the template's set count for the exercise before its name, so
                        // three sets read "3 × name".
                        Text("${we.sets.size} \u00d7 ${ex.name}", style = Body.copy(fontWeight = FontWeight.SemiBold))
                        Text(ex.bodyPart.label, style = Muted)
                    }
                }
            }
        }
        WideButton("Start Workout", onClick = onStart)
    }
}

// ---------------- History tab ----------------------------------------------------------------

@Composable
private fun HistoryTab(store: WorkoutStore, list: List<Workout>, onSelect: (Workout) -> Unit) {
    // Newest first. The month grouping below relies on this order to keep each month's workouts
    // together.
    val sorted = list.sortedByDescending { it.startMs }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        if (sorted.isEmpty()) {
            Column(Modifier.fillMaxWidth().padding(top = 60.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("No workouts yet", style = H2)
                Text("Finished workouts show up here.", Modifier.padding(top = 6.dp), style = Muted)
            }
        }
        // A month header is emitted whenever the label differs from the previous workout's label.
        // For workouts in Mar, Mar and Feb, headers appear before the first and the third.
        var lastMonth = ""
        sorted.forEach { w ->
            val m = monthLabel(w.startMs)
            if (m != lastMonth) {
                Text(m, Modifier.padding(top = 6.dp), style = Kicker.copy(color = Onyx.mute))
                lastMonth = m
            }
            HistoryCard(store, w) { onSelect(w) }
        }
        Spacer(Modifier.height(80.dp))
    }
}

@Composable
private fun HistoryCard(store: WorkoutStore, w: Workout, onClick: () -> Unit) {
    // PR kinds are summed as on the share screen, so the count on the card matches what would be
    // shared.
    val prCount = remember(w) { store.prsFor(w).sumOf { it.kinds.size } }
    Column(
        Modifier
            .fillMaxWidth()
            .background(Onyx.card, RoundedCornerShape(16.dp))
            .border(1.dp, Onyx.line, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(w.name, style = H2.copy(fontSize = 15.sp))
        Text(shortDate(w.startMs), style = Muted)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            IconText(OnyxIcons.duration, fmtDuration(w.durationMs), Muted.copy(color = Onyx.text),
                tint = Onyx.mute, spacing = 4.dp)
            IconText(OnyxIcons.volume, fmtVolume(store.volume(w)), Muted.copy(color = Onyx.text),
                tint = Onyx.mute, spacing = 4.dp)
            if (prCount > 0) {
                // Pluralises from the count: 1 gives "1 PR" and 3 gives "3 PRs". Nothing is shown
                // at zero.
                IconText(OnyxIcons.trophy, "$prCount PR${if (prCount > 1) "s" else ""}",
                    Muted.copy(color = DoneGreen), spacing = 4.dp)
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(Onyx.line))
        // At most six exercises; the rest are summarised below.
        w.exercises.take(6).forEach { we ->
            val ex = store.exercise(we.exerciseId)
            Text("${we.sets.size} \u00d7 ${ex.name}",
                style = Muted.copy(color = Onyx.text, fontSize = 13.sp),
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // Pairs with the take(6) above. Nine exercises list six lines and then "+ 3 more".
        if (w.exercises.size > 6) {
            Text("+ ${w.exercises.size - 6} more", style = Muted)
        }
    }
}
