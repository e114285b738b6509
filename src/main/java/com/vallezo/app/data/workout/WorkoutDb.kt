/*
 * Holds the whole workout store as one serializable value; every field has a default, so data
 * lacking any field still decodes.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class WorkoutDb(
    val customExercises: List<Exercise> = emptyList(),
    val templates: List<Template> = emptyList(),
    val history: List<Workout> = emptyList(),
    val rest: RestPrefs = RestPrefs(),
    /** Per-exercise notes keyed by exercise. */
    val exerciseNotes: Map<String, String> = emptyMap(),
    val autoHr: Boolean = true,
    val pendingHr: List<PendingHr> = emptyList(),
)
