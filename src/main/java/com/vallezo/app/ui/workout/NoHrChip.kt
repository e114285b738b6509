/*
 * Function object mapping every WExercise to null, whatever its contents.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.WExercise

internal object NoHrChip : Function1<WExercise, Nothing?> {
    override fun invoke(it: WExercise) : Nothing?
    {
        return null
    }
}
