/*
 * Fills the recovery card: the large score out of 100 with its label, then one muted line showing
 * sleep time, resting heart rate and stress level from the current health data.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import com.vallezo.app.data.HealthData
import com.vallezo.app.data.Scores

internal class RecoveryCardContent(
    val recovery: Int?,
    val dState: State<HealthData>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text("RECOVERY SCORE", style = kicker)
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                recovery?.toString() ?: "—",
                style = bigNum.copy(fontSize = 44.sp, color = Onyx.green),
            )
            Text(" /100", style = muted)
        }
        Text(Scores.recoveryLabel(recovery), style = body)
        // A sleep total of 0 or less counts as missing and shows a dash.
        val sleepMin = dState.value.sleepMinutes().takeIf { it > 0 }?.let {
            hm(it)
        } ?: "—"
        // With no resting rate the line still ends in " BPM" after the dash.
        val rhr = dState.value.restingHr ?: "—"
        val stress = Scores.stressLabel(dState.value.latestStress?.value).uppercase()
        Text(
            "SLEEP · $sleepMin   ·   RESTING HR · $rhr BPM   ·   STRESS · $stress",
            style = muted.copy(fontSize = 10.5.sp),
        )
    }
}
