/*
 * Compose building blocks for editing and running a workout: character filters for numeric cells,
 * a rename dialog, a rest-timer progress bar and countdown label, a swipe-to-delete set row and a
 * square icon button. Each composable opens a restart group and builds a bitmask from its
 * `changed` flags that records which parameters differ from the last composition. When nothing
 * differs and the composer is skipping, it skips its body. It then registers a wrapper that calls
 * it again with the same arguments and the force bit set. The rest bar and rest clock both take
 * the current time from rememberNow and derive everything from timer.endMs, and the clock also
 * asks the store to close the rest once time is up.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.RestTimer
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.aimSet
import com.vallezo.app.data.workout.fmtClock
import com.vallezo.app.ui.Onyx
import kotlinx.coroutines.CoroutineScope

/**
 * Filter for decimal entry that accepts both '.' and ',' as a separator, so "62,5" and "62.5" pass
 * but "62-5" fails.
 */
private fun numCell_acceptDigitDotComma(ch: Char): Boolean {
    return ch.isDigit() || ch == '.' || ch == ','
}

/**
 * Filter for digits with ':' separators: "1:30" passes, while "1.30" fails on the dot.
 */
private fun numCell_acceptDigitColon(ch: Char): Boolean {
    return ch.isDigit() || ch == ':'
}

/**
 * Digits only, so a sign or decimal point is rejected.
 */
private fun numCell_acceptDigit(ch: Char): Boolean {
    return ch.isDigit()
}

/**
 * A rejected edit is dropped without calling onValueChange, so the caller's value stays as it was.
 * The empty string passes because its length is 0 and all() is true on no characters, which lets a
 * cell be cleared. An 8-character paste such as "12345678" is refused whole, not truncated.
 */
private fun numCell_onChange(accept: (Char) -> Boolean, onValueChange: (String) -> Unit, text: String): Unit {
    // Accept at most 7 characters, and only if every character passes the filter.
    if (text.length <= 7 && text.all { accept(it) }) onValueChange(text)
    return Unit
}

private fun numCell_lambda(
    value: String, hint: String, enabled: Boolean, inputType: Int, modifier: Modifier,
     highlight: Boolean, muted: Boolean, onValueChange: (String) -> Unit,
    changed: Int, defaults: Int, composer: Composer, force: Int
): Unit {
    // Setting bit 0 through updateChangedFlags marks this call as forced, so NumCell recomposes
    // instead of skipping on unchanged arguments.
    NumCell(value, hint, enabled, inputType, modifier, highlight, muted, onValueChange, composer, updateChangedFlags(changed or 1), defaults)
    return Unit
}

fun templateEditorStub(): Unit {
    return templateEditorScreenLambda140()
}

/**
 * Returns true only for an end-to-start target, after running the delete callback held in state.
 */
fun isWorkoutEditorSetDone(state: MutableState<() -> Unit>, value: SwipeToDismissBoxValue): Boolean {
    return SetRowLambda213(state, value)
}

fun exerciseBlockContent(item: I2.z_2): Any {
    return exerciseBlockLambda202(item)
}

fun activeWorkoutActionLambda(workout: Workout, state: MutableState<*>, exercise: WExercise): Unit {
    return activeWorkoutScreenLambda64(workout, state, exercise)
}

/**
 * Shows an alert dialog in Onyx.card colour. The confirm slot is built from onSave, current and
 * the local text state. The dismiss button calls onDismiss and never touches onSave.
 */
