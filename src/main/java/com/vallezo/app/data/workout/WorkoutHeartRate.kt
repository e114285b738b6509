/*
 * Schedules heart-rate checks around workouts, runs them on the band, and stamps the matched
 * readings onto sessions as marks. It also derives set and session intensity, weekly consistency
 * and a recovery load from those marks, health data and cardio logs. Workout events and manual
 * requests enqueue pending checks, and a two-second loop in tick drops expired checks and starts
 * the earliest due one. After-set checks run as a burst of live sport-mode samples; all other
 * checks run as a one-shot measurement whose reading is later assigned by matchAll on each
 * health-data update. The checking flag is the single busy slot shared by tick, bursts and
 * spot-checks; lock guards the claiming of readings, while tickLock only serializes tick.
 */
package com.vallezo.app.data.workout

import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.BandManager
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.ble.Reading
import com.vallezo.app.data.CardioLog
import com.vallezo.app.data.HealthStore
import com.vallezo.app.data.Scores
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/** Fires heart-rate spot-checks against the band and stamps them onto sessions. */
class WorkoutHeartRate(
    private val band: BandManager,
    private val health: HealthStore,
    private val workouts: WorkoutStore,
) : WorkoutEvents {

    /**
     * SupervisorJob keeps one failing child, such as a burst, from cancelling the scope's other
     * coroutines, so the scheduler loop and the health collector keep running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _checking = MutableStateFlow(false)
    /** True while a spot-check or burst holds the single busy slot. */
    val checking: StateFlow<Boolean> = _checking
    /**
     * Setting true also records busySince, which tick uses to release a slot held longer than 180
     * seconds.
     */
    private var isBusy: Boolean
        get() = _checking.value
        set(value) {
            if (value) busySince = System.currentTimeMillis()
            _checking.value = value
        }
    /**
     * Only tick synchronizes on this, so the loop and the extra ticks launched by enqueue and
     * measureManual never run tick concurrently.
     */
    private val tickLock = Any()
    /** Serializes attach() against matchAll() so two paths can't claim the same reading. */
    private val lock = Any()
    /**
     * Millis when the busy slot was last taken; read only by tick's stale-slot check.
     */
    @Volatile private var busySince = 0L

    /** The pending check a burst is currently collecting for; matchAll leaves it alone. */
    @Volatile private var burstFor: Long? = null
    /** Whether the band was left in sport mode after a burst. */
    @Volatile private var burstOpen = false
    /**
     * Starts per pending id; tick stops starting a check once it reaches MAX_ATTEMPTS.
     */
    private val attempts = ConcurrentHashMap<Long, Int>()
    /**
     * Time of the last start per pending id; a missing entry reads as 0, so a new check passes the
     * RETRY_GAP_MS test at once.
     */
    private val lastAttemptMs = ConcurrentHashMap<Long, Long>()
    /** Result callbacks of manual checks, by pending id. */
    private val callbacks = ConcurrentHashMap<Long, (Int?) -> Unit>()
    companion object {
        // Used twice: burst ends after this long with no new sample, and tick only starts a check
        // with more than this much of its window left.
        private const val COLLECT_MS = 20_000L
        // CONSISTENCY_POINTS, PR_POINTS and EFFORT_POINTS add up to 100, so combine's sum reaches
        // 100 only when all three parts are full.
        const val CONSISTENCY_POINTS = 10.0
        /** Share of the prior best 1RM that scores zero effort. */
        const val EFFORT_FLOOR = 0.6
        const val EFFORT_POINTS = 70.0
        // Load weight halves every 10 hours (of clock time in decay, of refill hours in refill).
        private const val LOAD_HALF_LIFE_H = 10.0
        private const val MAX_ATTEMPTS = 6
        private const val NO_DATA_FALLBACK_MS = 20_000L
        const val PR_MIN_RISE = 20
        const val PR_MULT_MAX = 2.0
        const val PR_POINTS = 20.0
        // A recovery check is measured 2 minutes after finish and expires 15 minutes after finish.
        const val RECOVERY_DELAY_MS = 2 * 60 * 1000L
        const val RECOVERY_WINDOW_MS = 15 * 60 * 1000L
        // Minimum gap between two starts of the same pending check.
        private const val RETRY_GAP_MS = 25_000L
        private const val STEP_LOAD_PER_1000 = 2.0
        private const val STRENGTH_SPORT = 8
        /** Heart-rate reserve % that counts as full strength intensity. */
        const val STRENGTH_TOP_HRR = 60.0
        private const val STRESS_NORMAL = 40
    }

    /**
     * Read at each event, so turning auto HR off stops new checks being queued; checks already
     * queued still run.
     */
    private val isAuto get() = workouts.db.value.autoHr
    /** Source of cardio logs counted in training days and recovery load. */
    var cardioLogs: () -> List<CardioLog> = { emptyList() }

    init {
        workouts.events = this
        // WorkoutStore gets a lambda that returns the current resting and max HR whenever it asks.
        workouts.hrBaseline = { restingHr() to maxHr() }
        // On every health-data update: match pending checks and lock the baselines.
        scope.launch { health.data.collect { matchAll(); restingHr()?.let { r -> workouts.lockBaselines(r, maxHr()) } } }
        // Scheduler loop.
        scope.launch {
            // runCatching keeps one failing tick from ending the loop; the 2-second delay sets how
            // often expired checks are dropped and due ones started.
            while (true) {
                runCatching { tick() }
                delay(2_000)
            }
        }
    }

    // ---- Zone / stamping helpers -------------------------------------------

    /** Where this HR falls 0–100 in heart-rate reserve between resting and max. */
    fun intensity(bpm: Int, workout: Workout? = null): Int? {
        // The workout's stored max is used only when it also has a stored resting HR, keeping the
        // pair consistent; otherwise the current max. Example: rest 60, max 180, bpm 150 gives 90
        // * 100 / 120 = 75.
        val rest = workout?.restHr ?: restingHr() ?: return null
        val max = workout?.maxHr?.takeIf { workout.restHr != null } ?: maxHr()
        // Guards against a zero or negative reserve, which would divide by zero or invert the
        // scale.
        if (max <= rest) return null
        return ((bpm - rest) * 100.0 / (max - rest)).roundToInt().coerceIn(0, 100)
    }

    /** Intensity rescaled so STRENGTH_TOP_HRR of heart-rate reserve reads as 100. */
    fun strengthIntensity(bpm: Int, workout: Workout? = null): Int? =
        intensity(bpm, workout)?.let { (it * 100.0 / STRENGTH_TOP_HRR).roundToInt().coerceIn(0, 100) }

    /**
     * Example: 29 reads "light", 30 reads "moderate", 90 and above read "max effort".
     */
    fun zoneLabel(pct: Int): String = when {
        pct < 30 -> "light"
        pct < 60 -> "moderate"
        pct < 90 -> "hard"
        else -> "max effort"
    }

    /** Resting HR as synced from the band. */
    fun restingHr(): Int? = health.data.value.restingHr

    /** Max HR: the larger of the age-predicted value and the highest reading seen. */
    fun maxHr(): Int {
        // Example: age 40 predicts 208 − 28 = 180; a seen reading of 186 makes max 186. With no
        // readings, observed is 0 and the prediction wins.
        val predicted = (208 - 0.7 * health.settings.value.profileAge).roundToInt()
        val observed = health.data.value.heartRate.maxOfOrNull { it.value } ?: 0
        return maxOf(predicted, observed)
    }

    /**
     * Effort of one set, 0–100: its estimated 1RM against the prior best 1RM for
     * the exercise, scaled so EFFORT_FLOOR of the prior best is 0 and matching it
     * is 100.
     */
    fun setEffort(w: Workout, exerciseId: String, set: WSet): Double? {
        // Categories that don't count volume have no effort, and sets without a positive 1RM
        // estimate are skipped.
        val c = workouts.exercise(exerciseId).category
        if (!c.countsVolume) return null
        val one = set.oneRm(c)?.takeIf { it > 0.0 } ?: return null
        val floor = workouts.priorBestOneRm(w, exerciseId)
        // No prior best: a first-ever lift counts as full effort.
        if (floor <= 0.0) return 100.0
        // Example: prior best 100 and this set 90 give (0.9 − 0.6) / 0.4 * 100 = 75; 60 or below
        // gives 0, above 100 is clamped to 100.
        return ((one / floor - EFFORT_FLOOR) / (1.0 - EFFORT_FLOOR) * 100)
            .coerceIn(0.0, 100.0)
    }

    /** Session intensity: the average of each exercise's best working-set effort,
     *  combined with consistency and PR points. Null without any heart-rate check. */
    fun workoutIntensity(w: Workout): Int? {
        // At least one after-exercise or manual mark is required, though the score itself comes
        // only from set efforts.
        if (checksOf(w).isEmpty()) return null
        // Entries of the same exercise are merged; each exercise keeps its best effort over done
        // non-warmup sets, and exercises with no scorable set drop out.
        val best = w.exercises.groupBy { it.exerciseId }.mapNotNull { (exerciseId, entries) ->
            entries.flatMap { it.sets }
                .filter { it.done && it.type != SetType.WARMUP }
                .mapNotNull { setEffort(w, exerciseId, it) }
                .maxOrNull()
        }
        if (best.isEmpty()) return null
        // Example: best efforts 80 and 60 average 70, which combine then blends with consistency
        // and PR points.
        return combine(w, best.average())
    }

    /** The workout's highest intensity among today's workouts. */
    fun peakIntensityToday(): Int? =
        workouts.workoutsOn(LocalDate.now()).mapNotNull { workoutIntensity(it) }.maxOrNull()

    /** Blends effort with weekly consistency and PR share into a 0–100 score. */
    private fun combine(workout: Workout, effort: Double): Int {
        // Days are counted in the seven days ending on the workout's end day, or today while it
        // runs. Example: 4 days give 3 sessions, 6 consistency points; a 0.5 PR share gives 10;
        // effort 80 gives 56; total 72.
        val days = trainingDays(dayOf(workout.endMs ?: System.currentTimeMillis()))
        val sessions = (days.size - 1).coerceIn(0, 5)
        val consistency = sessions / 5.0 * CONSISTENCY_POINTS
        val pr = prShare(workout) * PR_POINTS
        return (consistency + (pr + effort * EFFORT_POINTS / 100)).roundToInt()
            .coerceIn(0, 100)
    }

    /** Multiplier from 1.0 to 1.2 for up to five other training days this week. */
    fun consistency(day: LocalDate): Double = (trainingDays(day).size - 1).coerceIn(0, 5) * 0.04 + 1.0

    /** Share of PR-eligible exercises that got a PR in this workout. */
    private fun prShare(workout: Workout): Double {
        // The denominator is the larger of the planned count and the eligible count, so planned
        // exercises that weren't done lower the share. Example: planned 5, eligible 4, PRs in 2
        // eligible exercises gives 0.4.
        val eligible = workouts.prEligible(workout)
        val total = maxOf(workout.planned ?: 0, eligible.size)
        if (total == 0) return 0.0
        // Maps each set id to its exercise id, so each PR's set traces back to its exercise; toSet
        // then counts an exercise with several PRs once.
        val selected = workout.exercises.flatMap { entry ->
            entry.sets.map { it.id to entry.exerciseId }
        }.toMap()
        val hit = workouts.prsFor(workout).mapNotNull { selected[it.setId] }
        return hit.toSet().count(eligible::contains).toDouble() / total
    }

    /**
     * Dates are taken in the device's default time zone.
     */
    private fun dayOf(epochMillis: Long): LocalDate = java.time.Instant.ofEpochMilli(epochMillis)
        .atZone(java.time.ZoneId.systemDefault()).toLocalDate()

    /** Days in the week ending [day] with a heart-rate-tracked workout, or a cardio
     *  log with heart rate or intensity. */
    fun trainingDays(day: LocalDate): Set<LocalDate> {
        // The window is the seven days from day − 6 to day, both included; the set counts each
        // date once however many sessions fall on it.
        val first = day.minusDays(6)
        val days = HashSet<LocalDate>()
        // History workouts are dated by end time (start time when unfinished) and count only if
        // they carry HR marks.
        workouts.db.value.history.forEach { workout ->
            val date = dayOf(workout.endMs ?: workout.startMs)
            if (!date.isBefore(first) && !date.isAfter(day) && workout.hr.isNotEmpty()) days.add(date)
        }
        // The live session counts on today's date, not on its start date.
        workouts.active.value?.let { live ->
            val date = dayOf(System.currentTimeMillis())
            if (!date.isBefore(first) && !date.isAfter(day) && live.hr.isNotEmpty()) days.add(date)
        }
        // Cardio logs are dated by their end time.
        cardioLogs().forEach { log ->
            val date = dayOf(log.startedAtMs + log.durationMs)
            if (!date.isBefore(first) && !date.isAfter(day) &&
                (log.avgHr != null || log.intensityPct != null)) days.add(date)
        }
        return days
    }

    /** Recovery load (0–100) from recent training, cardio, steps and stress. */
    data class RecoveryLoad(val workoutPoints: Int, val stepPoints: Int, val stressPoints: Int = 0, val recentStress: Int? = null) {
        /**
         * Training and step points are each clamped to 0–100 in recoveryLoad, stress only to at
         * least 0, and the sum is clamped again here.
         */
        val total: Int get() = (workoutPoints + stepPoints + stressPoints).coerceIn(0, 100)
    }

    /** Load of one cardio session: minutes weighted by intensity (30% when unknown). */
    fun cardioLoad(c: CardioLog): Double {
        // Even zero intensity weighs 0.5 per minute. Example: 40 minutes at 70% gives (0.7 + 0.5)
        // * 40 = 48.
        val minutes = c.durationMs / 60_000.0
        val pct = (c.intensityPct ?: 30) / 100.0
        return (pct + 0.5) * minutes
    }

    /** Load of one workout: minutes weighted by its heart-rate reserve (30% when unknown). */
    fun workoutLoad(w: Workout): Double {
        // reserveIntensity is null when the workout has no after-exercise or manual marks, and
        // then 30% is used.
        val minutes = w.durationMs / 60_000.0
        val pct = (reserveIntensity(w) ?: 30) / 100.0
        return (pct + 0.5) * minutes
    }

    /** Training and step loads fade with sleep-based refill over 72 hours;
     *  stress above STRESS_NORMAL adds points. */
    fun recoveryLoad(nowMs: Long = System.currentTimeMillis()): RecoveryLoad {
        val sleep = Scores.sleepNights(health.data.value)
        // Weight halves every LOAD_HALF_LIFE_H of the hours Scores.refillHours reports for the
        // interval given the sleep nights; anything in the future or older than 72 hours weighs 0.
        fun refill(thenMs: Long): Double {
            val hours = (nowMs - thenMs) / 3_600_000.0
            return if (hours < 0.0 || hours > 72.0) 0.0 else
                0.5.pow(Scores.refillHours(sleep, thenMs, nowMs) / LOAD_HALF_LIFE_H)
        }
        // Plain clock-time half-life, used only for stress. Example: 10 hours ago weighs 0.5, 20
        // hours ago weighs 0.25.
        fun decay(thenMs: Long): Double {
            val hours = (nowMs - thenMs) / 3_600_000.0
            return if (hours < 0.0 || hours > 72.0) 0.0 else 0.5.pow(hours / LOAD_HALF_LIFE_H)
        }
        // Unfinished workouts add nothing, because they have no end time to weigh from.
        val training = workouts.db.value.history.sumOf { workout ->
            (workout.endMs?.let { workoutLoad(workout) * refill(it) } ?: 0.0)
        }
        val cardio = cardioLogs().sumOf { cardioLoad(it) * refill(it.startedAtMs + it.durationMs) }
        // Example: weighted training 60 plus cardio 40 makes 100, which gives 50 points.
        val trainingPoints = ((training + cardio) * 0.5).roundToInt().coerceIn(0, 100)
        val stepPoints = (stepFatigue(nowMs, ::refill) * 0.5).roundToInt().coerceIn(0, 100)
        val free = RecoveryLoad(trainingPoints, stepPoints)
        val stressNow = recentStress(nowMs, ::decay)
        // Example: weighted stress 60 gives (60 − 40) * 0.5 = 10 points; 40 or below gives 0.
        val stress = stressNow?.let { ((it - STRESS_NORMAL) * 0.5).roundToInt().coerceAtLeast(0) } ?: 0
        return free.copy(stressPoints = stress, recentStress = stressNow)
    }

    fun recoveryPenalty(nowMs: Long = System.currentTimeMillis()): Int = recoveryLoad(nowMs).total

    /** Stress over the last 24 hours, averaged by [weight] of each reading's time. */
    private fun recentStress(nowMs: Long, weight: (Long) -> Double): Int? {
        // Readings of 0 or less are ignored, and only those from the last 24 hours (both ends
        // included) count.
        val recent = health.data.value.stress.filter {
            it.value > 0 && it.timeMs in (nowMs - 86_400_000)..nowMs
        }
        if (recent.isEmpty()) return null
        val weights = recent.map { weight(it.timeMs) }
        // Null when the total weight is 0, which happens when every weight is 0.
        val total = weights.sum().takeIf { it > 0.0 } ?: return null
        // Example: 50 at weight 1 and 30 at weight 0.5 give (50 + 15) / 1.5 ≈ 43.
        return (recent.zip(weights).sumOf { (reading, w) -> reading.value * w } / total).roundToInt()
    }

    /** Step load over the day and the two before it, each hour weighted by [refill]. */
    private fun stepFatigue(nowMs: Long, refill: (Long) -> Double): Double {
        val data = health.data.value
        val zone = ZoneId.systemDefault()
        val day = Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate()
        // Only when nowMs falls on today are steps not yet in the hourly bins added.
        val live = day == LocalDate.now(zone)
        var load = 0.0
        for (offset in 0L until 3L) {
            val date = day.minusDays(offset)
            val dayMs = date.atStartOfDay(zone).toInstant().toEpochMilli()
            // Bins are looked up by the ISO date string, and each bin's index is its hour of the
            // day.
            val hours = data.hourlySteps[date.toString()].orEmpty()
            // Each hour is weighted from its midpoint, capped at nowMs so the current hour never
            // lies in the future. Example: 1,500 steps give 3.0 load times that weight.
            hours.forEachIndexed { hour, steps ->
                // weighted from the middle of its hour
                load += refill(minOf(hour * 3_600_000L + dayMs + 1_800_000L, nowMs)) *
                    (steps / 1_000.0 * STEP_LOAD_PER_1000)
            }
            // The day total minus the binned steps counts at full weight; a negative difference
            // counts as 0.
            if (offset == 0L && live) {
                // today's steps not yet in the hourly bins count in full
                load += (data.stepsForDay(date) - hours.sum()).coerceAtLeast(0L) / 1_000.0 *
                    STEP_LOAD_PER_1000
            }
        }
        return load
    }

    /** Queues an after-set spot-check, one per workout at a time. */
    override fun onSetCompleted(w: Workout, wex: WExercise, set: WSet) {
        // Skips when an after-exercise check for this workout is still pending, the slot is busy,
        // or the band is measuring, so sets done in quick succession get one check.
        if (!isAuto) return
        synchronized(lock) {
            if (workouts.db.value.pendingHr.any { it.workoutId == w.id && it.kind == HrKind.AFTER_EXERCISE }) return
            if (isBusy || band.state.value.measuring != null) return
            val now = System.currentTimeMillis()
            // The 1-based position of the set; it is 0 when the set isn't in the list.
            val setNumber = wex.sets.indexOfFirst { it.id == set.id } + 1
            // The window runs from 5 seconds before now to 3 minutes after, and measuring is due
            // at once.
            enqueue(w.id, HrKind.AFTER_EXERCISE, "after ${workouts.exercise(wex.exerciseId).name} set $setNumber",
                wexId = wex.id, matchFromMs = now - 5_000,
                measureAtMs = now, untilMs = now + 180_000, setId = set.id)
        }
    }

    /**
     * Completing an exercise queues nothing; checks come from sets.
     */
    override fun onExerciseCompleted(w: Workout, wex: WExercise) {}

    override fun onFinished(w: Workout) {
        if (!isAuto) return
        val end = w.endMs ?: System.currentTimeMillis()
        // Readings from the end time onward match; measuring is due 2 minutes after and the check
        // expires 15 minutes after the end.
        enqueue(w.id, HrKind.RECOVERY, "after finish", null, end, end + RECOVERY_DELAY_MS, end + RECOVERY_WINDOW_MS)
    }

    override fun onStarted(w: Workout) {
        if (!isAuto) return
        // Readings match from 30 seconds before start to 3 minutes after it; measuring is due at
        // start.
        enqueue(w.id, HrKind.PRE_WORKOUT, "pre-workout", null,
            matchFromMs = w.startMs - 30_000, measureAtMs = w.startMs,
            untilMs = w.startMs + 180_000)
    }

    /** Intensity for one check: the effort of the set it names (or the exercise's
     *  last done set), else the whole workout's. */
    fun checkIntensity(w: Workout, mark: HrMark): Int? {
        // Only after-exercise and manual marks get a per-check value; pre-workout and recovery
        // marks return null.
        if (mark.kind != HrKind.AFTER_EXERCISE && mark.kind != HrKind.MANUAL) return null
        // Without a wexId, or when that exercise is gone, the whole workout's intensity is used.
        val exercise = w.exercises.firstOrNull {
            mark.wexId != null && it.id == mark.wexId
        } ?: return workoutIntensity(w)
        val set = exercise.sets.firstOrNull {
            mark.setId != null && it.id == mark.setId
        } ?: exercise.sets.lastOrNull { it.done } ?: return workoutIntensity(w)
        // The set's effort is blended with the workout's consistency and PR points; with no
        // effort, the whole-workout value is used.
        return setEffort(w, exercise.exerciseId, set)
            ?.let { combine(w, it) } ?: workoutIntensity(w)
    }

    /**
     * Queues a spot-check now under [workoutId]. Returns true if it was queued;
     * [onResult] gets the matched bpm, or null when none came.
     */
    fun measureManual(workoutId: Long, label: String, onResult: (Int?) -> Unit): Boolean {
        // Refused while the slot is busy, the band isn't connected, or it is measuring, so the
        // caller gets false and no callback.
        if (isBusy || band.state.value.let { it.conn != ConnState.CONNECTED || it.measuring != null }) return false
        val now = System.currentTimeMillis()
        // Readings from 5 seconds before now match, and the check expires after 2 minutes.
        val p = enqueue(workoutId, HrKind.MANUAL, label, null, now - 5_000, now, now + 120_000)
        callbacks[p.id] = onResult
        // A second tick so the check starts without waiting for the loop.
        scope.launch { tick() }
        return true
    }

    // ---- Memory-matched resolution -----------------------------------------

    /** Gives each pending check the earliest unclaimed reading inside its window.
     *  Repeated passes are harmless because matched time slots are excluded. */
    internal fun matchAll() {
        synchronized(lock) {
            val readings = health.data.value.heartRate
            if (readings.isEmpty()) return
            workouts.db.value.pendingHr
                .filter { it.id != burstFor }
                .sortedBy { it.matchFromMs }.forEach { pending ->
                val workout = workouts.workoutById(pending.workoutId) ?: run {
                    // A check whose workout no longer exists is dropped.
                    workouts.removePendingHr(pending.id); return@forEach
                }
                // Readings whose time already appears on the workout are skipped, which keeps
                // repeated passes from stamping one reading twice.
                val claimed = workout.hr.map { it.timeMs }.toSet()
                val match = readings.filter {
                    it.timeMs in pending.matchFromMs..pending.untilMs &&
                        it.timeMs !in claimed
                }.minByOrNull { it.timeMs } ?: return@forEach
                attach(pending, workout, match)
            }
            // Runs after the pending pass, and only for workouts without a pending recovery check,
            // so a queued recovery check is never backfilled over.
            backfillRecovery(readings)
        }
    }

    /** Workouts finished in the last day with no recovery mark or pending recovery
     *  check get the first unclaimed reading within the recovery window. */
    private fun backfillRecovery(readings: List<Reading>) {
        val now = System.currentTimeMillis()
        workouts.db.value.history.filter { workout ->
            val end = workout.endMs
            // Only workouts that ended in the last 24 hours are considered.
            end != null && end > now - 86_400_000 &&
                workout.hr.none { it.kind == HrKind.RECOVERY } &&
                workouts.db.value.pendingHr.none { it.workoutId == workout.id && it.kind == HrKind.RECOVERY }
        }.forEach { workout ->
            val end = workout.endMs!!
            val claimed = workout.hr.map { it.timeMs }.toSet()
            val reading = readings.filter {
                // The window starts one millisecond after the end, so a reading taken exactly at
                // finish is not used.
                it.timeMs in (end + 1)..(end + RECOVERY_WINDOW_MS) && it.timeMs !in claimed
            }.minByOrNull { it.timeMs } ?: return@forEach
            workouts.addHrMark(workout.id, HrMark(
                timeMs = reading.timeMs, bpm = reading.value,
                label = recoveryLabel(workout, reading.timeMs), kind = HrKind.RECOVERY,
            ))
        }
    }

    /** Stamps the reading onto the workout and resolves the pending check. */
    private fun attach(
        pending: PendingHr, workout: Workout, reading: Reading,
    ) {
        // Recovery marks are labeled from the reading's actual delay after finish rather than the
        // queued label.
        val label = if (pending.kind == HrKind.RECOVERY) recoveryLabel(workout, reading.timeMs) else pending.label
        workouts.addHrMark(workout.id, HrMark(
            timeMs = reading.timeMs, bpm = reading.value,
            label = label, kind = pending.kind, wexId = pending.wexId,
            setId = pending.setId,
        ))
        // Removing the pending entry under lock means neither matchAll nor a burst can attach it
        // again.
        workouts.removePendingHr(pending.id)
        // remove returns the callback only once, so a manual result fires at most one time.
        callbacks.remove(pending.id)?.invoke(reading.value)
    }

    private fun recoveryLabel(workout: Workout, timeMs: Long): String {
        val end = workout.endMs ?: return "after finish"
        // Example: 7.5 minutes rounds to 8 and reads "8 min after finish"; under half a minute
        // rounds to 0 and reads "just after finish".
        val minutes = ((timeMs - end) / 60_000.0).roundToInt()
        return if (minutes < 1) "just after finish" else "$minutes min after finish"
    }

    /** After-exercise and manual checks of a workout. */
    private fun checksOf(workout: Workout): List<HrMark> =
        workout.hr.filter { it.kind == HrKind.AFTER_EXERCISE || it.kind == HrKind.MANUAL }

    /**
     * Per-check values use the workout's stored baselines when present; the result is null when no
     * check gives a value.
     */
    private fun reserveIntensity(workout: Workout): Int? {
        // Average per-check % HRR; the workout's own baselines are used when it has them.
        val values = checksOf(workout).mapNotNull { intensity(it.bpm, workout) }
        return values.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
    }

    // ---- Queue + scheduler --------------------------------------------------

    /** Drops expired checks and, when the band is free, starts the earliest due one. */
    private fun tick() {
        synchronized(tickLock) {
            val now = System.currentTimeMillis()
            // Expired checks are removed, and a manual caller still waiting gets null.
            workouts.db.value.pendingHr.filter { it.untilMs < now }.forEach { p ->
                workouts.removePendingHr(p.id)
                callbacks.remove(p.id)?.invoke(null)
            }
            // a slot held this long is treated as dropped
            if (isBusy && now - busySince > 180_000L) isBusy = false
            val state = band.state.value
            // Nothing starts while the slot is busy, the band is disconnected, or the band is
            // already measuring.
            if (isBusy || state.conn != ConnState.CONNECTED || state.measuring != null) return
            // A burst that ended while disconnected left sport mode on; the next idle, connected
            // tick turns it off and starts nothing else that round.
            if (burstOpen) {
                band.sportMode(STRENGTH_SPORT, false)
                burstOpen = false
                return
            }
            // Due means measureAtMs has passed, more than COLLECT_MS of window remains, attempts
            // are under the cap, and the retry gap has passed; the earliest-scheduled one wins.
            val due = workouts.db.value.pendingHr
                .filter { it.measureAtMs <= now && it.untilMs - now > COLLECT_MS }
                .filter {
                    (attempts[it.id] ?: 0) < MAX_ATTEMPTS &&
                        now - (lastAttemptMs[it.id] ?: 0L) >= RETRY_GAP_MS
                }
                .minByOrNull { it.measureAtMs } ?: return
            // The slot is taken and the attempt recorded before starting, so overlapping ticks or
            // events see the band as busy.
            isBusy = true
            attempts[due.id] = (attempts[due.id] ?: 0) + 1
            lastAttemptMs[due.id] = now
            // After-set checks use a burst; pre-workout, recovery and manual checks use a one-shot
            // measurement.
            if (due.kind == HrKind.AFTER_EXERCISE) {
                burst(due)
                return
            }
            spotCheck(due)
        }
    }

    private fun enqueue(
        workoutId: Long, kind: HrKind, label: String, wexId: Long?,
        matchFromMs: Long, measureAtMs: Long, untilMs: Long, setId: Long? = null,
    ): PendingHr {
        // A tick is launched right away, so a check that is already due starts without waiting up
        // to two seconds.
        val p = PendingHr(workouts.newId(), workoutId, kind, wexId, label, matchFromMs, measureAtMs, untilMs, setId)
        workouts.addPendingHr(p)
        scope.launch { tick() }
        return p
    }

    // ---- Burst: keep the band awake, snapshot early, then idle -------------

    /** Holds the band in strength sport mode and collects live HR until the stream
     *  goes quiet, then stamps the peak of the three-sample medians. Falls back to a
     *  spot-check when nothing came in. */
    private fun burst(due: PendingHr) {
        // Set before launching, so matchAll already skips this check while the burst starts up.
        burstFor = due.id
        scope.launch {
            // (time, bpm) samples from the live sport stream
            val bpm = Collections.synchronizedList(ArrayList<Pair<Long, Int>>())
            val collector = launch {
                band.events.filterIsInstance<BandEvent.SportLive>().collect { live ->
                    live.heartRate?.let { bpm.add(System.currentTimeMillis() to it) }
                }
            }
            // Live hold and sport mode are switched on together; burstOpen lets tick switch sport
            // mode off if this coroutine can't.
            band.holdLive(true)
            band.sportMode(STRENGTH_SPORT, true)
            burstOpen = true
            val startedMs = System.currentTimeMillis()
            delay(1_000)
            // Runs while connected or syncing. It ends when no sample arrives within
            // NO_DATA_FALLBACK_MS of start, or when COLLECT_MS pass after the last sample.
            // Example: samples until 35 s end it near 55 s.
            while (band.state.value.conn == ConnState.CONNECTED || band.state.value.conn == ConnState.SYNCING) {
                val now = System.currentTimeMillis()
                val lastMs = synchronized(bpm) { bpm.lastOrNull()?.first }
                if (lastMs == null && now - startedMs > NO_DATA_FALLBACK_MS ||
                    lastMs != null && now - lastMs >= COLLECT_MS) break
                delay(1_000)
            }
            collector.cancel()
            // Sport mode is switched off only when connected; otherwise burstOpen stays true and
            // tick switches it off later.
            if (band.state.value.conn == ConnState.CONNECTED) {
                band.sportMode(STRENGTH_SPORT, false)
                burstOpen = false
            }
            band.holdLive(false)
            // From here matchAll may match this check from synced readings.
            burstFor = null
            val samples = synchronized(bpm) { bpm.toList() }
            // (bpm, time): median of each three-sample window, to drop single spikes
            val smoothed = samples.indices.mapNotNull { i ->
                val window = samples.subList(max(0, i - 1), min(samples.size, i + 2))
                // Example: the window 118, 160, 122 gives 122, so a lone spike is dropped. The
                // first and last samples have no full window, and with fewer than three samples
                // the raw maximum is used.
                if (window.size < 3) null else window.map { it.second }.sorted()[1] to samples[i].first
            }
            val peak = smoothed.maxByOrNull { it.first }
                ?: samples.maxByOrNull { it.second }?.let { it.second to it.first }
            if (peak != null) {
                synchronized(lock) {
                    val workout = workouts.workoutById(due.workoutId)
                    // The check is stamped only if it is still pending, since matchAll or expiry
                    // may have resolved it after burstFor was cleared.
                    if (workout != null && workouts.db.value.pendingHr.any { it.id == due.id }) {
                        attach(due, workout, Reading(peak.second, peak.first))
                    }
                }
                isBusy = false
                return@launch
            }
            // With no samples: if disconnected, the slot is freed and the check may be retried;
            // otherwise the slot stays held and a spot-check follows after 1.5 seconds.
            if (band.state.value.conn != ConnState.CONNECTED) {
                isBusy = false
            } else {
                delay(1_500)
                spotCheck(due)
            }
        }
    }

    /** One-shot HR measurement; the reading is matched when it syncs. A manual check
     *  still unmatched afterwards reports null. */
    private fun spotCheck(p: PendingHr) {
        // The measurement result itself is ignored; the callback frees the slot and runs matchAll
        // to match whatever reading has synced by then.
        band.measureNow(OnyxProtocol.Measure.HEART_RATE) { _ ->
            isBusy = false
            matchAll()
            // Only manual checks report null here; other kinds stay pending for later matching or
            // another attempt by tick.
            if (workouts.db.value.pendingHr.any { it.id == p.id } && p.kind == HrKind.MANUAL) {
                callbacks.remove(p.id)?.invoke(null)
            }
        }
    }
}
