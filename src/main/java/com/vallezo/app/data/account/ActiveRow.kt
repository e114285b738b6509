package com.vallezo.app.data.account

/** One user's row of Active stats. [active] and [intensity] may be null. */
data class ActiveRow(
    val userId: String,
    val name: String,
    val avatarUrl: String?,
    val active: Double?,
    val prs: Int,
    val intensity: Int?,
    val steps: Int?,
    val days: Int,
    /** Defaults to 0. */
    val minutes: Int = 0,
)
