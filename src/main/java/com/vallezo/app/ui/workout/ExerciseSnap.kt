/*
 * Holds an immutable snapshot of one exercise's result at dateMs, with nullable fields for values
 * that may be absent.
 */
package com.vallezo.app.ui.workout

data class ExerciseSnap(
    val exercise: String,
    val dateMs: Long,
    val best: String,
    val bestOneRm: Double?,
    val prs: List<Pair<String, String>>,
    val aimed: String?,
    val got: String,
    val deltaKg: Double?,
    val intensityPct: Int?,
)
