/*
 * Changes the caller's set of selected exercise ids in place and returns nothing.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.Exercise

// Single mode replaces the selection; otherwise the exercise is toggled.
internal fun SelectExerciseAction(
    single: Boolean,
    selected: MutableCollection<String>,
    ex: Exercise,
    on: Boolean
) {
    if (single) {
        selected.clear(); selected.add(ex.id)
    } else if (on) {
        selected.remove(ex.id)
    } else {
        selected.add(ex.id)
    }
}
