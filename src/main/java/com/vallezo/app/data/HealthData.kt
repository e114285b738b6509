/*
 * Holds the ring's readings and running totals and derives per-day figures from them. Reading
 * lists are grouped by converting each timestamp to a local date in the system time zone, then
 * sorted by time. The day-keyed maps are looked up with LocalDate.toString(), an ISO "yyyy-MM-dd"
 * string. Step counts prefer the latched running total for its own day and otherwise sum hourly
 * buckets. Active calories take away a basal share prorated by how much of today had passed when
 * the total was latched.
 */
package com.vallezo.app.data

import com.vallezo.app.ble.Reading
import com.vallezo.app.ble.SleepPart
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Everything the ring has reported. */
data class HealthData(
    val heartRate: List<Reading> = emptyList(),
    val stress: List<Reading> = emptyList(),
    val bloodPressure: List<Reading> = emptyList(),
    val spo2: List<Reading> = emptyList(),
    val todaySteps: Long = 0,
    val todayDistanceM: Long = 0,
    val todayKcal: Long = 0,
    val todayDate: String = "", // "yyyy-MM-dd" the running total applies to
    val todayAtMs: Long = 0, // when the running total was latched; 0 = unknown, falls back to lastSyncMs
    val hourlySteps: Map<String, List<Long>> = emptyMap(), // day -> hourly step buckets
    val sleep: Map<String, List<SleepPart>> = emptyMap(), // day -> sleep parts
    val lastSyncMs: Long = 0,
) {
    private fun dayOf(ms: Long): LocalDate = Instant.ofEpochMilli(ms).atZone(zone).toLocalDate()
    private val zone get() = ZoneId.systemDefault()

    /** Steps for a day — today uses the live running total, history uses hourly buckets. */
    fun stepsForDay(date: LocalDate): Long {
        // A zero running total falls through to the hourly buckets, so today uses buckets until
        // the ring reports a positive total.
        if (date.toString() == todayDate && todaySteps > 0) return todaySteps
        // A day with no bucket entry gives 0.
        return hourlySteps[date.toString()]?.sum() ?: 0
    }

    /** All-day heart-rate curve for one day, oldest→newest. */
    fun hrForDay(date: LocalDate = LocalDate.now()): List<Reading> =
        heartRate.filter { dayOf(it.timeMs) == date }.sortedBy { it.timeMs }

    /** Stress curve for one day, oldest→newest. */
    fun stressForDay(date: LocalDate = LocalDate.now()): List<Reading> =
        stress.filter { dayOf(it.timeMs) == date }.sortedBy { it.timeMs }

    /** Average stress for a day, or null if none recorded. */
    fun stressAverageForDay(date: LocalDate = LocalDate.now()): Int? =
        stressForDay(date).map { it.value }.takeIf { it.isNotEmpty() }?.average()?.toInt()

    /** Latest reading by timestamp. */
    val latestHr: Reading? get() = heartRate.maxByOrNull { it.timeMs }

    /**
     * Resting heart rate: average of the lowest ~20% of samples over the last
     * week. Null until there are at least 3 samples.
     */
    val restingHr: Int?
        get() {
            val cutoff = System.currentTimeMillis() - 7 * 24 * 3_600_000L
            // Sorting ascending lets take() below pick the lowest values.
            val recent = heartRate.filter { it.timeMs >= cutoff }.map { it.value }.sorted()
            if (recent.size < 3) return null
            // With 12 samples, 12 / 5 = 2 lowest are averaged; with 3 or 4 samples, maxOf keeps
            // just the single lowest.
            val low = recent.take(maxOf(1, recent.size / 5))
            return low.average().toInt()
        }

    val latestBp: Reading? get() = bloodPressure.maxByOrNull { it.timeMs }
    val latestStress: Reading? get() = stress.maxByOrNull { it.timeMs }

    /**
     * Active calories today = ring total minus the BMR share for the part of the
     * day that had passed when the total was latched.
     */
    fun activeKcalToday(settings: BandSettings): Long {
        // A total latched for another day is stale, so there are no active calories to report.
        if (todayDate != LocalDate.now().toString()) return 0
        val bmr = settings.bmrKcalPerDay
        val latchedAt = if (todayAtMs > 0) todayAtMs else lastSyncMs
        val dayStart = LocalDate.now().atStartOfDay(zone).toInstant().toEpochMilli()
        // With a BMR of 1800 and a latch at 06:00, the fraction is 0.25, giving 450 basal; a 600
        // kcal total then gives 150 active. If both timestamps are 0, the fraction clamps to 0 and
        // all kcal count as active.
        val basalSoFar = bmr * ((latchedAt - dayStart) / 86_400_000.0).coerceIn(0.0, 1.0)
        return Math.round(todayKcal - basalSoFar).coerceAtLeast(0)
    }

    /**
     * Your typical daily step count over the last [days] days, excluding empty
     * days (so a day without data doesn't drag the average to zero).
     * Returns the average and the number of days counted.
     */
    fun recentStepAverage(days: Int = 14): Pair<Double, Int> {
        val today = LocalDate.now()
        // Counts the days before today, never today itself. If days is 0 or less, the range is
        // empty and the result is (0.0, 0).
        val counted = (1..days).map { stepsForDay(today.minusDays(it.toLong())) }.filter { it > 0 }
        return Pair(if (counted.isEmpty()) 0.0 else counted.average(), counted.size)
    }

    /**
     * Total actual-sleep minutes stored under [date]. Only actual sleep —
     * stages 1 to 4.
     */
    fun sleepMinutes(date: LocalDate = LocalDate.now()): Int {
        // A date with no entry gives 0.
        return sleep[date.toString()].orEmpty().filter { it.stage in 1..4 }.sumOf { it.minutes }
    }
}
