/*
 * Keeps the band's health history in a JSON file in app storage and the band settings in shared
 * preferences, and exposes each as a StateFlow. Band events enter through apply, backups through
 * restoreFrom and restoreSettings, and demo values through setDemoToday. Each of these swaps in a
 * new HealthData value with a single flow update and then calls save, which rewrites the whole
 * file. toJson and parse must use the same keys and array positions, because that file and the
 * backup export share one format. Settings changes all go through updateSettings, which writes
 * every key back to preferences and records whether a user-chosen field changed.
 */
package com.vallezo.app.data

import android.content.Context
import android.content.SharedPreferences
import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.BandParser
import com.vallezo.app.ble.Reading
import com.vallezo.app.ble.SleepPart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.LocalDate

/** Persists the data received from the band and the band settings. */
class HealthStore(context: Context) {

    /**
     * Holds the whole HealthData as one JSON object, and each save replaces it. This must be
     * declared above _data, because property initializers run in order and load reads it.
     */
    private val file = File(context.filesDir, "health.json")
    /**
     * Holds one key per settings field. typicalSteps is stored as -1 when it has no value.
     */
    private val prefs = context.getSharedPreferences("band", Context.MODE_PRIVATE)

    /**
     * Runs load during construction, so the flow starts with what is on disk, or with an empty
     * HealthData if the file is missing or unreadable.
     */
    private val _data = MutableStateFlow(load())
    val data: StateFlow<HealthData> = _data.asStateFlow()

    /**
     * Missing keys fall back to these defaults. For typicalSteps, the takeIf turns a stored -1 or
     * 0 into null.
     */
    private val _settings = MutableStateFlow(
        BandSettings(
            address = prefs.getString("address", null),
            bindCode = prefs.getString("bindCode", null),
            autoEnabled = prefs.getBoolean("autoEnabled", true),
            autoIntervalMin = prefs.getInt("autoIntervalMin", 30),
            profileMale = prefs.getBoolean("profileMale", true),
            profileAge = prefs.getInt("profileAge", 25),
            profileHeightCm = prefs.getInt("profileHeightCm", 175),
            profileWeightKg = prefs.getInt("profileWeightKg", 75),
            stepGoal = prefs.getInt("stepGoal", 10000),
            typicalSteps = prefs.getInt("typicalSteps", -1).takeIf { it > 0 },
            sleepStartMin = prefs.getInt("sleepStartMin", 1320),
            sleepEndMin = prefs.getInt("sleepEndMin", 600),
            firmware = prefs.getString("firmware", "") ?: "",
            project = prefs.getString("project", "") ?: "",
        )
    )
    /**
     * Read-only view. Changes must go through updateSettings so that they also reach preferences.
     */
    val settings: StateFlow<BandSettings> = _settings.asStateFlow()

    /**
     * Has the user ever changed settings on THIS device? The flag is set once updateSettings
     * changes a user-chosen field and stays false until then.
     */
    val hasLocalSettings: Boolean get() = prefs.getBoolean("profileSetHere", false)

    /** Read-modify-write settings changes serialize here. */
    fun updateSettings(update: (BandSettings) -> BandSettings) {
        // Snapshots are taken before and after the update so the two states can be compared below.
        val before = _settings.value
        _settings.update(update)
        // Example: if only address changes, copying after's address into before gives exactly
        // after, so changedProfile is false. A different stepGoal makes the copies differ, so it
        // is true.
        val after = _settings.value
        // A save that changed a real preference marks the profile as locally chosen. Compare only
        // user-chosen fields: changes to the address, bind code, firmware or project alone
        // must not flip the flag.
        val changedProfile = before.copy(
            address = after.address,
            bindCode = after.bindCode,
            firmware = after.firmware,
            project = after.project,
        ) != after
        // The flag is only ever set to true here and is never cleared.
        if (changedProfile) prefs.edit().putBoolean("profileSetHere", true).apply()
        // Every field is written on each call, not just the changed ones. A null typicalSteps is
        // written as -1, which the initializer reads back as null. apply() commits asynchronously.
        prefs.edit().apply {
            putString("address", after.address)
            putString("bindCode", after.bindCode)
            putBoolean("autoEnabled", after.autoEnabled)
            putInt("autoIntervalMin", after.autoIntervalMin)
            putBoolean("profileMale", after.profileMale)
            putInt("profileAge", after.profileAge)
            putInt("profileHeightCm", after.profileHeightCm)
            putInt("profileWeightKg", after.profileWeightKg)
            putInt("stepGoal", after.stepGoal)
            putInt("typicalSteps", after.typicalSteps ?: -1)
            putInt("sleepStartMin", after.sleepStartMin)
            putInt("sleepEndMin", after.sleepEndMin)
            putString("firmware", after.firmware)
            putString("project", after.project)
        }.apply()
    }

