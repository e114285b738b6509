package com.vallezo.app.ble

/** A named device seen by a scan. */
data class FoundDevice(val name: String, val address: String)
