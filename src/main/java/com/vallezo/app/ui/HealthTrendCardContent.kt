/*
 * Draws the body of a health trend card for one metric. From top to bottom it shows a header with
 * the metric label and a measure button, the chosen reading with its unit and an average-change
 * pill, and a line giving when that reading was taken. Below that come a row of range chips,
 * period navigation with a comparison line, a blood-pressure legend, a chart or an empty message,
 * a summary line, and a blood-pressure disclaimer. Two delegates hold the shared state:
 * rangeDelegate holds the selected TrendRange, and offsetDelegate holds how many periods back from
 * the current one is shown. bandDelegate supplies the band's connection and measuring state.
 */
package com.vallezo.app.ui

import J.e0_2
import J.o2_2
import N.b1_2
import N.g0_2
import Z.b_2
import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.ble.Reading
import com.vallezo.app.data.Scores
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

/**
 * Runs as a function of a card scope, a composer and an int flag. The caller supplies every value:
 * end is the last day of the shown period, points feeds the chart, percent is the optional average
 * change, and canBack gates the back arrow.
 */
internal class HealthTrendCardContent(
private val end: LocalDate, private val latest: Reading?, private val readings: List<Reading>, private val canBack: Boolean, private val offsetDelegate: g0_2, private val comparison: String, private val metric: TrendMetric, private val points: List<TrendPoint>, private val measuring: Boolean, private val app: OnyxApp, private val measurement: OnyxProtocol.Measure, private val bandDelegate: b1_2, private val percent: Int?, private val rangeDelegate: g0_2,
) : (s.x_2, N.n_2, Int) -> Unit {
    /**
     * Writes the chosen range into rangeDelegate through HealthTrendCard$lambda$40. Only the range
     * chips call this.
     */
    private fun selectRange(range: TrendRange) {
        HealthScreensKt.`HealthTrendCard$lambda$40`(rangeDelegate, range)
    }

    /**
     * Lowers the stored offset by one, for example from 2 to 1. The method does not clamp the
     * value; the forward arrow is only enabled while the offset is above 0.
     */
    private fun showNewerPeriod() {
        HealthScreensKt.`HealthTrendCard$lambda$43`(offsetDelegate, HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate) - 1)
    }

    /**
     * Raises the stored offset by one, for example from 0 to 1. There is no upper bound here; the
     * caller's canBack flag decides whether the back arrow is enabled.
     */
    private fun showOlderPeriod() {
        HealthScreensKt.`HealthTrendCard$lambda$43`(offsetDelegate, HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate) + 1)
    }

    /**
     * Asks the band obtained from app to start a measurement of the captured kind. Only the header
     * button reaches this, and that button is enabled only under the canMeasure rule.
     */
    private fun measureNow() {
        app.getBand().measureNow(measurement)
    }

    /**
     * Calls skipping.U() and returns without emitting anything when the tested bits of changed
     * equal 16 and skipping.F() is true. Otherwise it emits every section in a fixed order, and
     * each Z call is later matched by an r call.
     */
    override fun invoke(cardScope: s.x_2, composerParam: N.n_2, changed: Int) {
        if ((changed and 0x11) == 16) {
            val skipping = composerParam as N.r_2
            if (skipping.F()) {
                skipping.U()
                return
            }
        }
        // Header row: metric label and measure button
        val baseModifier = Z.n_2.j
        val fillWidth = androidx.compose.foundation.layout.d_2.f(baseModifier, 1.0f)
        val centerVertically = b_2.t
        val headerRowPolicy = s.m0_2.b(s.j_2.a, centerVertically, composerParam, 48)
        val composer = composerParam as N.r_2
        val headerKey = composer.P
        val headerLocals = composer.n()
        val headerModifier = Z.a_2.d(composer, fillWidth)
        val headerConstructor = y0.j_2.b
        val applier = composer.a
        if (applier !is N.e_2) {
            N.d_2.J()
            throw NullPointerException()
        }
        composer.d0()
        if (composer.O_3) {
            composer.m(headerConstructor)
        } else {
            composer.m0()
        }
        N.d_2.X(composer, y0.j_2.f, headerRowPolicy)
        N.d_2.X(composer, y0.j_2.e, headerLocals)
        val headerKeyHash = y0.j_2.g
        if (composer.O_3 || composer.P() != headerKey) {
            l.c_2.i(headerKey, composer, headerKey, headerKeyHash)
        }
        N.d_2.X(composer, y0.j_2.d, headerModifier)
        val rowScope = s.p0_2.a
        // Uses Locale.ROOT so the kicker text does not change with the device locale.
        val upperCase = metric.getLabel().uppercase(Locale.ROOT)
        val kickerStyle = H0.K_2.a(ThemeKt.getKicker(), metric.getColor_0d7_KjU(), 0L, null, null, 0L, 0, 0L, null, null, 16777214)
        o2_2.b(upperCase, rowScope.b(baseModifier, true), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, kickerStyle, composer, 0, 0, 65532)
        // The button is enabled only when the band is CONNECTED and either no measurement is
        // running or this card's own measuring flag is set. For example, with the band connected
        // and another measurement running while measuring is false, the button is disabled.
        val canMeasure = HealthScreensKt.`HealthTrendCard$lambda$36`(bandDelegate).getConn() == ConnState.CONNECTED &&
                (HealthScreensKt.`HealthTrendCard$lambda$36`(bandDelegate).getMeasuring() == null || measuring)
        val horizontalPadding = 12f
        val verticalPadding = 6f
        val buttonPadding = s.i0_2(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        val defaultContentPadding = J.w_2.a
        val buttonColors = J.w_2.a(Onyx.INSTANCE.getOrange_0d7_KjU(), composer)
        composer.Z(691892457)
        // The lambda read back from the composer is rebuilt only when app or measurement reports a
        // change, or when the value read is the empty marker. Otherwise the earlier lambda is
        // kept.
        val measureChanged = composer.i(app) or composer.g(measurement)
        var measureAction = composer.P()
        val empty = N.m_2.a
        if (measureChanged || measureAction === empty) {
            measureAction = { measureNow() }
            composer.j0(measureAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onMeasure = measureAction as () -> Unit
        composer.r(false)
        e0_2.b(onMeasure, null, canMeasure, null, buttonColors, null, null, buttonPadding, null,
                V.c_2.b(1345932965, `HealthScreensKt$HealthTrendCard$1$1$2`(measuring), composer), composer, 817889280, 362)
        composer.r(true)

        // Older periods show the newest reading taken before the end of that period
        val endOfPeriodMs = end.plusDays(1L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // At offset 0 the latest reading passed in is used as it is. For older periods the newest
        // reading before the boundary is chosen. If there is none, reading is null and the value
        // shows "—".
        val reading: Reading? = if (HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate) == 0) {
            latest
        } else {
            readings.filter { it.getTimeMs() < endOfPeriodMs }.maxByOrNull { it.getTimeMs() }
        }
        val valueText = reading?.let {
            when (metric) {
                // Blood pressure joins both values with a slash, so a reading with 120 and 80
                // shows "120/80". Stress and heart rate show only the first value.
                TrendMetric.BLOOD_PRESSURE -> "${it.getValue()}/${it.getValue2()}"
                TrendMetric.STRESS -> it.getValue().toString()
                TrendMetric.HEART_RATE -> it.getValue().toString()
            }
        } ?: "—"

        // Value row: big number, unit and average change pill
        val bottomAlignment = b_2.u
        // The value row spaces its children 7f apart and aligns them on the bottom edge. This lets
        // the smaller unit text sit on the baseline of the big number.
        val valueRowPolicy = s.m0_2.b(s.j_2.g(7f), bottomAlignment, composer, 54)
        val valueKey = composer.P
        val valueLocals = composer.n()
        val valueModifier = Z.a_2.d(composer, baseModifier)
        val nodeConstructor = y0.j_2.b
        if (applier !is N.e_2) {
            N.d_2.J()
            throw NullPointerException()
        }
        composer.d0()
        if (composer.O_3) {
            composer.m(nodeConstructor)
        } else {
            composer.m0()
        }
        val setMeasurePolicy = y0.j_2.f
        N.d_2.X(composer, setMeasurePolicy, valueRowPolicy)
        val setLocals = y0.j_2.e
        N.d_2.X(composer, setLocals, valueLocals)
        val setKeyHash = y0.j_2.g
        if (composer.O_3 || composer.P() != valueKey) {
            l.c_2.i(valueKey, composer, valueKey, setKeyHash)
        }
        val setModifier = y0.j_2.d
        N.d_2.X(composer, setModifier, valueModifier)
        val bigNum = ThemeKt.getBigNum()
        val bigNumSize = a.a_2.I(34)
        o2_2.b(valueText, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                H0.K_2.a(bigNum, metric.getColor_0d7_KjU(), bigNumSize, null, null, 0L, 0, 0L, null, null, 16777212), composer, 0, 0,
                65534)
        // The unit is blank when there is no reading, so the dash stands alone.
        val unitText = if (reading == null) "" else metric.getUnit()
        val unitStyle = H0.K_2.a(ThemeKt.getMuted(), 0L, a.a_2.I(13), null, null, 0L, 0, 0L, null, null, 16777213)
        o2_2.b(unitText, androidx.compose.foundation.layout.a_2.k(baseModifier, 0.0f, 0.0f, 0.0f, 5f, 7), 0L, 0L, null, null, null, 0L,
                null, null, 0L, 0, false, 0, 0, null, unitStyle, composer, 48, 0, 65532)
        s.c_2.b(composer, rowScope.b(baseModifier, true))
        composer.Z(691941679)
        // The pill appears only when percent is non-null. It shows the size of the change, and the
        // sign picks the color and icon. For example, -12 gives "avg 12%" in green with a down
        // icon, while 0 counts as a rise and gives orange with an up icon.
        if (percent != null) {
            ThemeKt.Pill_3IgeMak("avg ${Math.abs(percent)}%",
                    if (percent >= 0) Onyx.INSTANCE.getOrange_0d7_KjU() else Onyx.INSTANCE.getGreen_0d7_KjU(),
                    if (percent >= 0) OnyxIcons.INSTANCE.getTrendUp() else OnyxIcons.INSTANCE.getTrendDown(), composer,
                    0, 0)
        }
        composer.r(false)
        composer.r(true)

        composer.Z(-1700249086)
        // The time line appears only when there is a reading. A reading from today shows just its
        // time, one from yesterday is prefixed with "Yesterday, ", and older ones use the shortDay
        // format. Stress readings add their label from Scores, and automatic readings add " ·
        // automatic".
        if (reading != null) {
            val day = HealthScreensKt.dayOfMs(reading.getTimeMs())
            val whenText = if (day == LocalDate.now()) {
                HealthScreensKt.timeOf(reading.getTimeMs())
            } else if (day == LocalDate.now().minusDays(1L)) {
                "Yesterday, " + HealthScreensKt.timeOf(reading.getTimeMs())
            } else {
                day.format(HealthScreensKt.shortDay) + ", " + HealthScreensKt.timeOf(reading.getTimeMs())
            }
            val stressText = if (metric == TrendMetric.STRESS) " · " + Scores.INSTANCE.stressLabel(reading.getValue()) else ""
            o2_2.b("Latest" + stressText + " · " + whenText + (if (reading.getAuto()) " · automatic" else ""), null, 0L, 0L, null, null, null,
                    0L, null, null, 0L, 0, false, 0, 0, null,
                    H0.K_2.a(ThemeKt.getMuted(), 0L, a.a_2.I(12), null, null, 0L, 0, 0L, null, null, 16777213), composer, 0,
                    0, 65534)
        }
        composer.r(false)

        // Range selector
        val rangeBarBackground = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.d_2.f(baseModifier, 1.0f),
                Onyx.INSTANCE.getCard2_0d7_KjU(), y.e_2.b(10f))
        val rangeSpacing = 4f
        val rangeBar = androidx.compose.foundation.layout.a_2.h(rangeBarBackground, rangeSpacing)
        val rangeArrangement = s.j_2.g(rangeSpacing)
        val rangeState = rangeDelegate
        val topAlignment = b_2.s
        val rangeRowPolicy = s.m0_2.b(rangeArrangement, topAlignment, composer, 6)
        val rangeKey = composer.P
        val rangeLocals = composer.n()
        val rangeModifier = Z.a_2.d(composer, rangeBar)
        if (applier !is N.e_2) {
            N.d_2.J()
            throw NullPointerException()
        }
        composer.d0()
        if (composer.O_3) {
            composer.m(nodeConstructor)
        } else {
            composer.m0()
        }
        N.d_2.X(composer, setMeasurePolicy, rangeRowPolicy)
        N.d_2.X(composer, setLocals, rangeLocals)
        if (composer.O_3 || composer.P() != rangeKey) {
            l.c_2.i(rangeKey, composer, rangeKey, setKeyHash)
        }
        N.d_2.X(composer, setModifier, rangeModifier)
        composer.Z(691971437)
        // Emits one chip per TrendRange, in declaration order. The selected chip uses the card
        // background and text color, and the others use card2 and mute.
        for (range in TrendRange.values()) {
            val chipBackground = androidx.compose.foundation.a_2.b(rowScope.b(baseModifier, true),
                    if (HealthScreensKt.`HealthTrendCard$lambda$39`(rangeState) == range) Onyx.INSTANCE.getCard_0d7_KjU()
                    else Onyx.INSTANCE.getCard2_0d7_KjU(), y.e_2.b(8f))
            composer.Z(864827732)
            // Each chip's action captures its own range. It is rebuilt when rangeState or that
            // range reports a change, or when the slot holds the empty marker.
            val rangeChanged = composer.g(rangeState) or composer.g(range)
            var selectAction = composer.P()
            if (rangeChanged || selectAction === empty) {
                selectAction = { selectRange(range) }
                composer.j0(selectAction)
            }
            @Suppress("UNCHECKED_CAST")
            val onSelect = selectAction as () -> Unit
            composer.r(false)
            // The click handler goes on the background before the vertical padding of 9f is added.
            val chipModifier = androidx.compose.foundation.layout.a_2.j(androidx.compose.foundation.a_2.e(chipBackground, false, null,
                    onSelect, 7), 0.0f, 9f, 1)
            val chipPolicy = s.o_2.e(b_2.n, false)
            val chipKey = composer.P
            val chipLocals = composer.n()
            val chipNodeModifier = Z.a_2.d(composer, chipModifier)
            val chipConstructor = y0.j_2.b
            if (applier !is N.e_2) {
                N.d_2.J()
                throw NullPointerException()
            }
            composer.d0()
            if (composer.O_3) {
                composer.m(chipConstructor)
            } else {
                composer.m0()
            }
            N.d_2.X(composer, y0.j_2.f, chipPolicy)
            N.d_2.X(composer, y0.j_2.e, chipLocals)
            val chipKeyHash = y0.j_2.g
            if (composer.O_3 || composer.P() != chipKey) {
                l.c_2.i(chipKey, composer, chipKey, chipKeyHash)
            }
            N.d_2.X(composer, y0.j_2.d, chipNodeModifier)
            o2_2.b(range.getLabel(), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    H0.K_2.a(ThemeKt.getMuted(),
                            if (HealthScreensKt.`HealthTrendCard$lambda$39`(rangeState) == range) Onyx.INSTANCE.getText_0d7_KjU()
                            else Onyx.INSTANCE.getMute_0d7_KjU(), a.a_2.I(12), null, null, 0L, 0, 0L, null, null, 16777212), composer, 0,
                    0, 65534)
            composer.r(true)
        }
        composer.r(false)
        composer.r(true)

        // Period navigation: going back raises the offset, going forward lowers it
        val selectedRange = HealthScreensKt.`HealthTrendCard$lambda$39`(rangeDelegate)
        val periodText = HealthScreensKt.periodLabel(selectedRange, end,
                HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate))
        // Forward is allowed only while the offset is above 0. Together with showNewerPeriod, this
        // keeps the offset from going below 0 through this card.
        val canForward = HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate) > 0
        composer.Z(-1700211118)
        // Both arrow actions depend only on offsetDelegate, so they are rebuilt only when that
        // delegate reports a change.
        val backChanged = composer.g(offsetDelegate)
        var backAction = composer.P()
        if (backChanged || backAction === empty) {
            backAction = { showOlderPeriod() }
            composer.j0(backAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = backAction as () -> Unit
        composer.r(false)
        composer.Z(-1700210670)
        val forwardChanged = composer.g(offsetDelegate)
        var forwardAction = composer.P()
        if (forwardChanged || forwardAction === empty) {
            forwardAction = { showNewerPeriod() }
            composer.j0(forwardAction)
        }
        @Suppress("UNCHECKED_CAST")
        val onForward = forwardAction as () -> Unit
        composer.r(false)
        HealthScreensKt.PeriodNav(periodText, canBack, canForward, onBack, onForward, composer, 0)
        // The comparison text is shown exactly as passed in, in body style at size 13.
        o2_2.b(comparison, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                H0.K_2.a(ThemeKt.getBody(), 0L, a.a_2.I(13), null, null, 0L, 0, 0L, null, null, 16777213), composer, 0, 0,
                65534)

        // Blood pressure legend
        composer.Z(-1700207805)
        // The legend appears only for blood pressure. Systolic is shown in red and diastolic in
        // blue, matching the two series in the chart.
        if (metric == TrendMetric.BLOOD_PRESSURE) {
            val legendPolicy = s.m0_2.b(s.j_2.g(14f), topAlignment, composer, 6)
            val legendKey = composer.P
            val legendLocals = composer.n()
            val legendModifier = Z.a_2.d(composer, baseModifier)
            val legendConstructor = y0.j_2.b
            if (applier !is N.e_2) {
                N.d_2.J()
                throw NullPointerException()
            }
            composer.d0()
            if (composer.O_3) {
                composer.m(legendConstructor)
            } else {
                composer.m0()
            }
            N.d_2.X(composer, y0.j_2.f, legendPolicy)
            N.d_2.X(composer, y0.j_2.e, legendLocals)
            val legendKeyHash = y0.j_2.g
            if (composer.O_3 || composer.P() != legendKey) {
                l.c_2.i(legendKey, composer, legendKey, legendKeyHash)
            }
            N.d_2.X(composer, y0.j_2.d, legendModifier)
            HealthScreensKt.`_access$LegendDot_RPmYEkk`("Systolic", Onyx.INSTANCE.getRed_0d7_KjU(), composer, 54)
            HealthScreensKt.`_access$LegendDot_RPmYEkk`("Diastolic", Onyx.INSTANCE.getBlue_0d7_KjU(), composer, 54)
            composer.r(true)
        }
        composer.r(false)
        // With no points, a padded message built from the lowercased metric label replaces the
        // chart. Otherwise the chart draws the points in the metric's color.
        if (points.isEmpty()) {
            composer.Z(-1166617990)
            val lowerCase = metric.getLabel().lowercase(Locale.ROOT)
            o2_2.b("No " + lowerCase + " readings for this period yet.", androidx.compose.foundation.layout.a_2.j(baseModifier, 0.0f, 28f, 1), 0L, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, ThemeKt.getMuted(), composer, 48, 1572864, 65532)
            composer.r(false)
        } else {
            composer.Z(-1700196302)
            HealthScreensKt.`_access$TrendLineChart_XO_JAsU`(points, metric, metric.getColor_0d7_KjU(), composer, 0)
            composer.r(false)
        }
        composer.Z(-1700194240)
        // For the TODAY range, the summary gives the period label and a reading count. For other
        // ranges, it gives the first and last point labels and a day count. For example, 5 points
        // give "… · 5 days with readings", and the singular word is used when there is exactly 1.
        if (points.isNotEmpty()) {
            val summary = if (HealthScreensKt.`HealthTrendCard$lambda$39`(rangeDelegate) == TrendRange.TODAY) {
                HealthScreensKt.periodLabel(HealthScreensKt.`HealthTrendCard$lambda$39`(rangeDelegate), end,
                        HealthScreensKt.`HealthTrendCard$lambda$42`(offsetDelegate)) + " · " + points.size + " " + (if (points.size == 1) "reading" else "readings")
            } else {
                points.first().getLabel() + " – " + points.last().getLabel() + " · " + points.size + " " + (if (points.size == 1) "day" else "days") + " with readings"
            }
            o2_2.b(summary, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    H0.K_2.a(ThemeKt.getMuted(), 0L, a.a_2.I(10), null, null, 0L, 0, 0L, null, null, 16777213), composer, 0,
                    0, 65534)
        }
        composer.r(false)

        // For blood pressure the disclaimer is always shown, whether or not there is data.
        if (metric == TrendMetric.BLOOD_PRESSURE) {
            o2_2.b("Estimate only. LoopLife is not a medical device. Speak to a doctor about your blood pressure.",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    H0.K_2.a(ThemeKt.getMuted(), 0L, a.a_2.I(10), null, null, 0L, 0, 0L, null, null, 16777213), composer, 6,
                    0, 65534)
        }
    }
}
