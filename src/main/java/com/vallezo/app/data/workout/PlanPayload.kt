/*
 * Serializable bundle of workout templates with exercises that default to an empty list.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class PlanPayload(
    val templates: List<Template>,
    val exercises: List<Exercise> = emptyList(),
)
