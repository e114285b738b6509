/*
 * Turns health data and the workout store into the 0–100 Active, Sleep and Recovery scores, plus
 * the sleep-night model used to weight recovery. The Active path runs from activeBreakdownFor
 * through hardestWorkout, trainingMinutes and the stored PR count into active, which sets a
 * weighted training score against walkingScore and keeps the higher. On the sleep side,
 * sleepNights turns logged sleep into nights with a refill speed, and lastNight and refillHours
 * use that list for time windows. The object holds no state, and every function reads only its
 * arguments and the clock.
 */
package com.vallezo.app.data

import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import java.time.LocalDate
import java.time.ZoneId

/**
 * The scores on the Today screen.
 *
 * - **Active**: a training score (the day's hardest workout + steps + minutes + PRs) and a walking
 *   score from steps alone; Active is whichever of the two is higher.
 * - **Sleep**:  asleep minutes against an 8 h reference.
 * - **Recovery**: `100 −` the given score, clamped to 0–100.
 */
object Scores {

    // The Active score = TRAINING, or WALKING when that is higher:
    const val HARD_WEIGHT = 50; const val HARD_TARGET_PCT = 100   // hardest workout of the day at 100%
    const val STEPS_WEIGHT = 30; const val STEPS_TARGET = 10_000
    const val TIME_WEIGHT = 20; const val TIME_TARGET_MIN = 60     // strength + cardio minutes
    /**
     * The first PR_FREE PRs earn nothing, and each one after that adds PR_BONUS_EACH up to
     * PR_BONUS_MAX, so 5 PRs give (5−2)×2 = 6 and 8 PRs are capped at 10.
     */
    const val PR_FREE = 2; const val PR_BONUS_EACH = 2; const val PR_BONUS_MAX = 10
    const val CARDIO_TO_STRENGTH_TOP = 60.0

    /** Where each line of the Active score comes from. [walkingCounts] means the walking score beat
     *  the training score. */
    data class ActiveBreakdown(
        val intensityPct: Int?, val steps: Long, val minutes: Int, val prs: Int,
        val hardPart: Int, val stepsPart: Int, val timePart: Int, val prBonus: Int,
        val trainingScore: Int, val walkingScore: Int, val total: Int,
    ) { val walkingCounts get() = walkingScore > trainingScore }

    /**
     * Collects the day's four inputs from their sources and hands them to active, so a null cardio
     * manager just leaves cardio out of both the intensity and the minutes.
     */
    fun activeBreakdownFor(date: LocalDate, data: HealthData, store: WorkoutStore, rate: WorkoutHeartRate,
                           cardio: CardioWorkoutManager? = null): ActiveBreakdown = active(
        hardestWorkout(date, store, rate, cardio), data.stepsForDay(date),
        trainingMinutes(date, store, cardio), store.prCount(date)
    )

    fun activeBreakdownToday(data: HealthData, store: WorkoutStore, rate: WorkoutHeartRate,
                             cardio: CardioWorkoutManager? = null): ActiveBreakdown =
        activeBreakdownFor(LocalDate.now(), data, store, rate, cardio)

    fun activeToday(data: HealthData, store: WorkoutStore, rate: WorkoutHeartRate,
                    cardio: CardioWorkoutManager? = null): Int =
        activeBreakdownToday(data, store, rate, cardio).total

    /** The day's hardest effort: the highest intensity % among its workouts and logged cardio
     *  sessions, or null when there is none. */
    fun hardestWorkout(day: LocalDate, store: WorkoutStore, rate: WorkoutHeartRate,
                       cardio: CardioWorkoutManager? = null): Int? {
        val sources = ArrayList<Int>()
        // Workouts whose intensity comes back null add nothing, so a day of such workouts scores
        // as if it had none.
        for (w in store.workoutsOn(day)) rate.workoutIntensity(w)?.let { sources += it }
        for (log in cardio?.logsOn(day) ?: emptyList()) log.stepIntensityPct?.let { sources += it }
        // With no usable source the list is empty and maxOrNull gives null, which active then
        // treats as 0%.
        return sources.maxOrNull()
    }

    fun hardestWorkoutToday(store: WorkoutStore, rate: WorkoutHeartRate,
                            cardio: CardioWorkoutManager? = null): Int? =
        hardestWorkout(LocalDate.now(), store, rate, cardio)

