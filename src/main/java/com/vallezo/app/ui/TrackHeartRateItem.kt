/*
 * Builds the heart-rate item for a lazy list. It shows the latest reading with its time and
 * whether it was automatic, and lets the user start a new measurement on the band.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.data.HealthData

internal class TrackHeartRateItem(
    val connected: Boolean,
    val app: OnyxApp,
    val dState: State<HealthData>,
    val sState: State<BandUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        val latestHr = dState.value.latestHr
        MeasureCard(
            "Heart rate",
            latestHr?.let { "${it.value} bpm" } ?: "—",
            latestHr?.let {
                "Last reading ${timeOf(it.timeMs)}${if (it.auto) " · automatic" else ""}"
            } ?: "No readings yet",
            Onyx.orange,
            connected,
            sState.value.measuring == "HEART_RATE" ||
                sState.value.measuring == "heart rate",
            remember(app) { { measureHeartRate(app) } },
        )
    }

    companion object {
        fun measureHeartRate(app: OnyxApp) {
            app.band.measureNow(OnyxProtocol.Measure.HEART_RATE)
        }
    }
}
