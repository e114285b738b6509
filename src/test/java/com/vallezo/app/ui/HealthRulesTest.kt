/*
 * The rules the health screens compute from readings: how a period is named at each offset, and
 * which chart points a period gets.
 */
package com.vallezo.app.ui

import com.vallezo.app.ble.Reading
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test

class HealthRulesTest {
    private val end = LocalDate.of(2026, 7, 9)

    private fun at(day: LocalDate, hour: Int) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun periodsAreNamedCurrentThenByTheirDates() {
        assertEquals("Today", periodLabel(TrendRange.TODAY, end, 0))
        assertEquals("Yesterday", periodLabel(TrendRange.TODAY, end.minusDays(1), 1))
        assertEquals("Tue 7 Jul", periodLabel(TrendRange.TODAY, end.minusDays(2), 2))
        assertEquals("Last 7 days", periodLabel(TrendRange.WEEK, end, 0))
        // One week back covers the seven days that end a week before.
        assertEquals("Fri 26 Jun – Thu 2 Jul", periodLabel(TrendRange.WEEK, end.minusDays(7), 1))
        assertEquals("Last 30 days", periodLabel(TrendRange.MONTH, end, 0))
        assertEquals("Tue 10 Mar – Wed 8 Apr", periodLabel(TrendRange.MONTH, LocalDate.of(2026, 4, 8), 3))
    }

    @Test
    fun aDayChartsEachReadingAndLongerPeriodsADailyAverage() {
        val readings = listOf(
            Reading(at(end, 9), 120, 80), Reading(at(end, 7), 110, 70),
            Reading(at(end.minusDays(1), 8), 130, 90),
            Reading(at(end.minusDays(7), 8), 200, 100), // the day before the week starts
        )
        val day = trendPoints(readings, TrendMetric.BLOOD_PRESSURE, TrendRange.TODAY, end)
        assertEquals(listOf("07:00", "09:00"), day.map { it.label })
        assertEquals(listOf(110f to 70f, 120f to 80f), day.map { it.first to it.second })

        val week = trendPoints(readings, TrendMetric.BLOOD_PRESSURE, TrendRange.WEEK, end)
        assertEquals(listOf(end.minusDays(1), end), week.map { it.date })
        assertEquals(listOf(130f to 90f, 115f to 75f), week.map { it.first to it.second })
        assertEquals("Wed 8 Jul", week.first().label)

        // Only blood pressure carries a second value.
        assertEquals(listOf(null, null), trendPoints(readings, TrendMetric.HEART_RATE, TrendRange.WEEK, end).map { it.second })
    }
}
