/*
 * Function object that returns null for any WExercise passed in.
 */
package com.vallezo.app.ui.workout

import com.vallezo.app.data.workout.WExercise

internal object NoIntensity : Function1<WExercise, Nothing?> {
    override fun invoke(it: WExercise) : Nothing?
    {
        return null
    }
}
