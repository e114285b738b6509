/*
 * What the band reports it can do, in the order BandParser reads the flags from the features
 * reply.
 */
package com.vallezo.app.ble

/** Capabilities from the band's features reply. */
data class Features(
    val protocolVersion: Int,
    val bloodPressure: Boolean,
    val spo2: Boolean,
    val temperature: Boolean,
    val stress: Boolean,
    val hrv: Boolean,
    val sleep: Boolean,
    val heartRate: Boolean,
)
