/*
 * Fills the app's health, workout and cardio stores with two weeks of generated history, then
 * starts a workout that is partly done. load builds JSON of timestamped readings, hourly steps and
 * sleep segments for each day and hands it to app.store. It then builds Workout objects for the
 * gym days and restores them as a serialized WorkoutDb, restores cardio sessions as a JSON array,
 * and finally passes a half-finished Workout to startDemo. Every random value comes from one
 * seeded Random in a fixed order, so adding, removing or reordering any draw changes all values
 * generated after it.
 */
package com.vallezo.app.data

import com.vallezo.app.data.workout.ExerciseLibrary
import com.vallezo.app.data.workout.HrKind
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutDb
import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

/**
 * Synthetic data for demo mode. [load] seeds the live health, workout and
 * cardio stores with generated history and switches [enabled] on; the flag
 * is persisted in the "demo" preferences and read back by [init].
 */
object DemoData {
    /**
     * Milliseconds in one minute, used to turn minute offsets into epoch-millis timestamps.
     */
    private const val MIN = 60_000L

    /**
     * Marked volatile so that a write from init or load is seen by threads that read the flag;
     * only those two methods can set it.
     */
    @Volatile var enabled: Boolean = false
        private set

    /**
     * Reads the persisted flag and falls back to false when it has never been stored.
     */
    fun init(context: android.content.Context) {
        enabled = context.getSharedPreferences("demo", android.content.Context.MODE_PRIVATE)
            .getBoolean("on", false)
    }

