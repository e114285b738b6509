package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

/**
 * An in-workout heart-rate measurement window that has not been resolved yet.
 */
@Serializable
data class PendingHr(
  val id: Long,
  val workoutId: Long,
  val kind: HrKind,
  /** The exercise the measurement belongs to, if any. */
  val wexId: Long? = null,
  val label: String,
  val matchFromMs: Long,
  val measureAtMs: Long,
  val untilMs: Long,
  /** The set the measurement belongs to, if any. */
  val setId: Long? = null,
)
