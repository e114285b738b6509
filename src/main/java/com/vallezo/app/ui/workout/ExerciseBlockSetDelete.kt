/*
 * Binds one set to onSetDelete, so invoking it without arguments passes the set's id.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.WSet

/** Deletes one set by its id. */
internal class ExerciseBlockSetDelete(
    private val onSetDelete: (Long) -> Unit,
    private val set: WSet,
) : () -> Unit {
    override fun invoke() {
        onSetDelete(set.id)
    }
}