    /**
     * Taken once, when the object is first used; all day boundaries below use this zone.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    fun load(app: com.vallezo.app.OnyxApp) {
        app.getSharedPreferences("demo", android.content.Context.MODE_PRIVATE)
            .edit().putBoolean("on", true).apply()
        enabled = true

        // Fixed seed so the demo looks the same on every load
        val r = Random(42)

        // Example: a load at 09:00 gives endMs of 18:00 today, so readings up to 18:00 are
        // generated even though that is in the future.
        val today = LocalDate.now()
        // Generated data runs up to now, or up to 18:00 today if that is later
        val endMs = maxOf(System.currentTimeMillis(), today.atStartOfDay(zone).toInstant().toEpochMilli() + 18 * 3600_000L)

        // Readings later than endMs are dropped
        fun addReading(arr: JSONArray, tMs: Long, bpm: Int, flag: Int = 0) {
            if (tMs > endMs) return
            // Each reading is a four-element array of time, value, flag and true; for blood
            // pressure the flag slot holds the diastolic value.
            arr.put(JSONArray().put(tMs).put(bpm).put(flag).put(true))
        }

        val hrArr = JSONArray(); val stressArr = JSONArray(); val bpArr = JSONArray(); val spo2Arr = JSONArray()
        val hourlyObj = JSONObject(); val sleepObj = JSONObject()

        // Values are days before today, where 0 is today; a day in neither collection gets no
        // elevated heart-rate window.
        val gymDays = setOf(1, 2, 4, 6, 8, 9, 11, 13)
        val cardioDays = mapOf(3 to "Running", 7 to "Padel", 12 to "Running")

        // ---- 14 days of readings, hourly steps and sleep ----
        for (d in 13 downTo 0) {
            val date = today.minusDays(d.toLong())
            val dStart = date.atStartOfDay(zone).toInstant().toEpochMilli()
            // Minute of day where an hour of elevated HR starts: gym at 18:30, cardio at 07:00
            val activeMin = if (d in gymDays) 1110 else if (d in cardioDays) 420 else -1

            for (mi in 0 until 24 * 60 step 15) {
                val awake = mi in 7 * 60..23 * 60 + 20 // 07:00 to 23:20
                // The awake base is 68–81 plus a sine term that is +6 at 06:00 and −6 at 18:00;
                // asleep values are 54–59.
                val base = if (awake) 68 + r.nextInt(14) + (sin(mi / 1440.0 * 2 * PI) * 6).roundToInt() else 54 + r.nextInt(6)
                // The range is inclusive, so for 1110 the samples at 1110, 1125, 1140, 1155 and
                // 1170 all fall in 118–155.
                val hr = if (activeMin >= 0 && mi in activeMin..activeMin + 60) 118 + r.nextInt(38) else base
                val ts = dStart + mi * MIN
                addReading(hrArr, ts, hr)
                // Stress is sampled every 30 awake minutes at 22–51, with 12 added between 10:00
                // and 13:00.
                if (awake && mi % 30 == 0) addReading(stressArr, ts, 22 + r.nextInt(30) + (if (mi in 600..780) 12 else 0))
                // Systolic 112–123 goes in the value slot and diastolic 72–79 in the flag slot.
                if (awake && mi % 120 == 0) addReading(bpArr, ts, 112 + r.nextInt(12), 72 + r.nextInt(8))
                // SpO2 of 96–99 is sampled hourly, day and night.
                if (mi % 60 == 0) addReading(spo2Arr, ts, 96 + r.nextInt(4))
            }

            val hourArr = JSONArray()
            // Today gets only hours 0–17, which matches the 18:00 cutoff.
            for (h in 0 until (if (date == today) 18 else 24)) {
                val base = when (h) { in 0..6 -> 0; 7, 8, 9 -> 700; in 10..16 -> 450; in 17..20 -> 600; else -> 150 }
                // Night hours have base 0 and give exactly 0 steps; other hours give base to
                // 2·base−1.
                var steps = if (base == 0) 0 else base + r.nextInt(base)
                // Running mornings get 4200 extra steps in the 07:00 hour, when the cardio session
                // runs.
                if (cardioDays[d] == "Running" && h == 7) steps += 4200
                hourArr.put(steps)
            }
            hourlyObj.put(date.toString(), hourArr)

            // Sleep starting around 23:20 the evening before, cycling through a fixed stage pattern
            var t = dStart - 40 * MIN + r.nextInt(30) * MIN
            // Pairs of stage code and nominal minutes; one pass through the cycle is about 95
            // minutes.
            val stages = listOf(1 to 25, 2 to 30, 1 to 15, 3 to 22, 0 to 3)
            val sleepArr = JSONArray()
            val total = 400 + r.nextInt(70)
            var slept = 0
            var idx = 0
            // The loop stops once the total of 400–469 minutes is reached, so the last segment can
            // run past it.
            while (slept < total) {
                val (stage, mins) = stages[idx % stages.size]
                // Length is the nominal time plus 0–7 minutes, with 12 removed from stage-2
                // segments after index 8 and a floor of 5. Example: stage 2 at idx 11 lasts 18–25
                // minutes.
                val len = (r.nextInt(8) + mins - (if (stage == 2 && idx > 8) 12 else 0)).coerceAtLeast(5)
                sleepArr.put(JSONArray().put(t).put(len).put(stage))
                t += len * MIN
                slept += len
                idx++
            }
            // A night whose last segment ends after endMs is left out entirely rather than cut
            // short.
            if (t <= endMs) sleepObj.put(date.toString(), sleepArr)
        }

        // Today's totals appear both in this state and in the setDemoToday call that follows.
        val state = JSONObject()
            .put("hr", hrArr).put("stress", stressArr).put("bp", bpArr).put("spo2", spo2Arr)
            .put("todaySteps", 6420L).put("todayDistance", 4850).put("todayKcal", 1480)
            .put("todayDate", today.toString()).put("todayAt", endMs).put("lastSync", endMs)
            .put("hourly", hourlyObj).put("sleep", sleepObj).put("sleepTz", 1)
        app.store.restoreFrom(state.toString())
        app.store.setDemoToday(6420L, 4850L, 1480L, endMs)
        // The step goal becomes typicalSteps, or 8000 when that is null.
        app.store.updateSettings { it.copy(stepGoal = it.typicalSteps ?: 8000) }

        // Workouts on the gym days, oldest first, rotating through the starter templates
        val starters = ExerciseLibrary.starters
        // Names found through this map are the keys of weightsKg.
        val builtInById = ExerciseLibrary.builtIn.associateBy { it.id }
        val weightsKg = mapOf(
            "Squat (Barbell)" to 80.0, "Bench Press (Barbell)" to 70.0, "Seated Row (Cable)" to 55.0, "Lateral Raise (Dumbbell)" to 10.0,
            "Romanian Deadlift (Barbell)" to 90.0, "Shoulder Press (Dumbbell)" to 22.5, "Lat Pulldown (Cable)" to 60.0, "Leg Press" to 160.0,
            "Bicep Curl (Dumbbell)" to 14.0, "Triceps Pushdown (Cable)" to 30.0, "Incline Bench Press (Dumbbell)" to 26.0, "Shoulder Press (Machine)" to 45.0,
        )
        var idCounter = 9_000_000_000_000 // Ids start far above current epoch-millis values
        val workouts = mutableListOf<Workout>()

        // Sorting in descending order puts the oldest day first, so it gets template index 0.
        for ((i, daysAgo) in gymDays.sortedDescending().withIndex()) {
            val template = starters[i % starters.size]
            val day = today.minusDays(daysAgo.toLong()).atStartOfDay(zone).toInstant().toEpochMilli()
            // The workout starts at 18:30, the pre-workout mark is at 18:32 and the set clock
            // starts at 18:34.
            val workoutStart = day + (18 * 3600 + 30 * 60) * 1000L
            var t = day + (18 * 3600 + 34 * 60) * 1000L

            // Load progression: weights grow by 1.2% per day towards today, rounded to 2.5 kg steps
            val progress = 1.0 + (13 - daysAgo) * 0.012
            val marks = mutableListOf(HrMark(day + (18 * 3600 + 32 * 60) * 1000L, 60 + r.nextInt(6), "Start", HrKind.PRE_WORKOUT))
            // The duration cycles through 52, 58 and 64 minutes as i % 3 goes 0, 1, 2.
            val workoutEnd = workoutStart + (i % 3 * 6 + 52) * MIN
            // Workout, exercise and set ids all come from one counter, so they never repeat within
            // a load.
            val workoutId = idCounter++

            val exercises = template.exercises.map { te ->
                val name = builtInById[te.exerciseId]?.name ?: ""
                val exerciseId = idCounter++
                val sets = te.sets.map { ts ->
                    t += 3 * MIN
                    // Exercises missing from weightsKg get null here, which becomes an empty kg
                    // string.
                    val baseKg = weightsKg[name]?.let { (it * progress / 2.5).roundToInt() * 2.5 }
                    WSet(
                        id = idCounter++,
                        kg = baseKg?.let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString() } ?: "",
                        reps = ts.reps.ifEmpty { "" },
                        time = if (name == "Plank") "1:00" else "",
                        done = true,
                        doneAtMs = t,
                    )
                }
                val we = te.copy(id = exerciseId, sets = sets)
                // The post-exercise heart-rate mark is placed one minute after that exercise's
                // last set.
                marks.add(HrMark(t + MIN, 88 + r.nextInt(12), name, HrKind.AFTER_EXERCISE, we.id))
                we
            }
            val workout = Workout(workoutId, template.name, template.id, workoutStart, workoutEnd, exercises, marks)
            // Placed two minutes after the workout end, or after the start when endMs is null.
            marks.add(HrMark((workout.endMs ?: workoutStart) + 2 * MIN, 98 + r.nextInt(10), "Recovery", HrKind.RECOVERY))

            workouts.add(workout)
        }

        // Remove stored workouts with the same ids before restoring the demo ones
        workouts.forEach { app.workouts.deleteWorkout(it.id) }
        // With encodeDefaults off, fields left at their default values are not written to the
        // JSON.
        app.workouts.restoreFrom(
            Json { encodeDefaults = false }.encodeToString(WorkoutDb.serializer(), WorkoutDb(history = workouts))
        )

        // Cardio sessions at 07:00 on the cardio days
        val cardioArr = JSONArray()
        for ((daysAgo, type) in cardioDays) {
            val day = today.minusDays(daysAgo.toLong()).atStartOfDay(zone).toInstant().toEpochMilli()
            val t0 = day + 7 * 3600_000L // 07:00
            // Padel lasts 70 minutes and running 38; the cardio days are all at least 3 days back,
            // so no sample lands in the future.
            val minutes = if (type == "Padel") 70 else 38
            val hr = JSONArray()
            // A heart-rate sample every 2 minutes, 125–159, in the same four-element shape as the
            // readings.
            for (m in 0 until minutes step 2) hr.put(JSONArray().put(t0 + m * MIN).put(125 + r.nextInt(35)).put(0).put(true))
            cardioArr.put(JSONObject()
                .put("id", idCounter++).put("activity", type).put("started", t0)
                .put("duration", minutes * MIN).put("hr", hr).put("bp", JSONArray())
                .put("intensity", 68 + r.nextInt(14))
                .put("avgHr", 142).put("maxHr", 168)
                .put("cal", if (type == "Padel") 640 else 420).put("dist", if (type == "Running") 6200 else -1)
                .put("steps", if (type == "Running") 6900 else 5400)
                .put("akcal", if (type == "Padel") 520 else 380)
                .put("end", t0 + minutes * MIN)
                .put("s0", -1).put("k0", -1).put("wait", false)
                .put("sint", 70 + r.nextInt(15)))
        }
        app.cardio.restoreFrom(cardioArr.toString())

        // Workout in progress: first two exercises finished, two sets of the third done
        run {
            // This uses the real clock, not endMs, so the session always began 26 minutes before
            // the load.
            val nowD = System.currentTimeMillis()
            // first() throws if no starter template has this id.
            val template = starters.first { it.id == "starter-push" }
            val start = nowD - 26 * MIN
            var t = nowD - 23 * MIN
            val marks = mutableListOf(HrMark(nowD - 25 * MIN, 63, "Start", HrKind.PRE_WORKOUT))
            val exercises = template.exercises.mapIndexed { ei, te ->
                val name = builtInById[te.exerciseId]?.name ?: ""
                // Exercises missing from weightsKg fall back to 20 kg.
                val baseKg = weightsKg[name] ?: 20.0
                // Exercises 0 and 1 have all their sets done, exercise 2 has two, and the rest
                // have none.
                val done = when (ei) { 0, 1 -> te.sets.size; 2 -> 2; else -> 0 }
                val exerciseId = idCounter++
                val sets = te.sets.mapIndexed { si, ts ->
                    val isDone = si < done
                    // The clock moves forward only for completed sets, so the timestamps stop at
                    // the most recent set.
                    if (isDone) t += 3 * MIN
                    WSet(
                        id = idCounter++,
                        // Pre-fill from the last completed set of this exercise, else from the base weight
                        kg = (app.workouts.previous(te.exerciseId)?.sets?.firstOrNull { it.done }?.kgVal
                            ?: ((baseKg * 1.1 / 2.5).roundToInt() * 2.5)).let { k -> if (k % 1.0 == 0.0) k.toInt().toString() else k.toString() },
                        reps = ts.reps,
                        done = isDone,
                        doneAtMs = if (isDone) t else null,
                        hrBpm = if (isDone) 96 + r.nextInt(12) else null,
                    )
                }
                val we = te.copy(id = exerciseId, sets = sets)
                // Only fully finished exercises get a mark, so the half-done third exercise has
                // none.
                if (done == te.sets.size) marks.add(HrMark(t + MIN, if (ei == 0) 104 else 99, name, HrKind.AFTER_EXERCISE, we.id))
                we
            }
            // The id is the counter's current value, which no set has used yet; a null end marks
            // the workout as still running.
            app.workouts.startDemo(Workout(idCounter, template.name, template.id, start, null, exercises, marks))
        }
    }
}
