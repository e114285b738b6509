package com.vallezo.app.ble

/** Parsed reading. */
data class Reading(val timeMs: Long, val value: Int, val value2: Int = 0, val auto: Boolean = false)
