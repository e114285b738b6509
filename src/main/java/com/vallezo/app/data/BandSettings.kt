package com.vallezo.app.data

/**
 * Locally stored band configuration.
 */
data class BandSettings(
    val address: String? = null,         // bound band address
    val bindCode: String? = null,
    val autoEnabled: Boolean = true,
    val autoIntervalMin: Int = 30,
    val profileMale: Boolean = true,
    val profileAge: Int = 25,
    val profileHeightCm: Int = 175,
    val profileWeightKg: Int = 75,
    val stepGoal: Int = 10000,
    val typicalSteps: Int? = null,
    val sleepStartMin: Int = 22 * 60,    // minutes from midnight
    val sleepEndMin: Int = 10 * 60,
    val firmware: String = "",
    val project: String = "",
)