    /**
     * A missing array gives an empty list.
     */
    private fun readings(array: JSONArray?): List<Reading> {
        if (array == null) return emptyList()
        return List(array.length()) { toReading(array.getJSONArray(it)) }
    }

    /**
     * Positions 0 and 1 are required, and getLong/getInt throw if they are absent. Positions 2 and
     * 3 default to 0 and false. The order matches Reading.toJson.
     */
    private fun toReading(array: JSONArray): Reading =
        Reading(array.getLong(0), array.getInt(1), array.optInt(2), array.optBoolean(3))

    /**
     * update is inline, so each return inside the lambda exits apply itself. The state is left
     * unchanged and save is skipped.
     */
    fun apply(event: BandEvent) {
        _data.update { current ->
            when (event) {
                is BandEvent.HeartRate -> current.copy(heartRate = merge(current.heartRate, event.readings))
                is BandEvent.Stress -> current.copy(stress = merge(current.stress, event.readings))
                is BandEvent.BloodPressure -> current.copy(bloodPressure = merge(current.bloodPressure, event.readings))
                is BandEvent.Spo2 -> current.copy(spo2 = merge(current.spo2, event.readings))
                is BandEvent.Today -> {
                    // Reject implausible today counters; accepting one would overwrite the real total.
                    if (event.steps !in 0L..200_000L) return
                    // todayDate and todayAtMs come from the phone's clock when the event is
                    // applied, not from the band.
                    current.copy(
                        todaySteps = event.steps,
                        todayDistanceM = event.distanceM,
                        todayKcal = event.kcal,
                        todayDate = LocalDate.now().toString(),
                        todayAtMs = System.currentTimeMillis(),
                    )
                }
                is BandEvent.HourlySteps -> current.copy(
                    hourlySteps = current.hourlySteps + (event.date to event.steps)
                )
                is BandEvent.Sleep -> if (event.parts.isEmpty()) current else current.copy(
                    sleep = current.sleep + (event.date to event.parts)
                )
                is BandEvent.SyncComplete -> current.copy(lastSyncMs = System.currentTimeMillis())
                else -> return // other events change nothing stored
            }
        }
        // Every stored change rewrites the whole file, so write cost grows with the size of the
        // reading lists.
        save()
    }

    /** Serialized copy of everything stored, for backup file exports. */
    fun backupJson(): String = toJson(_data.value).toString()

    /**
     * Merge a backup into the live store: readings dedupe by timestamp, hourly buckets and
     * per-night sleep keep the richer copy, the last sync time keeps the newer, and today's
     * counters come from the backup only when it is from today and the live store is not.
     */
    fun restoreFrom(json: String) {
        // A malformed backup throws here or in parse before update runs, so the live store stays
        // unchanged.
        val incoming = parse(JSONObject(json))
        _data.update { current ->
            val today = LocalDate.now().toString()
            // Example: if the live store's todayDate is yesterday and the backup's is today, all
            // five today fields come from the backup. If both are today, the live counters stay.
            val takeIncomingToday = current.todayDate != today && incoming.todayDate == today
            current.copy(
                heartRate = merge(current.heartRate, incoming.heartRate),
                stress = merge(current.stress, incoming.stress),
                bloodPressure = merge(current.bloodPressure, incoming.bloodPressure),
                spo2 = merge(current.spo2, incoming.spo2),
                todaySteps = if (takeIncomingToday) incoming.todaySteps else current.todaySteps,
                todayDistanceM = if (takeIncomingToday) incoming.todayDistanceM else current.todayDistanceM,
                todayKcal = if (takeIncomingToday) incoming.todayKcal else current.todayKcal,
                todayDate = if (takeIncomingToday) incoming.todayDate else current.todayDate,
                todayAtMs = if (takeIncomingToday) incoming.todayAtMs else current.todayAtMs,
                hourlySteps = (incoming.hourlySteps.keys + current.hourlySteps.keys).associateWith { date ->
                    val old = current.hourlySteps[date]
                    // Each key comes from the union of both maps, so at least one of old and new
                    // is non-null.
                    val new = incoming.hourlySteps[date]
                    when {
                        // This cannot fail, because a key missing from current must have come from
                        // incoming.
                        old == null -> new!!
                        // The copy with more total steps wins. On a tie, such as 4800 against
                        // 4800, the live copy is kept.
                        new != null && new.sum() > old.sum() -> new
                        else -> old
                    }
                },
                sleep = (incoming.sleep.keys + current.sleep.keys).associateWith { date ->
                    val old = current.sleep[date]
                    // Same union rule as hourlySteps, so the non-null assertion below cannot fail.
                    val new = incoming.sleep[date]
                    when {
                        old == null -> new!!
                        // The night with more total sleep minutes wins, and a tie keeps the live
                        // copy.
                        new != null && new.sumOf { it.minutes } > old.sumOf { it.minutes } -> new
                        else -> old
                    }
                },
                lastSyncMs = maxOf(current.lastSyncMs, incoming.lastSyncMs),
            )
        }
        // Persists the merged result with the same full rewrite that apply uses.
        save()
    }