fun RenameDialog(current: String, onDismiss: () -> Unit, onSave: (String) -> Unit, composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    impl.startRestartGroup(1431920321)

    val text: MutableState<String>
    // Each parameter owns a 3-bit slot in the flags: current at bits 1-3 (4 changed, 2 same),
    // onDismiss at bits 4-6 (32/16) and onSave at bits 7-9 (256/128). A slot is only probed when
    // the caller left it as zero, meaning unknown.
    val dirty0 = if (changed and 6 == 0) (if (impl.changed(current)) 4 else 2) or changed else changed
    val dirty1 =
        if (changed and 0x30 == 0) (if (impl.changedInstance(onDismiss)) 32 else 16) or dirty0 else dirty0
    val dirty =
        if (changed and 0x180 == 0) (if (impl.changedInstance(onSave)) 256 else 128) or dirty1 else dirty1
    // 0x93 keeps the force bit and the "same" bit of each slot, and 146 = 2 + 16 + 128 means all
    // three are unchanged and the call is not forced. If current changed, its slot is 4, the
    // masked value becomes 144 and the body runs.
    if (dirty and 0x93 == 146 && impl.skipping) impl.skipToGroupEnd()
    else {
        // The text state is created once from the first current. A later call with a different
        // current reuses the remembered state, so the field keeps the user's edits rather than
        // resetting.
        impl.startReplaceableGroup(-1157136891)
        val remembered = impl.rememberedValue()
        val empty = Composer.Empty
        val created: MutableState<String>
        if (remembered == empty) {
            created = mutableStateOf(current, structuralEqualityPolicy())
            impl.updateRememberedValue(created)
        } else created = remembered as MutableState<String>
        text = created
        impl.endReplaceableGroup()
        val containerColor = Onyx.card
        // The first flag word takes onDismiss's slot via dirty shr 3 and 0xE, moving bits 4-6 down
        // to bits 1-3, the slot of AlertDialog's first parameter. The constant bits describe the
        // lambdas and fixed arguments passed here.
        AlertDialog(
            onDismiss,
            rememberComposableLambda(-682149623, `WorkoutEditorKt$RenameDialog$1`(onSave, current, text), impl),
            null,
            rememberComposableLambda(1890814987, { inner: Composer, innerChanged: Int ->
                if (innerChanged and 3 == 2 && (inner as ComposerImpl).skipping) {
                    inner.skipToGroupEnd()
                } else {
                    TextButton(
                        onDismiss, null, false, null, null, null, null, null, null,
                        `ComposableSingletons$WorkoutEditorKt`.INSTANCE.`getLambda_18$app_web`(), inner,
                        805306368, 510
                    )
                }
            }, impl),
            null,
            `ComposableSingletons$WorkoutEditorKt`.INSTANCE.`getLambda_19$app_web`(),
            rememberComposableLambda(1455294606, `WorkoutEditorKt$RenameDialog$3`(text), impl),
            null, containerColor, 0L, 0L,
            0L, 0.0f, null, impl,
            (dirty shr 3 and 0xE) or 0x61B0C30, 0, 16020
        )
    }
    // endRestartGroup returns null when nothing in the body can invalidate this scope. Otherwise
    // the lambda is kept so the dialog can be recomposed alone with its original arguments.
    val scope = impl.endRestartGroup()
    scope?.updateScope { restartComposer: Composer, force: Int ->
        RenameDialogWrapper(
            current, onDismiss, onSave, changed,
            restartComposer, force
        )
    }
}

private fun RenameDialogState(state: MutableState<String>): String {
    return state.value
}

/**
 * Writing the state triggers recomposition of whatever read RenameDialogState.
 */
private fun RenameDialogSetState(state: MutableState<String>, text: String) {
    state.value = text
}

private fun RenameDialogWrapper(current: String, onDismiss: () -> Unit, onSave: (String) -> Unit, changed: Int, composer: Composer, force: Int): Unit {
    RenameDialog(current, onDismiss, onSave, composer, updateChangedFlags(changed or 1))
    return Unit
}

/**
 * Draws a 3 dp full-width track in Onyx.card2 with an orange fill whose width is the fraction of
 * rest time still remaining.
 */
