/*
 * Holds one cardio session: its heart-rate and blood-pressure readings, optional summary figures,
 * and step and calorie counters captured at the start, with endedAtMs left null while the session
 * runs.
 */
package com.vallezo.app.data

import com.vallezo.app.ble.Reading

/**
 * One recorded cardio session.
 */
data class CardioLog(
    val id: Long,
    val activity: String,
    val startedAtMs: Long,
    val durationMs: Long,
    val heartRate: List<Reading>,
    val bloodPressure: List<Reading> = emptyList(),
    val intensityPct: Int? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val calories: Long? = null,
    val distanceM: Long? = null,
    val steps: Long? = null,
    val activeKcal: Long? = null,
    /** End epoch ms; null while the activity is still in progress. */
    val endedAtMs: Long? = null,
    // Counter snapshots at activity start.
    val startSteps: Long? = null,
    val startKcal: Long? = null,
    val awaitingBand: Boolean = false,
    val stepIntensityPct: Int? = null,
) {
    /**
     * Integer division drops partial minutes, so 179_999 ms gives 2 and anything under 60_000 ms
     * gives 0.
     */
    val durationMin: Int get() = (durationMs / 60_000).toInt()
}