    fun active(hardest: Int?, steps: Long, minutes: Int, prs: Int): ActiveBreakdown {
        // Caps each progress ratio to 0–1, so going past a target never adds more than that part's
        // weight.
        fun prog(v: Double, t: Double) = (v / t).coerceIn(0.0, 1.0)
        val hardPart = HARD_WEIGHT * prog(hardest?.toDouble() ?: 0.0, HARD_TARGET_PCT.toDouble())
        val stepsPart = STEPS_WEIGHT * prog(steps.toDouble(), STEPS_TARGET.toDouble())
        val timePart = TIME_WEIGHT * prog(minutes.toDouble(), TIME_TARGET_MIN.toDouble())
        // coerceAtLeast keeps counts at or below PR_FREE from giving a negative bonus.
        val prBonus = ((prs - PR_FREE).coerceAtLeast(0) * PR_BONUS_EACH).coerceAtMost(PR_BONUS_MAX)
        // Worked example: hardest 80%, 5,000 steps, 30 minutes and 3 PRs give 40 + 15 + 10 + 2 =
        // 67.
        val trainingScore = Math.round(hardPart + stepsPart + timePart + prBonus).toInt().coerceIn(0, 100)
        // A walking score from steps alone competes with the training score; Active takes the higher.
        val walkingScore = walkingScore(steps)
        // Each part is rounded on its own, so the shown parts can differ by a point from
        // trainingScore. For the example, walkingScore(5,000) is 35, so the total is 67.
        return ActiveBreakdown(hardest, steps, minutes, prs,
            Math.round(hardPart).toInt(), Math.round(stepsPart).toInt(), Math.round(timePart).toInt(), prBonus,
            trainingScore, walkingScore, maxOf(trainingScore, walkingScore))
    }

    // ─── SLEEP / RECOVERY ────────────────────────────────────────────────

    const val VERSION = 8

    /** A night of sleep, with its refill speed. */
    data class SleepNight(val date: LocalDate, val startMs: Long, val endMs: Long,
                          val minutes: Int, val lowHr: Int?, val speed: Double)

    /** How much faster sleep refills than waking time, before the night-HR slowdown. */
    const val SLEEP_REFILL_SPEED = 1.5
    /** Speed lost for each bpm the night's lowest HR sits above resting. */
    const val HR_SLOWDOWN_PER_BPM = 0.05

    /** Recovery: null with no heart-rate or sleep data and a zero input, else `100 − sleep`. */
    fun recovery(data: HealthData, sleep: Int): Int? =
        if (data.heartRate.isEmpty() && data.sleep.isEmpty() && sleep == 0) null else (100 - sleep).coerceIn(0, 100)

    /**
     * A null recovery gets the no-data prompt. Otherwise the bands are 75 and above, 50–74, and
     * below 50.
     */
    fun recoveryLabel(r: Int?) = when {
        r == null -> "Wear your band to build your recovery baseline."
        r >= 75 -> "Good to go."
        r >= 50 -> "Steady."
        else -> "Take it easy."
    }

    /** The moment a day's recovery is read at: now for today, the day's last millisecond otherwise. */
    fun recoveryMomentMs(day: LocalDate): Long =
        if (day == LocalDate.now()) System.currentTimeMillis()
        else day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1

    /** The latest night that ended at or before [nowMs] and less than 36 h before it. */
    fun lastNight(data: HealthData, nowMs: Long): SleepNight? =
        sleepNights(data).lastOrNull { it.endMs <= nowMs && nowMs - it.endMs < 129_600_000L }

