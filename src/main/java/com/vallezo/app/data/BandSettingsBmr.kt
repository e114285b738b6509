package com.vallezo.app.data

/** Estimated BMR (kcal/day) from the stored profile (Mifflin-St Jeor). */
val BandSettings.bmrKcalPerDay: Double
    get() = profileHeightCm * 6.25 + profileWeightKg * 10.0 - profileAge * 5.0 +
        (if (profileMale) 5 else -161)
