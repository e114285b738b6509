/*
 * Holds one serializable workout session with its exercises, heart-rate marks and notes.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

/**
 * While endMs is null, durationMs runs to the current clock, so it grows on each read.
 */
@Serializable data class Workout(
    val id: Long, val name: String, val templateId: String?=null,
    val startMs: Long, val endMs: Long?=null,
    val exercises: List<WExercise> = emptyList(),
    val hr: List<HrMark> = emptyList(),
    val notes: String = "",
    val planned: Int? = null, val restHr: Int? = null, val maxHr: Int? = null,
) { val durationMs get() = (endMs ?: System.currentTimeMillis()) - startMs }