    /** Apply settings from a backup on top of the live ones (device pairing is kept). */
    fun restoreSettings(json: String) {
        // Each opt call falls back to the current value, so keys missing from the backup change
        // nothing. The address, bind code, firmware and project are never touched.
        val o = JSONObject(json)
        // Because this goes through updateSettings, a restore that changes any profile field also
        // sets profileSetHere.
        updateSettings {
            it.copy(
                autoEnabled = o.optBoolean("autoEnabled", it.autoEnabled),
                autoIntervalMin = o.optInt("autoIntervalMin", it.autoIntervalMin),
                profileMale = o.optBoolean("profileMale", it.profileMale),
                profileAge = o.optInt("profileAge", it.profileAge),
                profileHeightCm = o.optInt("profileHeightCm", it.profileHeightCm),
                profileWeightKg = o.optInt("profileWeightKg", it.profileWeightKg),
                stepGoal = o.optInt("stepGoal", it.stepGoal),
                typicalSteps = o.optInt("typicalSteps", -1).takeIf { v -> v > 0 } ?: it.typicalSteps,
                sleepStartMin = o.optInt("sleepStartMin", it.sleepStartMin),
                sleepEndMin = o.optInt("sleepEndMin", it.sleepEndMin),
            )
        }
    }

    /** Seeds today's counters and the sync time with demo values. */
    fun setDemoToday(steps: Long, distanceM: Long, kcal: Long, atMs: Long) {
        // Unlike the Today event in apply, there is no range check here, and lastSyncMs is
        // overwritten too.
        _data.update {
            it.copy(
                todaySteps = steps,
                todayDistanceM = distanceM,
                todayKcal = kcal,
                todayDate = LocalDate.now().toString(),
                todayAtMs = atMs,
                lastSyncMs = atMs,
            )
        }
        save()
    }

    /** Settings-only subset (no device address/code) for backups. */
    fun settingsBackupJson(): String {
        // These keys match those read by restoreSettings. A null typicalSteps is exported as -1,
        // which restoreSettings treats as "keep the current value".
        val s = _settings.value
        return JSONObject()
            .put("autoEnabled", s.autoEnabled)
            .put("autoIntervalMin", s.autoIntervalMin)
            .put("profileMale", s.profileMale)
            .put("profileAge", s.profileAge)
            .put("profileHeightCm", s.profileHeightCm)
            .put("profileWeightKg", s.profileWeightKg)
            .put("stepGoal", s.stepGoal)
            .put("typicalSteps", s.typicalSteps ?: -1)
            .put("sleepStartMin", s.sleepStartMin)
            .put("sleepEndMin", s.sleepEndMin)
            .toString()
    }

    /**
     * Merge an incoming reading list into the existing one, dedup by timestamp, sorted by time.
     * Capped at the newest 20000 readings, since every event re-saves the whole store.
     */
    private fun merge(old: List<Reading>, new: List<Reading>): List<Reading> =
        (old + new).associateBy { it.timeMs }.values.sortedBy { it.timeMs }.takeLast(20000)

