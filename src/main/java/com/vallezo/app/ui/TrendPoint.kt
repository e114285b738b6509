package com.vallezo.app.ui

import java.time.LocalDate

/** One dated point with a first value, an optional second value and a label. */
internal data class TrendPoint(
    val date: LocalDate,
    val first: Float,
    val second: Float? = null,
    val label: String = "",
)
