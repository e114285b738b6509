/*
 * The band link as the UI sees it: the connection state and its message, what the current scan
 * has found, the battery level, the band's feature flags and the measurement running now.
 */
package com.vallezo.app.ble

/** Snapshot of the band link for the UI. */
data class BandUiState(
    val conn: ConnState = ConnState.IDLE,
    val message: String = "",
    val devices: List<FoundDevice> = emptyList(),
    val found: List<FoundBand> = emptyList(),
    val battery: Int? = null,
    val features: Features? = null,
    /** The [OnyxProtocol.Measure] name of the measurement running now, or null. */
    val measuring: String? = null,
)
