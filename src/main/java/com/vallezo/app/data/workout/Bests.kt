/*
 * Holds three best values per exercise, each zero until recorded.
 */
package com.vallezo.app.data.workout

data class Bests(
    val oneRm: Double = 0.0,
    val weight: Double = 0.0,
    val volume: Double = 0.0
)