    /**
     * Any failure, including an unreadable file or bad JSON, returns an empty HealthData instead
     * of throwing. The unreadable file is moved aside to health.bad.json, so the next save does
     * not overwrite the history it holds.
     */
    private fun load(): HealthData {
        return try {
            if (!file.exists()) return HealthData()
            parse(JSONObject(file.readText()))
        } catch (e: Exception) {
            file.renameTo(File(file.parentFile, "health.bad.json"))
            HealthData()
        }
    }

    private fun parse(o: JSONObject): HealthData {
        // Data saved without the sleepTz marker needs its sleep timestamps shifted.
        val legacyTz = o.optInt("sleepTz") != 1
        // optInt returns 0 when sleepTz is absent, so such files get the shift. toJson always
        // writes 1, so data that has been saved once is not shifted again on the next load.
        val legacyShiftMs = if (legacyTz) BandParser.sleepShiftMin() * 60_000L else 0L
        return HealthData(
            heartRate = readings(o.optJSONArray("hr")),
            stress = readings(o.optJSONArray("stress")),
            bloodPressure = readings(o.optJSONArray("bp")),
            spo2 = readings(o.optJSONArray("spo2")),
            todaySteps = o.optLong("todaySteps").takeIf { it in 0L..200_000L } ?: 0L,
            todayDistanceM = o.optLong("todayDistance"),
            todayKcal = o.optLong("todayKcal"),
            todayDate = o.optString("todayDate"),
            todayAtMs = o.optLong("todayAt"),
            hourlySteps = o.optJSONObject("hourly")?.let { h ->
                h.keys().asSequence().associateWith { k ->
                    h.getJSONArray(k).let { a -> List(a.length()) { a.getLong(it) } }
                }
            } ?: emptyMap(),
            sleep = o.optJSONObject("sleep")?.let { s ->
                s.keys().asSequence().associateWith { k ->
                    s.getJSONArray(k).let { a ->
                        List(a.length()) { i ->
                            val t = a.getJSONArray(i)
                            // The shift applies only to sleep part start times, not to the reading
                            // lists or hourly steps.
                            SleepPart(t.getLong(0) + legacyShiftMs, t.getInt(1), t.getInt(2))
                        }
                    }
                }
            } ?: emptyMap(),
            lastSyncMs = o.optLong("lastSync"),
        )
    }

    /**
     * Locking on this serializes file writes. The value written is whatever _data holds when the
     * lock is taken.
     */
    private fun save() {
        synchronized(this) {
            file.writeText(toJson(_data.value).toString())
        }
    }

    /**
     * Writes [timeMs, value, value2, auto], the positions that toReading reads back.
     */
    private fun Reading.toJson(): JSONArray =
        JSONArray().put(timeMs).put(value).put(value2).put(auto)

    private fun List<Reading>.toJson(): JSONArray {
        val array = JSONArray()
        for (reading in this) array.put(reading.toJson())
        return array
    }

    /**
     * Some keys differ from the field names, such as todayDistance, todayAt, lastSync and hourly.
     * parse must use these same strings.
     */
    private fun toJson(d: HealthData): JSONObject = JSONObject()
        .put("hr", d.heartRate.toJson())
        .put("stress", d.stress.toJson())
        .put("bp", d.bloodPressure.toJson())
        .put("spo2", d.spo2.toJson())
        .put("todaySteps", d.todaySteps)
        .put("todayDistance", d.todayDistanceM)
        .put("todayKcal", d.todayKcal)
        .put("todayDate", d.todayDate)
        .put("todayAt", d.todayAtMs)
        .put("lastSync", d.lastSyncMs)
        .put("hourly", JSONObject().apply {
            // Each date key maps to a plain array of hourly step counts.
            d.hourlySteps.forEach { (date, steps) -> put(date, JSONArray(steps)) }
        })
        .put("sleep", JSONObject().apply {
            d.sleep.forEach { (date, parts) ->
                put(date, JSONArray().apply {
                    // Each part is stored as [startMs, minutes, stage], the positions read back in
                    // parse.
                    parts.forEach { put(JSONArray().put(it.startMs).put(it.minutes).put(it.stage)) }
                })
            }
        })
        .put("sleepTz", 1) // marks sleep timestamps as current; parse skips the legacy shift
}
