/*
 * Renders one lazy-list row for the latest blood pressure estimate, with a control that asks the
 * band to measure blood pressure now. The row reads the current health data and measure status
 * each time it composes.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.data.HealthData

internal class BloodPressureMeasureItem(
    private val connected: Boolean,
    private val app: OnyxApp,
    private val dataState: State<HealthData>,
    private val statusState: State<BandUiState>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Blood pressure
        val bp = dataState.value.latestBp
        // A reading shows value over value2, so 120 and 80 read "120/80 mmHg"; null shows a dash.
        // The card is busy only when measuring is exactly "BLOOD_PRESSURE".
        MeasureCard(
            "Blood pressure (estimate)",
            bp?.let { "${it.value}/${it.value2} mmHg" } ?: "—",
            "Estimate only. LoopLife is not a medical device. Speak to a doctor about your blood pressure.",
            Onyx.red,
            connected, statusState.value.measuring == "BLOOD_PRESSURE",
        ) { app.band.measureNow(OnyxProtocol.Measure.BLOOD_PRESSURE) }
    }
}
