/*
 * Pairs a Workout with its figures; intensity and bestLift may be absent, and days are distinct.
 */
package com.vallezo.app.ui

import com.vallezo.app.data.workout.Workout
import java.time.LocalDate

data class SessionStats(
    val workout: Workout,
    val intensity: Int?,
    val prs: Int,
    val volumeKg: Double,
    val bestLift: Pair<Double, Int>?,
    val days: Set<LocalDate>
)
