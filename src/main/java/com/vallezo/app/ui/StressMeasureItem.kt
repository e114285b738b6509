/*
 * Renders one lazy-list row showing the most recent stress reading and a control that asks the
 * band to take a stress measurement now. Its Content runs as the content of a lazy-list item.
 * Each composition reads dataState and statusState.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.data.HealthData
import com.vallezo.app.data.Scores

internal class StressMeasureItem(
    private val connected: Boolean,
    private val app: OnyxApp,
    private val dataState: State<HealthData>,
    private val statusState: State<BandUiState>,
) {

    @Composable
    fun LazyItemScope.Content() {
        // Stress
        val stress = dataState.value.latestStress
        // With a reading, the value line is Scores.stressLabel of the value, a dot, then the raw
        // value; otherwise it is a dash. The card counts as busy when measuring equals "STRESS" or
        // "stress".
        MeasureCard(
            "Stress",
            stress?.let { "${Scores.stressLabel(it.value)} · ${it.value}" } ?: "—",
            stress?.let { "Last reading ${timeOf(it.timeMs)}" } ?: "No readings yet",
            Onyx.blue,
            connected, statusState.value.measuring == "STRESS" || statusState.value.measuring == "stress",
        ) { app.band.measureNow(OnyxProtocol.Measure.STRESS) }
    }
}