private fun RestBar(timer: RestTimer, composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    impl.startRestartGroup(1812208741)

    // Single parameter: dirty and 3 == 2 means the timer equals the previous one and the call is
    // not forced.
    val dirty = if (changed and 6 == 0) (if (impl.changed(timer)) 4 else 2) or changed else changed
    if (dirty and 3 == 2 && impl.skipping) impl.skipToGroupEnd()
    else {
        // The current time in milliseconds, compared directly with timer.endMs below.
        val now = rememberNow(250L, impl, 6, 0)
        val f = now
        // The remaining milliseconds are floored at 0 and divided by the total in milliseconds,
        // then clamped. With totalSec 60 and endMs 15 000 ms ahead, the fill is 15000 / 60000 =
        // 0.25. Once now passes endMs, the remainder is 0 and the bar is empty.
        val progress = ((timer.endMs - f).coerceAtLeast(0L) / (timer.totalSec * 1000f)).coerceIn(0.0f, 1.0f)
        val base = Modifier
        val track = base.fillMaxWidth(1.0f).height(3.dp)
        val trackColor = Onyx.card2
        val shape = RectangleShape
        val trackBackground = track.background(trackColor, shape)
        // Top-start alignment anchors the fill at the start edge, so it shrinks toward the start
        // as time runs out.
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
        val current = impl.compoundKeyHash
        val localMap = impl.currentCompositionLocalMap
        val materialized = impl.materializeModifier(trackBackground)
        val factory = ComposeUiNode.Constructor
        // Emits the track's layout node by hand. It sets the measure policy and composition
        // locals, writes the compound key hash only on insert or when it changed, and applies the
        // materialized modifier last.
        if (impl.applier !is Applier<*>) invalidApplier()
        impl.startNode()
        if (impl.inserting) impl.createNode(factory) else impl.useNode()
        val int = ComposeUiNode.SetMeasurePolicy
        Updater<ComposeUiNode>(impl).set(measurePolicy, int)
        val maxTimeoutTimeMs = ComposeUiNode.SetResolvedCompositionLocals
        Updater<ComposeUiNode>(impl).set(localMap, maxTimeoutTimeMs)
        val dispatchMessage = ComposeUiNode.SetCompositeKeyHash
        if (impl.inserting || impl.rememberedValue() != current) {
            impl.updateRememberedValue(current)
            impl.apply(current, dispatchMessage)
        }
        Updater<ComposeUiNode>(impl).set(materialized, ComposeUiNode.SetModifier)
        // fillMaxHeight fills the 3 dp track height, and fillMaxWidth(progress) gives the orange
        // width.
        Box(
            base.fillMaxWidth(progress).fillMaxHeight(1.0f)
                .background(Onyx.orange, shape),
            impl, 0
        )
        impl.endNode()
    }
    val scope = impl.endRestartGroup()
    scope?.updateScope { restartComposer: Composer, force: Int ->
        RestBarWrapper(timer, changed, restartComposer, force)
    }
}

private fun RestBarWrapper(timer: RestTimer, changed: Int, composer: Composer, force: Int): Unit {
    RestBar(timer, composer, updateChangedFlags(changed or 1))
    return Unit
}

/**
 * Shows prefix followed by the formatted remaining rest time, re-evaluated from rememberNow, and
 * hands expiry to the store.
 */
private fun RestClock(store: WorkoutStore, timer: RestTimer, prefix: String, style: TextStyle, composer: Composer, changed: Int) {

    val impl = composer as ComposerImpl
    impl.startRestartGroup(-1664780273)

    // Slots: store uses bits 1-3 (4/2, checked by instance), timer bits 4-6 (32/16), prefix bits
    // 7-9 (256/128) and style bits 10-12 (2048/1024). The skip test compares against 1170 = 2 + 16
    // + 128 + 1024, which means all four are the same and the call is not forced.
    val dirty0 = if (changed and 6 == 0) (if (impl.changedInstance(store)) 4 else 2) or changed else changed
    val dirty1 =
        if (changed and 0x30 == 0) (if (impl.changed(timer)) 32 else 16) or dirty0 else dirty0
    val dirty2 =
        if (changed and 0x180 == 0) (if (impl.changed(prefix)) 256 else 128) or dirty1 else dirty1
    val dirty = if (changed and 0xC00 == 0) (if (impl.changed(style)) 2048 else 1024) or dirty2 else dirty2
    if (dirty and 0x493 == 1170 && impl.skipping) impl.skipToGroupEnd()
    else {
        val now = rememberNow(250L, impl, 6, 0)
        // The effect sits in its own replaceable group, so it only exists in compositions where
        // now >= timer.endMs and is removed if that stops holding.
        impl.startReplaceableGroup(-867315744)
        // Once the rest time is over, let the store close the timer.
        if (now >= timer.endMs) {
            val value: (suspend CoroutineScope.() -> Unit)
            impl.startReplaceableGroup(-867314566)
            val storeChanged = impl.changedInstance(store)
            val viewGroupOverlayApi = impl.rememberedValue()
            val rp = Composer.Empty
            // The suspend block is rebuilt only when the store instance changes, so the effect
            // always calls the current store's finishRestIfDue.
            if (storeChanged || viewGroupOverlayApi == rp) {
                value = {
                    store.finishRestIfDue()
                }
                impl.updateRememberedValue(value)
            } else value = viewGroupOverlayApi as (suspend CoroutineScope.() -> Unit)
            impl.endReplaceableGroup()
            // Keyed on the block and the timer, the effect launches once per expired timer and
            // does not relaunch on each clock tick. It launches again only when a new timer or a
            // new store arrives.
            LaunchedEffect(impl, value, timer)
        }
        impl.endReplaceableGroup()
        // Once the rest is over, the label shows whatever fmtClock makes of remainingAt(now) until
        // the store replaces or clears the timer.
        val format = prefix + fmtClock(timer.remainingAt(now))
        // The second flag word takes style's slot (bits 10-12) shifted left by 9 into bits 19-21,
        // where Text expects its style parameter.
        Text(
            format, null, 0L, 0L, null, null, null,
            0L, null, null, 0L, 0, false, 0, 0, null,
            style, impl, 0, dirty shl 9 and 0x380000, 0xFFFE
        )
    }

    val scope = impl.endRestartGroup()
    // Restarting goes through showRestClock, which forwards to RestClockWrapper and back into
    // RestClock with the force bit set.
    scope?.updateScope { restartComposer: Composer, force: Int ->
        showRestClock(store, timer, prefix, style, changed, restartComposer, force)
    }
}

