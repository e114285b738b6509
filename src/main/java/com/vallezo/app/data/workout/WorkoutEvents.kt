/*
 * Implementers must override the start, exercise-completion and finish callbacks; only
 * onSetCompleted has an empty default body.
 */
package com.vallezo.app.data.workout

/**
 * Callbacks for workout lifecycle events.
 */
interface WorkoutEvents {
    fun onStarted(workout: Workout)
    /** Called when a set is completed; does nothing by default. */
    fun onSetCompleted(w: Workout, wex: WExercise, set: WSet) {}
    fun onExerciseCompleted(workout: Workout, exercise: WExercise)
    fun onFinished(workout: Workout)
}
