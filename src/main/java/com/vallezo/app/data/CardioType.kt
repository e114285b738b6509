/*
 * Maps each cardio activity to its label and watch sport code.
 */
package com.vallezo.app.data

/** Cardio activities with their display label and watch sport code. */
enum class CardioType(val label: String, val sportCode: Int) {
    RUNNING("Running", 19),
    PADEL("Padel", 41),
    CYCLING("Cycling", 56);

    companion object {
        /**
         * Matches labels ignoring case, and gives null for unknown labels.
         */
        fun of(label: String): CardioType? = entries.firstOrNull { it.label.equals(label, ignoreCase = true) }
    }
}
