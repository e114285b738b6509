/*
 * Describes one user's session with start time, duration in seconds, kilogram volume and PRs.
 */
package com.vallezo.app.data.account

import feed.FeedDetail
import java.time.Instant

/**
 * Trailing fields have defaults, so callers may omit them, and kind is "strength" unless given.
 */
data class FeedItem(
    val id: String, val userId: String, val name: String, val avatarUrl: String?,
    val workout: String, val startedAt: Instant, val durationS: Int, val volumeKg: Double,
    val prs: Int, val intensityPct: Int?,
    val kind: String = "strength",
    val kcal: Int? = null,
    val steps: Int? = null,
    val detail: List<FeedDetail>? = null,
)
