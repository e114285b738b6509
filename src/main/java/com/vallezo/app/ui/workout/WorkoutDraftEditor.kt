/*
 * Composable screens for a workout in progress: a compact bar that opens the full editor, and the
 * editor itself. Both collect the store's active workout and rest-timer flows. The editor never
 * changes the Workout it receives; every edit (renaming, reordering, collapsing, podium, adding
 * sets or blocks, the disposable toggle) goes through WorkoutStore or onNameChange. The editor
 * keeps only local flags for which sheet is open and a one-line note. ResumeTicking drives
 * store.tick while the editor is composed, and a finished workout (isDone) locks inputs, hides the
 * reorder buttons and shows no sheets.
 */
// Left out of the build (not in kotlinc's list): this editor works on a draft-and-blocks model
// (isDone, draft.blocks, collapsed, podium, store.tick, …) that exists nowhere in the app. The
// live editor is ActiveWorkoutScreen in WorkoutEditor.kt; ActiveWorkoutBar moved there too.
package com.vallezo.app.ui.workout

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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.delay

import com.vallezo.app.OnyxApp
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.body
import com.vallezo.app.ui.label
import com.vallezo.app.ui.micro
import com.vallezo.app.ui.muted
import com.vallezo.app.ui.title

private const val BLOCK_GAP_MS = 15_000L
private const val GO_HEAVIER_REPS = 15

