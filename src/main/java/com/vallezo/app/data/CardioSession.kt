/*
 * Holds one timed cardio session as an immutable value, with its live heart-rate samples and
 * sport-mode totals. Elapsed time is the time banked before pauses plus, while a run is in
 * progress, the time since runningSinceElapsedMs on the elapsedRealtime clock. A null
 * runningSinceElapsedMs stops the clock, so only the banked time counts. Remaining time is derived
 * from elapsed, so both use the same clamped value.
 */
package com.vallezo.app.data

import android.os.SystemClock
import com.vallezo.app.ble.Reading

/**
 * One in-progress cardio session: a target duration, a running clock, and a live HR trace,
 * plus the calories, distance and steps reported during the session.
 *
 * [startSteps] / [startKcal] hold the step and calorie values taken at session start.
 */
data class CardioSession(
    val id: Long,
    val activity: String,
    val targetMs: Long,
    val startedAtMs: Long,
    val elapsedBeforePauseMs: Long = 0L,
    val runningSinceElapsedMs: Long? = SystemClock.elapsedRealtime(),
    val paused: Boolean = false,
    val preparing: Boolean = false,
    val samples: List<Reading> = emptyList(),
    /** elapsedRealtime of the last sport-mode data push. */
    val lastSportDataMs: Long = 0L,
    val calories: Long? = null,
    /** Distance in metres. */
    val distanceM: Long? = null,
    val steps: Long? = null,
    val startSteps: Long? = null,
    val startKcal: Long? = null
) {
    /**
     * The value of the newest sample, or null while no samples have been recorded.
     */
    val latestHr: Int? get() = samples.lastOrNull()?.value

    /** Time run so far, clamped to 0..[targetMs]. */
    fun elapsed(nowMs: Long = SystemClock.elapsedRealtime()): Long =
        (elapsedBeforePauseMs + (runningSinceElapsedMs?.let { nowMs - it } ?: 0L))
            .coerceIn(0, targetMs)

    /**
     * Example: targetMs 1,800,000, 600,000 banked, running since 1,000 and now 301,000 gives
     * elapsed 900,000 and remaining 900,000.
     */
    fun remaining(nowMs: Long = SystemClock.elapsedRealtime()): Long =
        (targetMs - elapsed(nowMs)).coerceAtLeast(0)
}
