/*
 * Serializable named template holding a list of exercises; starter defaults to false and
 * lastUsedMs defaults to null.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class Template(
    val id: String,
    val name: String,
    val exercises: List<WExercise>,
    val starter: Boolean = false,
    val lastUsedMs: Long? = null,
)
