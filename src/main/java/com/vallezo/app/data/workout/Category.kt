/*
 * Lists exercise categories and derives which inputs each one records (weight, reps, time,
 * distance) plus the weight column header.
 */
package com.vallezo.app.data.workout

import kotlinx.serialization.Serializable

@Serializable
enum class Category(val label: String) {
    BARBELL("Barbell"), DUMBBELL("Dumbbell"), MACHINE("Machine / Other"),
    WEIGHTED_BW("Weighted Bodyweight"), ASSISTED_BW("Assisted Bodyweight"),
    REPS_ONLY("Reps Only"), CARDIO("Cardio"), DURATION("Duration");

    val usesWeight get() = this in listOf(BARBELL, DUMBBELL, MACHINE, WEIGHTED_BW, ASSISTED_BW)
    /**
     * Every category except cardio and duration takes reps, so reps only does too.
     */
    val usesReps get() = this != CARDIO && this != DURATION
    val usesTime get() = this == CARDIO || this == DURATION
    val usesDistance get() = this == CARDIO
    /**
     * Assisted bodyweight takes weight but is excluded here, so volume logic keyed on this flag
     * skips it.
     */
    val countsVolume get() = this in listOf(BARBELL, DUMBBELL, MACHINE, WEIGHTED_BW)
    val weightHeader: String
        get() = when (this) {
            // Assisted load shows as minus and added load as plus; units stay kg.
            ASSISTED_BW -> "−kg"
            WEIGHTED_BW -> "+kg"
            else -> "kg"
        }
}