/** The live workout: name, elapsed clock, blocks and the save/discard/rename/finish sheets. */
@Composable
private fun WorkoutEditor(
    store: WorkoutStore,
    workout: Workout,
    onBack: () -> Unit,
    onNameChange: (String) -> Unit,
) {
    // The rest timer is collected once here and passed to each set row.
    val rest by store.rest.collectAsState()
    // blocks opens the save-or-discard sheet. Like the other flags, it lives in remember and
    // resets if the editor leaves composition.
    var blocks by remember { mutableStateOf(false) }
    var renaming by remember { mutableStateOf(false) }
    // Holds the last message from a reorder; null hides the note line.
    var note by remember { mutableStateOf<String?>(null) }
    var finishing by remember { mutableStateOf(false) }

    // System back does the same thing as the header's Back, so leaving by either path never saves
    // or discards.
    BackHandler(onBack = onBack)
    // Keeps the store ticking while this screen is shown.
    ResumeTicking(store)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Onyx.background)
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        // Discard only opens BlocksToSaveSheet, which still offers saving, so one tap never throws
        // the workout away.
        Header(onBack = onBack, onDiscard = { blocks = true })
        TimestampRow(workout, onRename = { renaming = true })

        // The note stays until the next move up or move down replaces it.
        note?.let {
            Text(
                color = Onyx.muted,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                text = it,
            )
        }

        // weight(1f) makes the list take the height left between the top rows and the Footer, so
        // the Footer stays pinned at the bottom.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // A fixed key keeps this item's state stable across recompositions.
            item(key = "name") {
                NameBox(
                    locked = workout.isDone,
                    name = workout.draft.name,
                    onChange = onNameChange,
                )
            }

            // Keying by block.id lets a reordered block keep its item state instead of being
            // rebound by position.
            itemsIndexed(
                items = workout.draft.blocks,
                key = { _, block -> block.id },
            ) { index, block ->
                // Numbered by the block's original index, not its current position.
                val number = workout.originalIndexOf(block)
                // canMoveUp and canMoveDown use the current position, while the label and the
                // collapsed and podium checks use the original index. For example, a block first
                // added as #0 and moved to the last of three places shows "#0" with Move up
                // enabled and Move down disabled.
                BlockHeader(
                    index = number,
                    exercise = block.exercise.name,
                    locked = workout.isDone,
                    collapsed = number in workout.collapsed,
                    podium = number in workout.podium,
                    canMoveUp = index > 0,
                    canMoveDown = index < workout.draft.blocks.lastIndex,
                    onToggleCollapse = { store.toggleCollapse(block.id) },
                    onTogglePodium = { store.togglePodium(block.id) },
                    onMoveUp = {
                        val before = store.suggestGoHeavier(block.id)
                        store.moveUp(block.id)
                        note = goHeavierNote(before, block.exercise.name)
                    },
                    onMoveDown = {
                        val before = store.suggestGoHeavier(block.id)
                        store.moveDown(block.id)
                        note = goHeavierNote(before, block.exercise.name)
                    },
                )
                // A collapsed block shows only its header, with no set rows and no add-set row.
                if (number !in workout.collapsed) {
                    // The load kind picks which set list to walk. Each row gets only the set's
                    // index and reads its data from the block, and setNumber is 1-based, so s = 0
                    // shows as set 1.
                    when (val kind = block.exercise.kind) {
                        is LoadKind.KgReps -> block.kgSets.forEachIndexed { s, _ ->
                            SetKgRow(
                                store = store,
                                block = block,
                                set = s,
                                setNumber = s + 1,
                                locked = workout.isDone,
                                rest = rest,
                            )
                        }
                        is LoadKind.Assisted -> block.assistedSets.forEachIndexed { s, _ ->
                            AssistedSetRow(
                                store = store,
                                block = block,
                                set = s,
                                setNumber = s + 1,
                                locked = workout.isDone,
                                rest = rest,
                            )
                        }
                        // Any other load kind cannot be logged here.
                        else -> error("WorkoutEditor cannot log load kind $kind")
                    }
                    // The add-set row comes after the last set of an expanded block and is locked
                    // once the workout is done.
                    AddSetRow(store, block, locked = workout.isDone)
                }
            }

            item(key = "add") {
                // The value the row gives back goes straight to store.addBlock; the new block
                // appears only after the store sends an updated workout.
                AddBlockRow(locked = workout.isDone) {
                    store.addBlock(it)
                }
            }

            // The checkbox shows workout.keepDisposable and writes only through the store, so its
            // state follows the store rather than local state.
            item(key = "disposable") {
                Card(
                    checked = workout.keepDisposable,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                    title = "Disposable",
                    line = "Credit sets before 20:00 to yesterday",
                    onCheckedChange = { store.setKeepDisposable(it) },
                )
            }
        }

        // The Footer sits outside the list so it is always visible, and Finish only opens the
        // FinishSheet.
        Footer(workout = workout, onFinish = { finishing = true })
    }

    // A finished workout shows none of the sheets below.
    if (workout.isDone) return

    // Save and Discard both clear the flag, then call the store, then leave through onBack, so the
    // sheet never stays open over the screen it closed.
    if (blocks) {
        BlocksToSaveSheet(
            onDismiss = { blocks = false },
            onSave = {
                blocks = false
                store.save()
                onBack()
            },
            onDiscard = {
                blocks = false
                store.discard()
                onBack()
            },
        )
    }
    // The rename sheet starts from the current draft name, and its result goes through the same
    // onNameChange as typing in the NameBox.
    if (renaming) {
        NameWorkoutSheet(
            initial = workout.draft.name,
            onDismiss = { renaming = false },
            onSave = {
                renaming = false
                onNameChange(it)
            },
        )
    }
    // durationMs is taken from the clock each time this composes: with startMs 1_000_000 and now
    // 4_600_000 it is 3_600_000 ms, which is one hour.
    if (finishing) {
        FinishSheet(
            durationMs = nowMs() - workout.startMs,
            retroactive = workout.isRetroactive,
            onDismiss = { finishing = false },
            onFinish = { _at, _rating, _heavier, _podiums ->
                finishing = false
                store.finish(store.designOpen())
            },
        )
    }
}

/** Ticks the store on every resume and once a second while composed. */
@Composable
private fun ResumeTicking(store: WorkoutStore) {
    // The lifecycle owner the screen is hosted in; its resume events trigger an immediate tick.
    val lifecycle = LocalLifecycleOwner.current
    // Keyed on lifecycle and store, so a change to either removes the old observer and registers a
    // new one, and onDispose removes it when the editor leaves.
    DisposableEffect(lifecycle, store) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) store.tick(nowMs())
        }
        lifecycle.lifecycle.addObserver(observer)
        onDispose { lifecycle.lifecycle.removeObserver(observer) }
    }
    // The loop runs until this leaves composition or the store changes. Each pass waits first, so
    // the first tick comes one second after launch.
    LaunchedEffect(store) {
        while (true) {
            delay(1_000)
            store.tick(nowMs())
        }
    }
}

