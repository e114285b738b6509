/*
 * Runs one cardio session at a time and keeps a capped list of finished logs. Both are stored as
 * JSON strings in private shared preferences, so a session survives a process restart. Coroutines
 * started in init feed the session: band sport events update its totals and heart rate,
 * health-data collectors merge heart readings and settle logs that finished offline, and a
 * one-second ticker starts the band's sport mode, ends the session at its target and asks for
 * backup heart measurements. Every session update goes through setActive, which also saves it.
 * finish turns the session into a log, with steps and active kcal taken from the day counters at
 * once or later by reconcile.
 */
package com.vallezo.app.data

import android.content.Context
import android.os.SystemClock
import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.BandManager
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.OnyxProtocol
import com.vallezo.app.ble.Reading
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * On-phone cardio tracker. Keeps the active session and the workout history
 * in shared preferences, drives the band's sport mode during a session and
 * fills in heart rate, steps and calories from band and health data.
 */
class CardioWorkoutManager(
    context: Context,
    private val band: BandManager,
    private val health: HealthStore,
    private val intensityOf: (Int) -> Int?,
) {
    /**
     * Holds two keys: "active" for the running session and "history" for the finished logs.
     */
    private val prefs = context.getSharedPreferences("cardio_workouts", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failing collector from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Built from storage before init runs, so a session restored after a restart is already
     * visible to the collectors and the ticker.
     */
    private val _active = MutableStateFlow(loadActive())
    val active: StateFlow<CardioSession?> = _active.asStateFlow()

    private val _history = MutableStateFlow(loadHistory())
    val history: StateFlow<List<CardioLog>> = _history.asStateFlow()

    /**
     * Handed to band.setCardioAutoHr while a session exists; endSport clears it back to null.
     */
    private val CARDIO_AUTO_HR_MIN = 1
    private val SAMPLE_GAP_MS = 5_000L
    private val STEP_RATIO_FULL = 80.0
    /**
     * A sync counts as fresh if it arrives within 15 minutes after a log's end.
     */
    private val RECONNECT_FRESH_MS = 900_000L
    private val BACKUP_CHECK_MS = 180_000L

    /**
     * Id of the session the band's sport mode was last started for. It is reset to null on
     * disconnect so the start command is sent again after reconnecting.
     */
    private var sportStartedFor: Long? = null
    /**
     * Uptime of the last backup heart measurement. start sets it to the current uptime, so the
     * first backup waits a full BACKUP_CHECK_MS.
     */
    private var lastBackupCheckElapsed = 0L

    init {
        // A session restored from storage puts the band back into the same heart-rate setting that
        // start applies.
        if (_active.value != null) band.setCardioAutoHr(CARDIO_AUTO_HR_MIN)
        // live sport data from the band: update the session totals and add a
        // heart-rate sample at most every SAMPLE_GAP_MS
        scope.launch {
            // Events arriving with no active session are dropped, so sport data from outside a
            // session never reaches the history.
            band.events.collect { event ->
                if (event !is BandEvent.SportLive) return@collect
                // Read and written under the same monitor as finish, cancel, pause and resume, so
                // an older copy of the session is never written back over their change.
                synchronized(this@CardioWorkoutManager) {
                    val current = _active.value ?: return@collect
                    val now = System.currentTimeMillis()
                    // Totals the event leaves null keep their previous values, and lastSportDataMs
                    // marks the data as fresh for the ticker's 90 s check.
                    var session = current.copy(
                        lastSportDataMs = now,
                        calories = event.calories ?: current.calories,
                        distanceM = event.distanceM ?: current.distanceM,
                        steps = event.steps ?: current.steps,
                    )
                    val hr = event.heartRate
                    if (hr != null && !current.paused) {
                        // Adds a sample only if the newest sample is at least SAMPLE_GAP_MS old. For
                        // example, with the last sample at 10,000 ms, an event at 14,000 ms is skipped
                        // (9,000 < 10,000) and one at 15,000 ms is added. An empty list always takes
                        // the first reading.
                        if ((current.samples.lastOrNull()?.timeMs ?: 0L) <= now - SAMPLE_GAP_MS)
                            session = session.copy(
                                samples = current.samples + Reading(now, hr)
                            )
                    }
                    setActive(session)
                }
            }
        }
        // resolve finished logs that are still waiting for band data
        scope.launch {
            // The lock is the same monitor that @Synchronized finish and cancel use, so a log is
            // never resolved while a session is being finished. runCatching keeps a failing
            // reconcile from ending the collection.
            health.data.collect { d ->
                runCatching { synchronized(this@CardioWorkoutManager) { reconcile(d) } }
            }
        }
        // mirror the health stream's heart rate into the running session,
        // deduped against the samples it already has
        scope.launch {
            health.data.collect { d ->
                synchronized(this@CardioWorkoutManager) {
                    val session = _active.value ?: return@collect
                    if (session.paused) return@collect
                    // Readings are deduplicated by timestamp only, so a health reading at the same
                    // millisecond as a band sample is not added.
                    val known = session.samples.map { it.timeMs }.toHashSet()
                    val now = System.currentTimeMillis()
                    // Only readings from the session start up to now count. Readings before the
                    // session or stamped in the future are ignored.
                    val fresh = d.heartRate.filter {
                        it.timeMs >= session.startedAtMs && it.timeMs <= now && it.timeMs !in known
                    }
                    if (fresh.isNotEmpty())
                        setActive(session.copy(samples = (session.samples + fresh).sortedBy { it.timeMs }))
                }
            }
        }
        // Once a second: start the band's sport mode after (re)connecting,
        // finish at the target time, and when no sport data has arrived for
        // 90 s, take a heart-rate measurement at most every BACKUP_CHECK_MS.
        scope.launch {
            while (true) {
                delay(1_000)
                val a = _active.value
                // Sends the sport-mode start once per session and connection. After it is sent,
                // sportStartedFor equals the session id until a disconnect or endSport resets it.
                if (a != null && band.state.value.conn == ConnState.CONNECTED && sportStartedFor != a.id) {
                    CardioType.of(a.activity)?.let { band.sportMode(it.sportCode, true) }
                    sportStartedFor = a.id
                }
                if (a != null && band.state.value.conn != ConnState.CONNECTED) sportStartedFor = null
                val s = a ?: continue
                if (s.paused) continue
                // Reaching the target ends the session through finish. That sets the active
                // session to null, so later ticks skip it.
                if (s.elapsed() >= s.targetMs) {
                    finish(); continue
                }
                val now = SystemClock.elapsedRealtime()
                // Data counts as stale 90 s after the later of the last sport event and the
                // session start, so a new session gets a 90 s grace period.
                val dataFresh = System.currentTimeMillis() -
                    maxOf(s.lastSportDataMs, s.startedAtMs) <= 90_000
                // A backup reading needs stale data, more than BACKUP_CHECK_MS since the previous
                // backup, and a connected band with no measurement running.
                if (!dataFresh && now - lastBackupCheckElapsed > BACKUP_CHECK_MS && canMeasure()) {
                    lastBackupCheckElapsed = now
                    band.measureNow(OnyxProtocol.Measure.HEART_RATE)
                }
            }
        }
    }

    private fun canMeasure() = band.state.value.conn == ConnState.CONNECTED && band.state.value.measuring == null
    /**
     * Stops the band's sport mode for the session's activity, if it maps to a CardioType, and
     * clears both band settings made for the session.
     */
    private fun endSport(session: CardioSession) {
        CardioType.of(session.activity)?.let { band.sportMode(it.sportCode, false) }
        sportStartedFor = null
        band.setCardioAutoHr(null)
    }

    /**
     * Manual measurement. Returns false without sending anything when the band is disconnected or
     * already measuring.
     */
    fun measureHeartRate(): Boolean {
        if (!canMeasure()) return false
        band.measureNow(OnyxProtocol.Measure.HEART_RATE)
        return true
    }

    fun start(activity: String, minutes: Int) {
        val now = System.currentTimeMillis()
        // Restarts the backup timer and forces the ticker to send sport mode again for the new
        // session.
        lastBackupCheckElapsed = SystemClock.elapsedRealtime()
        sportStartedFor = null
        // boundary stamp for the phone's step approximation
        val d = health.data.value
        // Start counters are only stamped when the health data belongs to today. Otherwise they
        // stay null, and resolveFromCounters later returns null for this log.
        val countersFromToday = d.todayDate == LocalDate.now().toString()
        // The target is clamped to 5..180 minutes, so 2 becomes 300,000 ms and 240 becomes
        // 10,800,000 ms. The id comes from uptime nanoseconds.
        setActive(CardioSession(
            id = SystemClock.elapsedRealtimeNanos(),
            activity = activity,
            targetMs = minutes.coerceIn(5, 180) * 60_000L,
            startedAtMs = now,
            startSteps = if (countersFromToday) d.todaySteps else null,
            startKcal = if (countersFromToday) d.todayKcal else null,
        ))
        band.setCardioAutoHr(CARDIO_AUTO_HR_MIN)
    }

    @Synchronized
    fun pause() {
        val session = _active.value ?: return
        if (session.paused) return
        // Freezes the current elapsed() into elapsedBeforePauseMs and drops the running stamp. A
        // second pause returns early and changes nothing.
        setActive(session.copy(
            elapsedBeforePauseMs = session.elapsed(),
            runningSinceElapsedMs = null,
            paused = true,
        ))
    }

    @Synchronized
    fun resume() {
        val session = _active.value ?: return
        if (!session.paused) return
        // Restarts the running stamp from the current uptime. It does nothing unless the session
        // is paused.
        setActive(session.copy(
            runningSinceElapsedMs = SystemClock.elapsedRealtime(),
            paused = false,
        ))
    }

    @Synchronized
    fun finish(): CardioLog? {
        val session = _active.value ?: return null
        endSport(session)
        val nowMs = System.currentTimeMillis()
        // SYNCING counts as online, so a log finished during a sync is resolved at once and not
        // marked as waiting.
        val online = band.state.value.conn.let { it == ConnState.CONNECTED || it == ConnState.SYNCING }
        // withHrStats runs before the copy so that average, maximum and intensity are computed
        // from the session's samples.
        val base = CardioLog(
            id = session.id,
            activity = session.activity,
            startedAtMs = session.startedAtMs,
            durationMs = session.elapsed(),
            heartRate = session.samples,
        ).withHrStats().copy(
            calories = session.calories,
            distanceM = session.distanceM,
            steps = session.steps,
            endedAtMs = nowMs,
            startSteps = session.startSteps,
            startKcal = session.startKcal,
        )
        // Online: steps and kcal from the day counters, with the heart-rate
        // estimate as kcal fallback. Offline: heart-rate estimate, and the log
        // waits for the reconnect sync to resolve it.
        val log = when {
            // If resolveFromCounters returns null (no start counters, or counters from another
            // day), the log is settled with the heart-rate kcal estimate and does not wait for the
            // band.
            online -> base.resolveFromCounters(health.data.value)
                ?: base.copy(activeKcal = base.kcalFromHr())
            else -> base.copy(awaitingBand = true, activeKcal = base.kcalFromHr())
        }.withStepIntensity()
        // Appends the log and keeps the last 200 entries in insertion order, dropping the oldest.
        _history.value = (_history.value + log).takeLast(200)
        saveHistory()
        // Clears the active session directly, not through setActive, and removes it from storage
        // so it is not restored later.
        _active.value = null
        prefs.edit().remove("active").apply()
        return log
    }

    @Synchronized
    fun cancel() {
        _active.value?.let { endSport(it) }
        _active.value = null
        prefs.edit().remove("active").apply()
    }

    private fun setActive(session: CardioSession) {
        _active.value = session
        // Nullable numbers and a missing running stamp are stored as -1. loadActive turns any
        // negative value back into null. This runs on every update, including each sport event.
        prefs.edit().putString("active", JSONObject()
            .put("id", session.id)
            .put("activity", session.activity)
            .put("target", session.targetMs)
            .put("started", session.startedAtMs)
            .put("elapsed", session.elapsedBeforePauseMs)
            .put("running", session.runningSinceElapsedMs ?: -1L)
            .put("paused", session.paused)
            .put("preparing", session.preparing)
            .put("samples", session.samples.readingsJson())
            .put("lastSport", session.lastSportDataMs)
            .put("cal", session.calories ?: -1L)
            .put("dist", session.distanceM ?: -1L)
            .put("steps", session.steps ?: -1L)
            .put("s0", session.startSteps ?: -1L)
            .put("k0", session.startKcal ?: -1L)
            .toString()).apply()
    }

    @Synchronized
    fun deleteLog(id: Long) {
        // Removes every log with this id. An unknown id leaves the list unchanged but still saves
        // it.
        _history.value = _history.value.filterNot { it.id == id }
        saveHistory()
    }

    fun logsOn(date: LocalDate): List<CardioLog> = _history.value.filter {
        // A log belongs to the local date of its start plus its duration, so a session crossing
        // midnight is listed on the next day.
        Instant.ofEpochMilli(it.startedAtMs + it.durationMs).atZone(ZoneId.systemDefault()).toLocalDate() == date
    }

    private fun loadActive(): CardioSession? = runCatching {
        val v = JSONObject(prefs.getString("active", null) ?: return null)
        // A stored "preparing" flag freezes the session just as "paused" does.
        val frozen = v.optBoolean("paused") || v.optBoolean("preparing")
        val running = v.optLong("running", -1L)
        // a running stamp that is missing or lies ahead of the current uptime
        // (e.g. after a reboot) cannot be resumed; such a session comes back paused
        val runningSince = if (frozen || running < 0 || running > SystemClock.elapsedRealtime()) null else running
        // Any missing required key or malformed value makes runCatching return null, so no session
        // is restored.
        CardioSession(
            id = v.getLong("id"),
            activity = v.getString("activity"),
            targetMs = v.getLong("target"),
            startedAtMs = v.getLong("started"),
            elapsedBeforePauseMs = v.getLong("elapsed"),
            runningSinceElapsedMs = runningSince,
            paused = frozen || runningSince == null,
            samples = v.optJSONArray("samples").jsonReadings(),
            lastSportDataMs = v.optLong("lastSport"),
            calories = v.optLong("cal", -1L).takeIf { it >= 0 },
            distanceM = v.optLong("dist", -1L).takeIf { it >= 0 },
            steps = v.optLong("steps", -1L).takeIf { it >= 0 },
            startSteps = v.optLong("s0", -1L).takeIf { it >= 0 },
            startKcal = v.optLong("k0", -1L).takeIf { it >= 0 },
        )
    }.getOrNull()

    /**
     * Missing or unparseable history yields an empty list; one bad entry discards all of them.
     */
    private fun loadHistory(): List<CardioLog> =
        runCatching { parseHistory(JSONArray(prefs.getString("history", "[]") ?: "[]")) }
            .getOrDefault(emptyList())

    private fun parseHistory(arr: JSONArray): List<CardioLog> =
        (0 until arr.length()).map {
            val o = arr.getJSONObject(it)
            // "hr" is required; its absence throws and fails the whole parse.
            val hr = o.getJSONArray("hr").jsonReadings()
            CardioLog(
                id = o.getLong("id"),
                activity = o.getString("activity"),
                startedAtMs = o.getLong("started"),
                durationMs = o.getLong("duration"),
                heartRate = hr,
                bloodPressure = o.optJSONArray("bp")?.jsonReadings().orEmpty(),
                intensityPct = o.optInt("intensity", -1).takeIf { it >= 0 }
                    ?: hr.mapNotNull { r -> intensityOf(r.value) }
                        .takeIf { it.isNotEmpty() }?.average()?.roundToInt(),
                avgHr = o.optInt("avgHr", -1).takeIf { it >= 0 }
                    ?: hr.takeIf { it.isNotEmpty() }?.map { r -> r.value }?.average()?.roundToInt(),
                maxHr = o.optInt("maxHr", -1).takeIf { it >= 0 } ?: hr.maxOfOrNull { r -> r.value },
                calories = o.optLong("cal", -1L).takeIf { it >= 0 },
                distanceM = o.optLong("dist", -1L).takeIf { it >= 0 },
                steps = o.optLong("steps", -1L).takeIf { it >= 0 },
                activeKcal = o.optLong("akcal", -1L).takeIf { it >= 0 },
                endedAtMs = o.optLong("end", -1L).takeIf { it >= 0 },
                startSteps = o.optLong("s0", -1L).takeIf { it >= 0 },
                startKcal = o.optLong("k0", -1L).takeIf { it >= 0 },
                awaitingBand = o.optBoolean("wait"),
                stepIntensityPct = o.optInt("sint", -1).takeIf { it >= 0 },
            )
        }

    /** Active kcal estimated from the average heart rate and the profile,
     *  less the resting burn, over the session's duration. */
    private fun CardioLog.kcalFromHr(): Long? {
        // Returns null without heart samples, so callers keep no kcal estimate for such logs.
        val hrs = heartRate.map { it.value }.takeIf { it.isNotEmpty() } ?: return null
        val avgHr = hrs.average()
        val s = health.settings.value
        val w = s.profileWeightKg; val a = s.profileAge.toDouble(); val male = s.profileMale
        // The bracket gives a rate from average heart rate, weight and age, which the division by
        // 4.184 turns from kilojoules into kcal per minute. For example, a male profile with
        // average 140 bpm, 80 kg and 30 years gives 55.18/4.184 = 13.19. Less 1.2 resting (1728
        // kcal a day) leaves 11.99, which over 30 minutes rounds to 360 kcal.
        val kcalPerMin = (when {
            male -> (-55.0969) + 0.6309 * avgHr + 0.1988 * w + 0.2017 * a
            else -> (-20.4022) + 0.4472 * avgHr - 0.1263 * w + 0.0740 * a
        }) / 4.184 - restPerMin()
        // A negative rate is clamped to zero, so the estimate is never below 0.
        return Math.round(max(0.0, kcalPerMin) * durationMs / 60_000.0)
    }

    /**
     * Resting burn per minute from the daily BMR; 1440 kcal a day gives 1.0 kcal per minute.
     */
    private fun restPerMin() = health.settings.value.bmrKcalPerDay / 1440.0

    /** Steps during the session estimated from the start day's hourly step
     *  counts, weighted by the part of each hour the session covers. Null
     *  without an end time or without hourly data for that day. */
    private fun stepsFromHourly(log: CardioLog, d: HealthData): Long? {
        val zone = ZoneId.systemDefault()
        val s0 = Instant.ofEpochMilli(log.startedAtMs).atZone(zone)
        val s1 = Instant.ofEpochMilli(log.endedAtMs ?: return null).atZone(zone)
        val date = s0.toLocalDate()
        // Each hourly bucket index is read as the hour of day; missing buckets count as zero
        // steps.
        val buf = d.hourlySteps[date.toString()] ?: return null
        var total = 0.0
        var c = s0
        while (c.isBefore(s1)) {
            val end = minOf(c.withMinute(0).withSecond(0).withNano(0).plusHours(1), s1)
            // Stops at the start day's midnight, so a session running past it only counts the
            // hours on its first day.
            if (c.toLocalDate() != date) break
            // The bucket is weighted by the share of the hour the session covers. For 10:30 to
            // 11:15 with 600 and 1200 steps, that is 600×0.5 + 1200×0.25 = 600 steps.
            val hours = Duration.between(c, end).toMillis() / 3_600_000.0
            total += (buf.getOrNull(c.hour) ?: 0L) * hours
            c = end
        }
        return Math.round(total)
    }

    private fun CardioLog.wallMinutes(): Double {
        // Wall time runs from start to end and includes pauses; without an end it falls back to
        // durationMs.
        val end = endedAtMs ?: (startedAtMs + durationMs)
        return (end - startedAtMs) / 60_000.0
    }

    /** Resolves logs that finished away from the band once health data arrives. */
    private fun reconcile(d: HealthData) {
        // Returns at once when no log is waiting, so most health updates cost one scan.
        if (_history.value.none { it.awaitingBand }) return
        var changed = false
        val healthHr = d.heartRate
        val next = _history.value.map { log ->
            if (!log.awaitingBand) return@map log
            val end = log.endedAtMs ?: (log.startedAtMs + log.durationMs)
            var updated = log
            val alreadyByTime = updated.heartRate.map { it.timeMs }.toHashSet()
            // Adds health heart readings from inside the log's time window that it does not yet
            // hold, then recomputes its heart statistics.
            val supplement = healthHr
                .filter { it.timeMs in log.startedAtMs..end && it.timeMs !in alreadyByTime }
            if (supplement.isNotEmpty())
                updated = updated.copy(heartRate = (updated.heartRate + supplement).sortedBy { it.timeMs })
                    .withHrStats()
            when {
                // The log is settled only once the health data is stamped after the log's end. A
                // sync within RECONNECT_FRESH_MS uses the counters; a later one uses the hourly
                // estimate.
                d.todayAtMs > end -> when {
                    // Fresh sync after reconnect: use the day counters if they
                    // still belong to the session's start day.
                    d.todayAtMs - end <= RECONNECT_FRESH_MS ->
                        updated = updated.resolveFromCounters(d) ?: updated.copy(awaitingBand = false)
                    else -> {
                        // Stale sync: steps from the hourly buffer, kcal from heart rate.
                        val stepsValue = stepsFromHourly(updated, d) ?: updated.steps
                        updated = updated.copy(
                            steps = stepsValue,
                            activeKcal = updated.kcalFromHr(),
                            awaitingBand = false,
                        )
                    }
                }
                // With no sync past its end, a log stops waiting 24 hours after it ended and keeps
                // its estimate from finish.
                System.currentTimeMillis() - end > 24L * 3_600_000 ->
                    updated = updated.copy(awaitingBand = false)
            }
            // Step intensity only once the log is settled.
            if (!updated.awaitingBand) updated = updated.withStepIntensity()
            // Data-class equality decides whether anything changed, so unchanged logs cause no
            // save.
            if (updated != log) changed = true
            updated
        }
        if (changed) { _history.value = next; saveHistory() }
    }

    /** Steps and active kcal from the day counters' change since the session
     *  start, less the resting burn over the wall time; kcal falls back to the
     *  heart-rate estimate. Null unless the start counters are known and the
     *  counters are from the session's start day. */
    private fun CardioLog.resolveFromCounters(d: HealthData): CardioLog? {
        val zone = ZoneId.systemDefault()
        val buffered = d.todayDate
        val startDay = Instant.ofEpochMilli(startedAtMs).atZone(zone).toLocalDate().toString()
        val s0 = startSteps; val k0 = startKcal
        // Needs both start counters and counters from the start day; otherwise callers fall back
        // to the heart-rate estimate.
        if (s0 == null || k0 == null || buffered != startDay) return null
        // A counter that dropped below the start value gives 0 steps, not a negative count.
        val steps = max(0L, d.todaySteps - s0)
        // For example, todayKcal 2100, startKcal 1800, rest 1.0 per minute and 45 wall minutes
        // give 300 − 45 = 255 kcal. A result of 0 or less uses kcalFromHr instead.
        val kcalByBand = Math.round(d.todayKcal - k0 - restPerMin() * wallMinutes())
        val activeKcal = kcalByBand.takeIf { it > 0 } ?: kcalFromHr()
        return copy(steps = steps, activeKcal = activeKcal, awaitingBand = false)
    }

    /** Step intensity 0..100: for cycling derived from the heart-rate intensity
     *  (60 % counts as full), otherwise from the step cadence. */
    private fun CardioLog.withStepIntensity() = when {
        activity.contains("cycling", ignoreCase = true) -> copy(
            stepIntensityPct = intensityPct?.let { (it * 100 / 60).coerceAtMost(100) }
        )
        else -> steps?.let { total ->
            copy(stepIntensityPct = stepIntensityFor(total, durationMs / 60_000.0) ?: stepIntensityPct)
        } ?: copy(stepIntensityPct = null)
    }

    /** Cadence-based step intensity, 0..100; null under one minute. */
    fun stepIntensityFor(stepsInWindow: Long, minutes: Double): Int? =
        if (minutes < 1) null
        else {
            // The ratio compares session cadence with the baseline's per-minute rate. Dividing by
            // 960 is taken here as a 16-hour day (an assumption; the code gives no reason). With a
            // 9600 baseline that is 10 steps per minute, and 2400 steps in 30 minutes gives r = 8.
            val r = (stepsInWindow / minutes) / (stepBaseline() / 960.0)
            when {
                // at or below the baseline cadence counts as zero
                r <= 1.0 -> 0
                else -> (100.0 * ln(r) / ln(STEP_RATIO_FULL)).roundToInt().coerceIn(0, 100)
            }
        }

    /** Daily step baseline: the recent daily average, blended with the
     *  profile's typical steps when fewer than 7 days are known; the typical
     *  steps alone without recent days; 5000 without either. Never below 1000. */
    fun stepBaseline(): Double {
        val (recent, days) = health.data.value.recentStepAverage()
        val typical = health.settings.value.typicalSteps?.toDouble()
        val raw = when {
            days >= 7 -> recent
            // With fewer than 7 recent days, the missing days are filled with the typical count.
            // For example, 6000 over 3 days with typical 8000 gives (18000 + 32000)/7 ≈ 7143.
            typical != null && days > 0 -> (recent * days + typical * (7 - days)) / 7.0
            typical != null -> typical
            else -> if (days > 0) recent else 5000.0
        }
        return max(1000.0, raw)
    }

    private fun CardioLog.withHrStats(): CardioLog {
        val bpms = heartRate.map { it.value }
        // intensityOf returns null for some heart rates; those are left out of the average.
        // Intensity is null if none remain.
        val int = bpms.mapNotNull(intensityOf).takeIf { it.isNotEmpty() }?.average()?.roundToInt()
        val avg = bpms.takeIf { it.isNotEmpty() }?.average()?.roundToInt()
        return copy(intensityPct = int, avgHr = avg, maxHr = bpms.maxOrNull())
    }

    /**
     * Saves the whole list each time; callers invoke it after every change to the list.
     */
    private fun saveHistory() = prefs.edit().putString("history", historyJson(_history.value).toString()).apply()

    fun backupJson(): String = historyJson(_history.value).toString()

    /**
     * Merges by id, keeping the local log when ids clash. The list is then sorted by start time
     * and keeps the newest 200. A parse failure reaches the caller.
     */
    @Synchronized
    fun restoreFrom(json: String) {
        val incoming = parseHistory(JSONArray(json))
        val existing = _history.value.map { it.id }.toHashSet()
        val merged = (_history.value + incoming.filter { it.id !in existing })
            .sortedBy { it.startedAtMs }.takeLast(200)
        _history.value = merged
        saveHistory()
    }

    /**
     * Uses the same -1 encoding for nulls as the session, which parseHistory reverses.
     */
    private fun historyJson(logs: List<CardioLog>) = JSONArray().apply {
        logs.forEach {
            put(JSONObject()
                .put("id", it.id).put("activity", it.activity)
                .put("started", it.startedAtMs).put("duration", it.durationMs)
                .put("hr", it.heartRate.readingsJson())
                .put("bp", it.bloodPressure.readingsJson())
                .put("intensity", it.intensityPct ?: -1)
                .put("avgHr", it.avgHr ?: -1).put("maxHr", it.maxHr ?: -1)
                .put("cal", it.calories ?: -1L)
                .put("dist", it.distanceM ?: -1L)
                .put("steps", it.steps ?: -1L)
                .put("akcal", it.activeKcal ?: -1L)
                .put("end", it.endedAtMs ?: -1L)
                .put("s0", it.startSteps ?: -1L)
                .put("k0", it.startKcal ?: -1L)
                .put("wait", it.awaitingBand)
                .put("sint", it.stepIntensityPct ?: -1))
        }
    }

    private fun List<Reading>.readingsJson() = JSONArray().apply {
        // Each reading becomes a row of time, value, value2 and the auto flag.
        forEach { put(JSONArray().put(it.timeMs).put(it.value).put(it.value2).put(it.auto)) }
    }

    private fun JSONArray?.jsonReadings(): List<Reading> {
        if (this == null) return emptyList()
        return (0 until length()).map {
            val row = getJSONArray(it)
            // Time and value are required; value2 and auto fall back to org.json's defaults of 0
            // and false when absent.
            Reading(row.getLong(0), row.getInt(1), row.optInt(2), row.optBoolean(3))
        }
    }
}
