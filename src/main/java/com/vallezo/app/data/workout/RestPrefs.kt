package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

/** Rest-timer shortcuts (durations in seconds). */
@Serializable
data class RestPrefs(
    val seconds: Int = 120,
    val auto: Boolean = true,
    val custom: List<Int> = emptyList(),
)
