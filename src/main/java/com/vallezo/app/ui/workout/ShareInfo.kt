package com.vallezo.app.ui.workout

/** Summary of a workout for sharing. */
data class ShareInfo(
    val workoutName: String,
    val startMs: Long,
    val duration: String,
    val volumeKg: Long,
    val prs: Int,
    val intensityPct: Int?,
)
