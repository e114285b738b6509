/*
 * Serializable exercise entry that references exerciseId, with a mutable list of sets and a note
 * that defaults to empty.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class WExercise(
    val id: Long,
    val exerciseId: String,
    val sets: List<WSet>,
    val note: String = "",
)
