package com.vallezo.app.ble

/** A band seen by a scan, with its signal strength (dBm). */
data class FoundBand(val address: String, val name: String, val rssi: Int)
