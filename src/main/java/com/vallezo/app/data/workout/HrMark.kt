package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

/**
 * A heart-rate sample pinned to the moment it was taken.
 */
@Serializable
data class HrMark(
  val timeMs: Long,
  val bpm: Int,
  val label: String = "",
  val kind: HrKind = HrKind.MANUAL,
  /** The exercise the measurement attaches to, if any. */
  val wexId: Long? = null,
  /** The set the measurement attaches to, if any. */
  val setId: Long? = null,
)