private fun RestClockWrapper(
    store: WorkoutStore,
    timer: RestTimer, prefix: String,
    style: TextStyle, changed: Int,
    composer: Composer, force: Int
): Unit {
    RestClock(store, timer, prefix, style, composer, updateChangedFlags(changed or 1))
    return Unit
}

fun renameWorkout(name: String, workout: Workout): Workout {
    return activeWorkoutScreenLambda83(name, workout)
}

/**
 * Renders one set inside a SwipeToDismissBox. A remembered expanded flag, the derived aim and
 * highReps values and all callbacks are captured by the row's content lambda.
 */
private fun SetRow(
    set: WSet,
    label: String, category: Category, previous: WSet?, mode: EditorMode,
    modifier: Modifier,
    onChange: (WSet) -> Unit, onDelete: () -> Unit, onToggle: () -> Unit,
    composer: Composer,
    changed: Int
) {
    val impl = composer as ComposerImpl
    impl.startRestartGroup(-1246772106)

    val dirty0 = if (changed and 6 == 0) (if (impl.changed(set)) 4 else 2) or changed else changed
    val dirty1 =
        if (changed and 0x30 == 0) (if (impl.changed(label)) 32 else 16) or dirty0 else dirty0
    val dirty2 =
        if (changed and 0x180 == 0) (if (impl.changed(category)) 256 else 128) or dirty1 else dirty1
    val dirty3 =
        if (changed and 0xC00 == 0) (if (impl.changed(previous)) 2048 else 1024) or dirty2 else dirty2
    val dirty4 =
        if (changed and 0x6000 == 0) (if (impl.changed(mode)) 16384 else 8192) or dirty3 else dirty3
    val dirty5 =
        if (changed and 0x30000 == 0) (if (impl.changed(modifier)) 131072 else 65536) or dirty4 else dirty4
    val dirty6 =
        if (changed and 0x180000 == 0) (if (impl.changedInstance(onChange)) 1048576 else 524288) or dirty5 else dirty5
    val dirty7 =
        if (changed and 0xC00000 == 0) (if (impl.changedInstance(onDelete)) 8388608 else 4194304) or dirty6 else dirty6
    // Nine parameter slots, three bits each, from set (bits 1-3) to onToggle (bits 25-27), each
    // probed only when the caller's slot is zero.
    val dirty =
        if (changed and 0x6000000 == 0) (if (impl.changedInstance(onToggle)) 67108864 else 33554432) or dirty7 else dirty7
    // 38347922 is the sum of every slot's "same" bit (2 + 16 + … + 33554432). The row skips only
    // when all nine inputs are unchanged and the call is not forced.
    if (dirty and 0x2492493 == 38347922 && impl.skipping) impl.skipToGroupEnd()
    else {
        // The expanded flag starts false and lives with this row's slot. It is plain remembered
        // state, not saved through rememberSaveable.
        impl.startReplaceableGroup(-129756907)
        val remembered = impl.rememberedValue()
        val empty = Composer.Empty
        val created: MutableState<Boolean>
        if (remembered == empty) {
            created = mutableStateOf(false, structuralEqualityPolicy())
            impl.updateRememberedValue(created)
        } else created = remembered as MutableState<Boolean>
        val expanded = created
        impl.endReplaceableGroup()

        // The done mark only shows in LIVE mode, so in other modes a set stored as done draws as
        // not done.
        val done = set.done && mode == EditorMode.LIVE
        // The aim set is derived from previous only in LIVE mode, and f falls back to previous
        // when there is no aim.
        val aim: WSet? =
            if (mode == EditorMode.LIVE) aimSet(previous) else null
        val f = aim ?: previous
        // Reps come from the set first, then from f, then 0. With set.repsVal null and f.repsVal
        // 20, highReps is true. A set with 12 reps yields false whatever f says. Both weight and
        // reps must be in use for the category.
        val highReps = category.usesWeight && category.usesReps &&
                (set.repsVal ?: f?.repsVal ?: 0) > 15

        // The swipe callback is remembered once, so it reads onDelete through this updated State
        // to reach the latest lambda without rebuilding the dismiss state.
        val latestOnDelete = rememberUpdatedState(onDelete, impl)

        impl.startReplaceableGroup(-129738643)
        val value: (SwipeToDismissBoxValue) -> Boolean
        val deleteChanged = impl.changed(latestOnDelete)
        val viewGroupOverlayApi = impl.rememberedValue()
        val rp = Composer.Empty
        // The confirm lambda is keyed on the State holder, not on onDelete, so new delete
        // callbacks flow through the holder.
        if (deleteChanged || viewGroupOverlayApi == rp) {
            value = { target: SwipeToDismissBoxValue -> SetRowLambda213(latestOnDelete, target) }
            impl.updateRememberedValue(value)
        } else value = viewGroupOverlayApi as (SwipeToDismissBoxValue) -> Boolean
        val confirmValueChange = value

        impl.endReplaceableGroup()
        impl.startReplaceableGroup(-129734804)
        // The threshold lambda has no keys and is created only on first composition.
        var rememberedThreshold = impl.rememberedValue()
        if (rememberedThreshold == empty) {
            rememberedThreshold = { distance: Float -> SetRowLambda215(distance) }
            impl.updateRememberedValue(rememberedThreshold)
        }
        val positionalThreshold = rememberedThreshold as (Float) -> Float
        impl.endReplaceableGroup()

        val initialValue = SwipeToDismissBoxValue.Settled

        val density = impl.consume(LocalDensity)
        // The saver restores the swipe state with the same confirm lambda, threshold and density
        // used to create it.
        val saver = SwipeToDismissBoxState.Saver(confirmValueChange, positionalThreshold, density)
        // The factory is rebuilt when density or the confirm lambda changes.
        val current = impl.changed(initialValue) or impl.changed(density) or impl.changed(confirmValueChange)
        val viewGroupOverlayApi2 = impl.rememberedValue()
        val rp2 = Composer.Empty
        val value2: () -> SwipeToDismissBoxState
        if (current || viewGroupOverlayApi2 == rp2) {
            value2 = {
                SwipeToDismissBoxState(initialValue, density, confirmValueChange, positionalThreshold)
            }
            impl.updateRememberedValue(value2)
        } else value2 = viewGroupOverlayApi2 as () -> SwipeToDismissBoxState
        val city = value2
        // With an empty input array, rememberSaveable does not rebuild the state when the factory
        // changes. It creates the state once and otherwise restores it through the saver.
        val dismissState = rememberSaveable(arrayOf<Any>(), saver, city, impl, 0, 4) as SwipeToDismissBoxState

        // The flag moves modifier's slot (bits 16-18) down by 9 into bits 7-9, the slot of
        // SwipeToDismissBox's third parameter. The content lambda is refreshed with the current
        // captured values on every recomposition.
        SwipeToDismissBox(
            dismissState,
            `ComposableSingletons$WorkoutEditorKt`.INSTANCE.`getLambda_15$app_web`(),
            modifier, false, false, false,
            rememberComposableLambda(
                217648691,
                `WorkoutEditorKt$SetRow$1`(
                    done, previous, category, aim, set, f, highReps,
                    onChange,
                    mode, onToggle,
                    expanded,
                    label,
                    onDelete
                ),
                impl
            ),
            impl, 0x180C30 or (dirty shr 9 and 0x380)
        )
    }
    val scope = impl.endRestartGroup()
    // The restart lambda replays all nine arguments and the original flags through restartSetRow.
    scope?.updateScope { restartComposer: Composer, force: Int ->
        restartSetRow(
            set, label, category,
            previous, mode, modifier,
            onChange, onDelete, onToggle,
            changed, restartComposer, force
        )
    }
}

