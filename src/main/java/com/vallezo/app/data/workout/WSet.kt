/*
 * A serializable workout set keeps its entered values as raw strings and parses them into numbers
 * on each read.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class WSet(
    val id: Long,
    val type: SetType = SetType.NORMAL,
    val kg: String = "",
    val reps: String = "",
    val time: String = "",
    val km: String = "",
    val done: Boolean = false,
    /** Timestamp (epoch ms) of when this set was ticked done. */
    val doneAtMs: Long? = null,
    /** Heart rate (bpm) recorded for this set, or null when none was recorded. */
    val hrBpm: Int? = null,
) {
    /**
     * Accepts a decimal comma, so "62,5" reads as 62.5; blank or non-numeric text gives null.
     */
    val kgVal: Double? get() = kg.replace(',', '.').toDoubleOrNull()
    val repsVal: Int? get() = reps.toIntOrNull()
    /** Duration in seconds, parsed from [time]. */
    val seconds: Int? get() = parseTime(time)
}
