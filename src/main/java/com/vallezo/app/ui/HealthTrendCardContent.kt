/*
 * Draws the body of a health trend card for one metric. From top to bottom it shows a header with
 * the metric label and a measure button, the chosen reading with its unit and an average-change
 * pill, and a line giving when that reading was taken. Below that come a row of range chips,
 * period navigation with a comparison line, a blood-pressure legend, a chart or an empty message,
 * a summary line, and a blood-pressure disclaimer. Two delegates hold the shared state:
 * shownRange holds the selected TrendRange, and periodOffset holds how many periods back from
 * the current one is shown. bandStatus supplies the band's connection and measuring state.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandUiState
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.ble.Reading
import com.vallezo.app.data.Scores
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/**
 * Runs as the content of a card column. The caller supplies every value:
 * end is the last day of the shown period, points feeds the chart, percent is the optional average
 * change, and canBack gates the back arrow.
 */
internal class HealthTrendCardContent(
private val end: LocalDate, private val latest: Reading?, private val readings: List<Reading>, private val canBack: Boolean, private val periodOffset: MutableState<Int>, private val comparison: String, private val metric: TrendMetric, private val points: List<TrendPoint>, private val measuring: Boolean, private val app: OnyxApp, private val measurement: OnyxProtocol.Measure, private val bandStatus: State<BandUiState>, private val percent: Int?, private val shownRange: MutableState<TrendRange>,
) {
    /**
     * Writes the chosen range into shownRange. Only the range
     * chips call this.
     */
    private fun selectRange(range: TrendRange) {
        shownRange.value = range
    }

    /**
     * Lowers the stored offset by one, for example from 2 to 1. The method does not clamp the
     * value; the forward arrow is only enabled while the offset is above 0.
     */
    private fun showNewerPeriod() {
        periodOffset.value = periodOffset.value - 1
    }

    /**
     * Raises the stored offset by one, for example from 0 to 1. There is no upper bound here; the
     * caller's canBack flag decides whether the back arrow is enabled.
     */
    private fun showOlderPeriod() {
        periodOffset.value = periodOffset.value + 1
    }

    /**
     * Asks the band obtained from app to start a measurement of the captured kind. Only the header
     * button reaches this, and that button is enabled only under the canMeasure rule.
     */
    private fun measureNow() {
        app.band.measureNow(measurement)
    }

    /**
     * Emits every section in a fixed order.
     */
    @Composable
    fun ColumnScope.Content() {
        // Header row: metric label and measure button
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Uses Locale.ROOT so the kicker text does not change with the device locale.
            Text(metric.label.uppercase(Locale.ROOT), Modifier.weight(1f), style = kicker.copy(color = metric.color))
            // The button is enabled only when the band is CONNECTED and either no measurement is
            // running or this card's own measuring flag is set. For example, with the band connected
            // and another measurement running while measuring is false, the button is disabled.
            val canMeasure = bandStatus.value.conn == ConnState.CONNECTED &&
                    (bandStatus.value.measuring == null || measuring)
            val buttonPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
            val buttonColors = ButtonDefaults.buttonColors(containerColor = Onyx.orange)
            // The lambda is rebuilt only when app or measurement changes. Otherwise the earlier
            // lambda is kept.
            val onMeasure = remember(app, measurement) { { measureNow() } }
            Button(onMeasure, enabled = canMeasure, colors = buttonColors, contentPadding = buttonPadding) {
                MeasureButtonContent(measuring)
            }
        }

        // Older periods show the newest reading taken before the end of that period
        val endOfPeriodMs = end.plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // At offset 0 the latest reading passed in is used as it is. For older periods the newest
        // reading before the boundary is chosen. If there is none, reading is null and the value
        // shows "—".
        val reading: Reading? = if (periodOffset.value == 0) {
            latest
        } else {
            readings.filter { it.timeMs < endOfPeriodMs }.maxByOrNull { it.timeMs }
        }
        val valueText = reading?.let {
            when (metric) {
                // Blood pressure joins both values with a slash, so a reading with 120 and 80
                // shows "120/80". Stress and heart rate show only the first value.
                TrendMetric.BLOOD_PRESSURE -> "${it.value}/${it.value2}"
                TrendMetric.STRESS -> it.value.toString()
                TrendMetric.HEART_RATE -> it.value.toString()
            }
        } ?: "—"

        // Value row: big number, unit and average change pill
        // The value row spaces its children 7f apart and aligns them on the bottom edge. This lets
        // the smaller unit text sit on the baseline of the big number.
        Row(horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Bottom) {
            Text(valueText, style = bigNum.copy(color = metric.color, fontSize = 34.sp))
            // The unit is blank when there is no reading, so the dash stands alone.
            val unitText = if (reading == null) "" else metric.unit
            Text(unitText, Modifier.padding(bottom = 5.dp), style = muted.copy(fontSize = 13.sp))
            Spacer(Modifier.weight(1f))
            // The pill appears only when percent is non-null. It shows the size of the change, and the
            // sign picks the color and icon. For example, -12 gives "avg 12%" in green with a down
            // icon, while 0 counts as a rise and gives orange with an up icon.
            if (percent != null) {
                Pill("avg ${Math.abs(percent)}%",
                        if (percent >= 0) Onyx.orange else Onyx.green,
                        if (percent >= 0) OnyxIcons.trendUp else OnyxIcons.trendDown)
            }
        }

        // The time line appears only when there is a reading. A reading from today shows just its
        // time, one from yesterday is prefixed with "Yesterday, ", and older ones use the shortDay
        // format. Stress readings add their label from Scores, and automatic readings add " ·
        // automatic".
        if (reading != null) {
            val day = dayOfMs(reading.timeMs)
            val whenText = if (day == LocalDate.now()) {
                timeOf(reading.timeMs)
            } else if (day == LocalDate.now().minusDays(1L)) {
                "Yesterday, " + timeOf(reading.timeMs)
            } else {
                day.format(shortDay) + ", " + timeOf(reading.timeMs)
            }
            val stressText = if (metric == TrendMetric.STRESS) " · " + Scores.stressLabel(reading.value) else ""
            Text("Latest" + stressText + " · " + whenText + (if (reading.auto) " · automatic" else ""),
                    style = muted.copy(fontSize = 12.sp))
        }

        // Range selector
        val rangeSpacing = 4f
        val rangeBar = Modifier.fillMaxWidth().padding(top = 8.dp).background(Onyx.card2, RoundedCornerShape(10.dp))
                .padding(rangeSpacing.dp)
        Row(rangeBar, horizontalArrangement = Arrangement.spacedBy(rangeSpacing.dp)) {
            // Emits one chip per TrendRange, in declaration order. The selected chip uses the card
            // background and text color, and the others use card2 and mute.
            for (range in TrendRange.values()) {
                // Each chip's action captures its own range. It is rebuilt when shownRange or that
                // range changes.
                val onSelect = remember(shownRange, range) { { selectRange(range) } }
                // The click handler goes on the background before the vertical padding of 9f is added.
                val chipModifier = Modifier.weight(1f)
                        .background(if (shownRange.value == range) Onyx.card else Onyx.card2, RoundedCornerShape(8.dp))
                        .clickable(onClick = onSelect).padding(vertical = 9.dp)
                Box(chipModifier, contentAlignment = Alignment.Center) {
                    Text(range.label, style = muted.copy(
                            color = if (shownRange.value == range) Onyx.text else Onyx.mute, fontSize = 12.sp))
                }
            }
        }

        // Period navigation: going back raises the offset, going forward lowers it
        val periodText = periodLabel(shownRange.value, end, periodOffset.value)
        // Forward is allowed only while the offset is above 0. Together with showNewerPeriod, this
        // keeps the offset from going below 0 through this card.
        val canForward = periodOffset.value > 0
        // Both arrow actions depend only on periodOffset, so they are rebuilt only when that
        // state changes.
        val onBack = remember(periodOffset) { { showOlderPeriod() } }
        val onForward = remember(periodOffset) { { showNewerPeriod() } }
        PeriodNav(periodText, canBack, canForward, onBack, onForward)
        // The comparison text is shown exactly as passed in, in body style at size 13.
        Text(comparison, style = body.copy(fontSize = 13.sp))

        // Blood pressure legend
        // The legend appears only for blood pressure. Systolic is shown in red and diastolic in
        // blue, matching the two series in the chart.
        if (metric == TrendMetric.BLOOD_PRESSURE) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                LegendDot("Systolic", Onyx.red)
                LegendDot("Diastolic", Onyx.blue)
            }
        }
        // With no points, a padded message built from the lowercased metric label replaces the
        // chart. Otherwise the chart draws the points in the metric's color.
        if (points.isEmpty()) {
            Text("No " + metric.label.lowercase(Locale.ROOT) + " readings for this period yet.", Modifier.padding(vertical = 28.dp), style = muted)
        } else {
            TrendLineChart(points, metric, metric.color)
        }
        // For the TODAY range, the summary gives the period label and a reading count. For other
        // ranges, it gives the first and last point labels and a day count. For example, 5 points
        // give "… · 5 days with readings", and the singular word is used when there is exactly 1.
        if (points.isNotEmpty()) {
            val summary = if (shownRange.value == TrendRange.TODAY) {
                periodLabel(shownRange.value, end,
                        periodOffset.value) + " · " + points.size + " " + (if (points.size == 1) "reading" else "readings")
            } else {
                points.first().label + " – " + points.last().label + " · " + points.size + " " + (if (points.size == 1) "day" else "days") + " with readings"
            }
            Text(summary, style = muted.copy(fontSize = 10.sp))
        }

        // For blood pressure the disclaimer is always shown, whether or not there is data.
        if (metric == TrendMetric.BLOOD_PRESSURE) {
            Text("Estimate only. LoopLife is not a medical device. Speak to a doctor about your blood pressure.",
                    style = muted.copy(fontSize = 10.sp))
        }
    }
}
