/*
 * Enumerates the body parts an exercise can be grouped under, each with a display label.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
enum class BodyPart(val label: String) {
    CORE("Core"), ARMS("Arms"), BACK("Back"), CHEST("Chest"),
    LEGS("Legs"), SHOULDERS("Shoulders"), OTHER("Other"),
    OLYMPIC("Olympic"), FULL_BODY("Full Body"), CARDIO("Cardio")
}
