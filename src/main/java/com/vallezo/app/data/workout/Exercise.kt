/*
 * Describes one exercise by body part and category; custom is false unless set.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
data class Exercise(
    val id: String,
    val name: String,
    val bodyPart: BodyPart,
    val category: Category,
    val custom: Boolean = false
)
