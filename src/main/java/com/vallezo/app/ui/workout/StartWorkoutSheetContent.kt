/*
 * Builds the start button: a remembered click handler reads the pending template, clears both
 * pending states, cancels and restarts the store with it, then calls onOpenActive. The handler is
 * cached in the composer and passed to e0_2.e.
 */
package com.vallezo.app.ui.workout

import J.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WorkoutStore

/**
 * Content of the start button: consumes the pending template choice, restarts the store with it
 * and opens the active workout.
 */
internal class StartWorkoutSheetContent(
    private val store: WorkoutStore,
    private val onOpenActive: () -> Unit,
    private val pendingStart: MutableState<Template?>,
    private val pendingEmpty: MutableState<Boolean>,
) : (Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer reports skipping, the group
        // ends early and nothing is emitted.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.startReplaceGroup(951981130)
        // The click handler is remembered and only rebuilt when the store or the callback changes.
        val invalid = composer.changedInstance(store) or composer.changed(onOpenActive)
        var onClick = composer.rememberedValue()
        // Composer.Empty means nothing is remembered yet, as on first composition, so a handler is
        // created then as well.
        if (invalid || onClick === Composer.Empty) {
            onClick = { startWorkoutFromPending(store, onOpenActive, pendingStart, pendingEmpty) }
            composer.updateRememberedValue(onClick)
        }
        composer.endReplaceGroup()
        e0_2.e(
            onClick as () -> Unit,
            null,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$WorkoutHomeScreenKt`.`lambda-2`,
            composer,
            805306368,
            510,
        )
    }

    private companion object {
        /**
         * Takes the pending template, clears the pending choice, restarts the store with that
         * template and opens the active workout.
         */
        fun startWorkoutFromPending(
            store: WorkoutStore,
            onOpenActive: () -> Unit,
            pendingStart: MutableState<Template?>,
            pendingEmpty: MutableState<Boolean>,
        ) {
            // The template is read before the state is cleared. Clearing both pending values means
            // a repeated click reads null and false unless they are set again.
            val template = pendingStart.value
            pendingStart.value = null
            pendingEmpty.value = false
            // cancel is always called before start, and onOpenActive only after both return.
            store.cancel()
            store.start(template)
            onOpenActive()
        }
    }
}