private fun SetRowState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun SetRowSetState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the delete callback at call time, so a swipe always reaches the newest onDelete.
 */
private fun SetRowThunk(onDeleteState: State<() -> Unit>): () -> Unit {
    return onDeleteState.value
}

// Swiping the row from end to start deletes the set.
private fun SetRowLambda213(onDeleteState: State<() -> Unit>, target: SwipeToDismissBoxValue): Boolean {
    // The delete runs inside the confirm check, before the state settles, and true lets the swipe
    // finish. Any other target returns false without deleting.
    if (target == SwipeToDismissBoxValue.EndToStart) {
        SetRowThunk(onDeleteState)()
        return true
    }
    return false
}

// The swipe counts once it passes half of the row's width.
private fun SetRowLambda215(distance: Float): Float {
    // For example, a distance of 360 px gives a threshold of 180 px.
    return distance * 0.5f
}

private fun SetRowWrapper(
    set: WSet, label: String,
    category: Category, previous: WSet?, mode: EditorMode,
    modifier: Modifier, onChange: (WSet) -> Unit,
    onDelete: () -> Unit,
    onToggle: () -> Unit, changed: Int, composer: Composer, force: Int
): Unit {
    // Re-enters SetRow with the same arguments and the force bit set.
    SetRow(set, label, category, previous, mode, modifier, onChange, onDelete, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

/**
 * A 40 dp square in Onyx.card2 with 10 dp rounded corners. The whole square is clickable and
 * content is centred inside it.
 */
private fun SquareIcon(onClick: () -> Unit, content: (Composer, Int) -> Unit, composer: Composer, changed: Int) {
    val impl = composer as ComposerImpl
    impl.startRestartGroup(-670617012)

    val dirty0 = if (changed and 6 == 0) (if (impl.changedInstance(onClick)) 4 else 2) or changed else changed
    val dirty = if (changed and 0x30 == 0) (if (impl.changedInstance(content)) 32 else 16) or dirty0 else dirty0
    // 18 = 2 + 16: onClick and content are both unchanged and the call is not forced.
    if (dirty and 0x13 == 18 && impl.skipping) impl.skipToGroupEnd()
    else {
        val base = Modifier
        val sized = base.size(40.dp)
        val shaped = sized.background(
            Onyx.card2,
            RoundedCornerShape(10.dp)
        )
        val clickableModifier = shaped.clickable(onClick = onClick)
        val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
        val current = impl.compoundKeyHash
        val localMap = impl.currentCompositionLocalMap
        val materialized = impl.materializeModifier(clickableModifier)
        val f = ComposeUiNode.Constructor
        // Emits the box's layout node by hand in the same order as in RestBar: measure policy,
        // locals, key hash when needed, then the modifier.
        if (impl.applier !is Applier<*>) invalidApplier()
        impl.startNode()
        if (impl.inserting) impl.createNode(f) else impl.useNode()
        val int = ComposeUiNode.SetMeasurePolicy
        Updater<ComposeUiNode>(impl).set(measurePolicy, int)
        val dispatchMessage = ComposeUiNode.SetResolvedCompositionLocals
        Updater<ComposeUiNode>(impl).set(localMap, dispatchMessage)
        val v = ComposeUiNode.SetCompositeKeyHash
        if (impl.inserting || impl.rememberedValue() != current) {
            impl.updateRememberedValue(current)
            impl.apply(current, v)
        }
        Updater<ComposeUiNode>(impl).set(materialized, ComposeUiNode.SetModifier)
        // The content lambda receives content's own slot shifted from bits 4-6 down to bits 1-3 as
        // its flags.
        content.invoke(impl, dirty shr 3 and 0xE)
        impl.endNode()
    }
    val scope = impl.endRestartGroup()
    scope?.updateScope { restartComposer: Composer, force: Int ->
        SquareIconWrapper(
            onClick, content, changed, restartComposer,
            force
        )
    }
}

private fun SquareIconWrapper(onClick: () -> Unit, content: (Composer, Int) -> Unit, changed: Int, composer: Composer, force: Int): Unit {
    // Re-enters SquareIcon with the same arguments and the force bit set.
    SquareIcon(onClick, content, composer, updateChangedFlags(changed or 1))
    return Unit
}

/**
 * The restart target registered by RestClock, forwarding unchanged to RestClockWrapper.
 */
fun showRestClock(store: WorkoutStore, timer: RestTimer, prefix: String, style: TextStyle, changed: Int, composer: Composer, force: Int): Unit {
    return RestClockWrapper(store, timer, prefix, style, changed, composer, force)
}