    /** All logged sleep as nights, oldest → newest. A night is its asleep stages 1–4 only. Its speed
     *  is [SLEEP_REFILL_SPEED], slowed by [HR_SLOWDOWN_PER_BPM] for each bpm the night's lowest HR sits
     *  above resting (never below half), or not slowed when either HR is missing. Days whose key is
     *  not a date are skipped. */
    fun sleepNights(data: HealthData): List<SleepNight> {
        val restingHr = data.restingHr
        // Each sleep entry maps to at most one night, and entries with no asleep stage or a key
        // that is not a date drop out.
        return data.sleep.mapNotNull { (key, parts) ->
            val asleep = parts.filter { it.stage in 1..4 }
            if (asleep.isEmpty()) return@mapNotNull null
            val startMs = asleep.minOf { it.startMs }
            // The night ends where its latest-ending stage ends, so gaps between stages still
            // count inside startMs..endMs.
            val endMs = asleep.maxOf { it.startMs + it.minutes * 60_000L }
            // Takes the lowest heart-rate value whose sample time falls inside the window, ends
            // included.
            val lowHr = data.heartRate.filter { it.timeMs in startMs..endMs }.mapNotNull { it.value }.minOrNull()
            // Example: resting 55 and low 61 give 1 − 0.05×6 = 0.7, and after SLEEP_REFILL_SPEED
            // that is 1.05. The 0.5 floor means the speed never drops below 0.75. A lowest HR at
            // or under resting leaves the full 1.5.
            val speed = if (lowHr != null && restingHr != null)
                (1.0 - HR_SLOWDOWN_PER_BPM * (lowHr - restingHr).coerceAtLeast(0)).coerceAtLeast(0.5) else 1.0
            val day = runCatching { LocalDate.parse(key) }.getOrNull() ?: return@mapNotNull null
            // minutes is the sum of the stage lengths, which can be less than the span from
            // startMs to endMs.
            SleepNight(day, startMs, endMs, asleep.sumOf { it.minutes },
                lowHr, SLEEP_REFILL_SPEED * speed)
        }.sortedBy { it.startMs }
    }

    /** Refill hours between [fromMs] and [toMs]: the elapsed time, plus the extra from every night
     *  that overlaps it at that night's speed. */
    fun refillHours(nights: List<SleepNight>, fromMs: Long, toMs: Long): Double {
        if (toMs <= fromMs) return 0.0
        // The base is plain elapsed time, and each night only adds its speed above 1 for the part
        // that overlaps.
        var hours = (toMs - fromMs) / 3_600_000.0
        // Example: a 10 h window that fully contains an 8 h night at speed 1.5 gives 10 + 0.5×8 =
        // 14 hours. A night outside the window has a negative overlap, which is clamped to 0.
        nights.forEach { n ->
            hours += (n.speed - 1) *
                ((minOf(toMs, n.endMs) - maxOf(fromMs, n.startMs)).coerceAtLeast(0) / 3_600_000.0)
        }
        return hours
    }

    /** SLEEP 0-100 — asleep minutes against an 8 h reference; null with no sleep. */
    fun sleepScore(data: HealthData, day: LocalDate = LocalDate.now()): Int? {
        // Zero or negative minutes mean no sleep, so the result is null rather than 0.
        val sMin = data.sleepMinutes(day); if (sMin <= 0) return null
        // 360 minutes gives 75. toInt truncates, so 479 minutes gives 99, and anything over 480 is
        // capped at 100.
        return (sMin / 480.0 * 100).let { if (it > 100) 100.0 else it }.toInt()
    }

    /** STRESS label by range, "—" with no stress reading. */
    fun stressLabel(s: Int?): String =
        if (s == null || s <= 0) "—"
        else when { s < 30 -> "Relaxed"; s < 60 -> "Normal"; s < 80 -> "Medium"; else -> "High" }

    /** Steps on the same 0–100 as a training day: 7 points per 1k steps up to 10k (70), then 3 per
     *  1k up to 100 at 20k. */
    fun walkingScore(steps: Long): Int {
        val k = steps / 1000.0
        // Examples: 4,500 steps gives 31.5, which rounds to 32, and 15,000 steps gives 70 + 5×3 =
        // 85.
        val score = if (k <= 10.0) k * 7
                    else (k - 10).coerceAtMost(10.0) * 3 + 70
        // Past 20k the steps above 10k are capped at 10 (thousand), so the curve tops out at
        // exactly 100. coerceIn only bounds a negative step count.
        return Math.round(score).toInt().coerceIn(0, 100)
    }

    /** The day's training minutes — strength minutes plus every logged cardio session's minutes. */
    fun trainingMinutes(date: LocalDate, store: WorkoutStore, cardio: CardioWorkoutManager?): Int =
        store.strengthMinutes(date) + (cardio?.logsOn(date)?.sumOf { it.durationMin } ?: 0)
}
