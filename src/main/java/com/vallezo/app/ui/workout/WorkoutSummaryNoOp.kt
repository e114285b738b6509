/*
 * A single shared function object that takes no arguments and always returns null.
 */
package com.vallezo.app.ui.workout

private object WorkoutSummaryNoOp : () -> Nothing? {
    override operator fun invoke(): Nothing? = null
}
