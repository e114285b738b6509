package com.vallezo.app.ble

/** Parsed sleep part. */
data class SleepPart(
    val startMs: Long,
    val minutes: Int,
    val stage: Int,
)
