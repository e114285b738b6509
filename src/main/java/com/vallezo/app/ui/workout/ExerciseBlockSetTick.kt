/*
 * Binds one set and its index to onTick; invoking it without arguments calls onTick with both.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.WSet

/** Ticks one set, passing the set and its position in the block. */
internal class ExerciseBlockSetTick(
    private val onTick: (WSet, Int) -> Unit,
    private val set: WSet,
    private val i: Int,
) : () -> Unit {
    override fun invoke() {
        onTick(set, i)
    }
}