/** Back, the brand title and Discard. */
@Composable
private fun Header(
    onBack: () -> Unit,
    onDiscard: () -> Unit,
) {
    // SpaceBetween puts the back group on the left, the title in the middle and Discard on the
    // right.
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon and the "Active workout" label sit inside one Tap, so either one triggers
            // onBack.
            Tap(onClick = onBack) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = OnyxIcons.back,
                        contentDescription = "Back",
                        tint = Onyx.muted,
                        modifier = Modifier.size(22.dp),
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("Active workout", color = Onyx.muted, style = body, fontSize = 15.sp)
                }
            }
        }
        Text(
            color = Onyx.orange,
            style = title.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp),
            text = "Onyx",
        )
        Tap(onClick = onDiscard) {
            Text("Discard", color = Onyx.danger, style = body, fontSize = 14.sp)
        }
    }
}

/**
 * A finished workout shows static green text, with " · Retroactive" added when isRetroactive, for
 * example "runs · Retroactive". A workout still running shows a live clock from startMs and a
 * Rename button instead.
 */
@Composable
private fun TimestampRow(
    workout: Workout,
    onRename: () -> Unit,
) {
    if (workout.isDone) {
        val retro = "runs" + (if (workout.isRetroactive) " · Retroactive" else "")
        Text(
            color = Onyx.green,
            style = body.copy(fontWeight = FontWeight.Bold),
            fontSize = 14.sp,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            text = retro,
        )
    } else {
        Row(
            horizontalArrangement = Arrangement.SpaceBetween,
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ElapsedClock(
                workout.startMs,
                "starts",
                body.copy(color = Onyx.green, fontWeight = FontWeight.Bold),
            )
            Tap(onClick = onRename) {
                Text("Rename", color = Onyx.muted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * A locked name falls back to "Workout" when it is blank. The editable field shows its placeholder
 * only when the name is empty, so a name of "  " shows "Workout" once locked but no placeholder
 * while editing.
 */
@Composable
private fun NameBox(
    locked: Boolean,
    name: String,
    onChange: (String) -> Unit,
) {
    Column(
        modifier =
            Modifier.fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(RADIUS_FIELD))
                .background(Onyx.card2)
                .padding(12.dp),
    ) {
        if (locked) {
            Text(
                color = Onyx.text,
                style = label,
                text = name.ifBlank { "Workout" },
            )
        } else {
            // The field is controlled: its value comes from the caller, so typed text stays only
            // if onChange feeds it back into workout.draft.name.
            BasicTextField(
                value = name,
                onValueChange = onChange,
                singleLine = true,
                textStyle = label.copy(color = Onyx.text),
                cursorBrush = SolidColor(Onyx.orange),
                modifier = Modifier.fillMaxWidth(),
                decorationBox = { inner ->
                    Box {
                        if (name.isEmpty()) {
                            Text(
                                color = Onyx.mute,
                                style = label.copy(color = Onyx.mute),
                                text = "Workout name",
                            )
                        }
                        // The inner field is drawn after the placeholder, so the text and cursor
                        // appear on top of it.
                        inner()
                    }
                },
            )
        }
    }
}

/**
 * The block's label reads "#index · Exercise" above the exercise name. The move buttons are hidden
 * when the workout is locked, but collapse and podium stay usable. Collapse is tinted green while
 * the block is expanded and podium orange while it is set.
 */
@Composable
private fun BlockHeader(
    index: Int,
    exercise: String,
    locked: Boolean,
    collapsed: Boolean,
    podium: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onToggleCollapse: () -> Unit,
    onTogglePodium: () -> Unit,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier.fillMaxWidth()
                .padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 2.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                color = Onyx.muted,
                style = micro,
                text = "#$index · Exercise",
            )
            Text(
                color = Onyx.text,
                style = label,
                text = exercise,
            )
        }
        if (!locked) {
            RowIconButton(
                icon = OnyxIcons.up,
                label = "Move up",
                enabled = canMoveUp,
                onClick = onMoveUp,
            )
            RowIconButton(
                icon = OnyxIcons.down,
                label = "Move down",
                enabled = canMoveDown,
                onClick = onMoveDown,
            )
        }
        RowIconButton(
            icon = OnyxIcons.collapse,
            label = if (collapsed) "Expand" else "Collapse",
            tint = if (collapsed) Onyx.muted else Onyx.green,
            onClick = onToggleCollapse,
        )
        RowIconButton(
            icon = OnyxIcons.podium,
            label = "Podium",
            tint = if (podium) Onyx.orange else Onyx.muted,
            onClick = onTogglePodium,
        )
    }
}
