/*
 * Formats bytes as space-separated two-digit uppercase hex, e.g. 0x0A,0xFF gives "0A FF".
 */
package com.vallezo.app.ble

fun ByteArray.hex(): String = joinToString(" ") { "%02X".format(it) }

// Setup gap in milliseconds.
internal const val SETUP_GAP_MS = 80L
