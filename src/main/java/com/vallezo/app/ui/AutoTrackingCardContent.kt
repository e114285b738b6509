/*
 * Builds the body of the automatic tracking card. It shows a switch for all-day measuring, a row
 * of interval chips, a line with the last sync and band details, and buttons to sync, find the
 * band and toggle a log. Both the switch and the chips call app.band.setAutoMeasure with the
 * enabled flag and the interval together. Each control therefore passes the other setting's
 * current value from settings so that setting is kept. The log button writes to a MutableState
 * supplied by the caller, so anything else reading showLog reacts to it.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.data.BandSettings
import com.vallezo.app.data.HealthData

internal class AutoTrackingCardContent(
    private val app: OnyxApp,
    private val settings: State<BandSettings>,
    private val statusState: State<BandUiState>,
    private val dataState: State<HealthData>,
    private val showLog: MutableState<Boolean>,
) {

    @Composable
    fun ColumnScope.Content() {
        // Delegating to showLog means assigning logShown writes showLog.value, which is the
        // caller's state, not a local copy.
        var logShown by showLog

        val features = statusState.value.features

        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text("Automatic tracking", style = h2)
                // Blood pressure is mentioned when features is null and is left out only when
                // features reports bloodPressure as false.
                Text(
                    "Heart rate, stress" +
                        (if (features == null || features.bloodPressure) " and blood pressure" else "") +
                        " measured all day, plus sleep at night.",
                    style = muted,
                )
            }
            // Toggling sends the new flag with the interval already stored, so switching on or off
            // never changes the interval.
            Switch(
                checked = settings.value.autoEnabled,
                onCheckedChange = { app.band.setAutoMeasure(it, settings.value.autoIntervalMin) },
                colors = SwitchDefaults.colors(checkedTrackColor = Onyx.orange),
            )
        }

        // Interval
        Text("MEASURE EVERY", modifier = Modifier.padding(top = 10.dp), style = muted.copy(fontSize = 10.sp, letterSpacing = 1.2.sp))
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only 10, 30 and 60 minutes are offered. If the stored interval is any other value,
            // no chip is highlighted.
            for (min in listOf(10, 30, 60)) {
                val sel = settings.value.autoIntervalMin == min
                // Tapping a chip keeps the current enabled flag and changes only the interval.
                // This works the same while tracking is switched off.
                Box(
                    modifier = Modifier
                        .background(if (sel) Onyx.orange else Onyx.card2, CircleShape)
                        .clickable { app.band.setAutoMeasure(settings.value.autoEnabled, min) }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) { Text("$min min", style = body.copy(fontWeight = FontWeight.Medium)) }
            }
        }

        // A lastSyncMs of zero or less shows a dash, and an empty project falls back to "band".
        // For example, lastSyncMs 0, an empty project and firmware "v2" give "Last sync — · band
        // v2".
        Text(
            "Last sync ${dataState.value.lastSyncMs.let { if (it > 0) timeOf(it) else "—" }}" +
                " · ${settings.value.project.ifEmpty { "band" }}" +
                " ${settings.value.firmware}",
            modifier = Modifier.padding(top = 10.dp),
            style = muted,
        )

        // Controls
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { app.band.sync() }) { Icon(Icons.Default.Refresh, null); Spacer(Modifier.width(8.dp)); Text("Sync now") }
            OutlinedButton(onClick = { app.band.findBand() }) { Icon(Icons.Default.Search, null); Spacer(Modifier.width(8.dp)); Text("Find band") }
            // Flips the shared flag, and the button label follows it between "Log" and "Hide log".
            OutlinedButton(onClick = { logShown = !logShown }) { Text(if (logShown) "Hide log" else "Log", color = Onyx.text) }
        }
    }
}
