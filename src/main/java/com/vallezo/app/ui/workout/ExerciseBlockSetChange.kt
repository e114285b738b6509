/*
 * Binds one set to onSetChange: invoking it with a transform passes the set's id and that
 * transform on.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.WSet

/** Forwards an edit of one set, keyed by the set's id. */
internal class ExerciseBlockSetChange(
    private val onSetChange: (Long, (WSet) -> WSet) -> Unit,
    private val set: WSet,
) : Function1<(WSet) -> WSet, Unit> {
    override fun invoke(f: (WSet) -> WSet) {
        onSetChange(set.id, f)
    }
}
