/*
 * Rest countdown that stores an absolute end timestamp rather than a ticking counter.
 */
package com.vallezo.app.data.workout

/** Rest timer with an absolute end time. */
data class RestTimer(val endMs: Long, val totalSec: Int) {
    /**
     * Rounds up to whole seconds: 1 ms left gives 1, and any time past the end gives 0.
     */
    fun remainingAt(nowMs: Long): Long =
        ((endMs - nowMs + 999) / 1000).coerceAtLeast(0)

    val remainingSec: Long get() = remainingAt(System.currentTimeMillis())
}
