/*
 * Keeps the workout data in memory as StateFlows backed by two JSON files in the app's files
 * directory. The saved database goes to one file and the live session to another, and both are
 * read once at construction. Every database change goes through updateDb and every live-session
 * change goes through setActive, so the flow is published first and the file write is then queued
 * on a single-thread IO dispatcher. History reads derive PRs, volume and day totals from the
 * database snapshot. A rest timer coroutine clears the timer when it expires and fires a vibration
 * and a notification.
 */
package com.vallezo.app.data.workout

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Offline store of workouts: the saved database (history, templates, custom exercises, notes), the live session
 * and the rest timer. The live session is written to its own file after every change.
 */
class WorkoutStore(private val context: Context) {

    /**
     * Read on every call, so a change of device time zone affects later day and hour lookups.
     */
    private val zone: ZoneId get() = ZoneId.systemDefault()
    /**
     * Converts epoch milliseconds to a calendar date in the device zone, for grouping workouts by
     * day.
     */
    private fun dayOf(epochMs: Long): LocalDate = Instant.ofEpochMilli(epochMs).atZone(zone).toLocalDate()

    /** A default name by time of day. */
    private fun defaultName(epochMs: Long): String {
        // Hour of day in the device zone, from 0 to 23.
        val h = Instant.ofEpochMilli(epochMs).atZone(zone).hour
        // For example, 13:00 gives "Afternoon Workout", while both 23:00 and 03:00 fall through to
        // "Night Workout".
        return when (h) {
            in 5..11 -> "Morning Workout"
            in 12..16 -> "Afternoon Workout"
            in 17..21 -> "Evening Workout"
            else -> "Night Workout"
        }
    }

    /**
     * Unknown keys are ignored so that files with extra fields still load, and default values are
     * left out of the written JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }
    /**
     * The database file. It must be declared above _db because property initializers run top to
     * bottom and loadDb reads it.
     */
    private val dbFile = File(context.filesDir, "workouts.json")
    private val activeFile = File(context.filesDir, "active-workout.json") // live-session crash backup

    /**
     * SupervisorJob keeps one failed child, such as a file write that throws, from cancelling the
     * other coroutines in the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * One thread means file writes never overlap and run in the order they were launched.
     */
    private val io = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Seeded at the start time in milliseconds × 1000 and then incremented. Ids from a later
     * launch start above those from an earlier one as long as the earlier launch issued fewer than
     * 1000 ids per elapsed millisecond.
     */
    private val ids = AtomicLong(System.currentTimeMillis() * 1000)

    /** Lifecycle hooks for the workout (started, set/exercise completed, finished). */
    var events: WorkoutEvents? = null

    /** Ends the rest timer and alerts if it is already due. */
    fun finishRestIfDue() {
        // With no timer running there is nothing to finish.
        val r = _rest.value ?: return
        if (System.currentTimeMillis() < r.endMs) return   // not due yet
        // Stops the scheduled job so it doesn't wait out the rest of the delay.
        restJob?.cancel()
        // The compare-and-set lets only one caller clear this exact timer, so the alert fires once
        // even if the scheduled job is finishing at the same moment.
        if (_rest.compareAndSet(r, null)) restDoneAlert()
    }

    /** The saved workout database. */
    private val _db = MutableStateFlow(loadDb())
    val db: StateFlow<WorkoutDb> = _db.asStateFlow()
    /**
     * Restores a live session left on disk, so a workout survives a process death. This relies on
     * json and activeFile being initialized above.
     */
    private val _active = MutableStateFlow(loadActive())
    val active: StateFlow<Workout?> = _active.asStateFlow()
    /**
     * The rest timer is never persisted and always starts empty after construction.
     */
    private val _rest = MutableStateFlow<RestTimer?>(null)
    val rest: StateFlow<RestTimer?> = _rest.asStateFlow()
    /**
     * The single pending expiry coroutine. It is replaced whenever the timer is rescheduled.
     */
    private var restJob: Job? = null

    /**
     * Built-in exercises indexed by id, so exercise() can find them in constant time before it
     * searches the custom list.
     */
    private val builtInById: Map<String, Exercise> = ExerciseLibrary.builtIn.associateBy { it.id }

    /** State mutations read-then-write [_active]; serialise them so we never drop a concurrently-edited set (BPM tags). */
    private val activeLock = Any()

    /** Provides the (restHr, peakHr) to snapshot when a workout finishes; defaults to no data (nulls). */
    var hrBaseline: () -> Pair<Int?, Int?> = { null to null }

    /**
     * Volatile so that a cache built on one thread is seen by others. If two threads race, both
     * simply rebuild the same map.
     */
    @Volatile
    private var prevCache: Pair<List<Workout>, Map<String, WExercise>>? = null

    /** Latest exercise with at least one done set, per exercise id; cached until the history list changes. */
    private fun previousIndex(): Map<String, WExercise> {
        val h = _db.value.history
        // The cache is checked by reference. A database copy that leaves history untouched shares
        // the same list and keeps the cache, while any history edit makes a new list and forces a
        // rebuild.
        prevCache?.let { (hist, map) -> if (hist === h) return map }
        val map = HashMap<String, WExercise>()
        // Newest workouts are visited first, so putIfAbsent keeps the most recent qualifying entry
        // for each exercise.
        for (w in h.sortedByDescending { it.startMs }) {
            // An exercise with no done sets is skipped by continue, which lets an older workout
            // supply that exercise id instead.
            for (we in w.exercises) map.putIfAbsent(we.exerciseId, we.takeIf { it.sets.any { s -> s.done } } ?: continue)
        }
        prevCache = h to map
        return map
    }

    // ── loading ─────────────────────────────────────────────────────────────────────────────────────────────────────

    private fun loadDb(): WorkoutDb =
        runCatching {
            // A missing file gives an empty database. A read or parse failure, caught by
            // runCatching, also gives an empty database instead of throwing, and moves the
            // unreadable file aside so the next update does not overwrite it.
            if (dbFile.exists()) json.decodeFromString(WorkoutDb.serializer(), dbFile.readText()) else WorkoutDb()
        }.getOrElse { dbFile.renameTo(File(context.filesDir, "workouts.bad.json")); WorkoutDb() }

    private fun loadActive(): Workout? =
        runCatching {
            // Yields null when no session file exists or when it can't be decoded.
            if (activeFile.exists()) json.decodeFromString(Workout.serializer(), activeFile.readText()) else null
        }.getOrNull()

    // ── offline-first persistence ───────────────────────────────────────────────────────────────────────────────────

    /** The whole database as JSON, without pending HR entries. */
    fun backupJson(): String = json.encodeToString(WorkoutDb.serializer(), _db.value.copy(pendingHr = emptyList()))

    /** Publishes the live session, then writes it (or deletes the file) on the IO dispatcher as a crash backup. */
    private fun setActive(workout: Workout?) {
        // The flow is set synchronously, so readers see the new session before the backup write
        // finishes.
        _active.value = workout
        scope.launch(io) {
            // A null session deletes the backup file, so an ended or cancelled workout isn't
            // restored on the next launch.
            if (workout == null) activeFile.delete() else activeFile.writeText(json.encodeToString(Workout.serializer(), workout))
        }
    }

    /** Applies [transform] atomically, then writes the resulting snapshot on the IO dispatcher. */
    private fun updateDb(transform: (WorkoutDb) -> WorkoutDb) {
        // update retries transform under contention, so transforms may run more than once and
        // should only compute the new value. The lock keeps the update, the snapshot and the
        // queued write together, so writes are queued in the order of the updates.
        synchronized(dbFile) {
            _db.update(transform)
            // Read after the update, so the snapshot written to disk is the latest value at this
            // point.
            val snap = _db.value
            // Writes are queued on the single-thread io dispatcher, so the file ends up holding the
            // snapshot from the last launched write.
            scope.launch(io) { dbFile.writeText(json.encodeToString(WorkoutDb.serializer(), snap)) }
        }
    }

    // ── catalogue ───────────────────────────────────────────────────────────────────────────────────────────────────

    /** All exercises, sorted A→Z, built-in + custom. */
    fun exercises(): List<Exercise> = (ExerciseLibrary.builtIn + _db.value.customExercises).sortedBy { it.name.lowercase() }

    /**
     * An unknown id, such as a deleted custom exercise, yields a placeholder named by its id so
     * that history still renders.
     */
    fun exercise(id: String): Exercise = builtInById[id]
        ?: _db.value.customExercises.firstOrNull { it.id == id }
        ?: Exercise(id, id, BodyPart.OTHER, Category.MACHINE, custom = true)

    /** Creates and persists a custom exercise. Returns it. */
    fun createExercise(name: String, part: BodyPart, cat: Category): Exercise {
        // The name is trimmed, and a newId value after "custom-" keeps the id distinct from
        // built-in ids.
        val ex = Exercise("custom-${newId()}", name.trim(), part, cat, custom = true)
        updateDb { it.copy(customExercises = it.customExercises + ex) }
        return ex
    }

    fun starters(): List<Template> = ExerciseLibrary.starters

    fun templates(): List<Template> = _db.value.templates

    // ── plan share/import ────────────────────────────────────────────────────────────────────────────────────────────

    /** A self-contained snapshot of [templateIds] and the custom exercises they use, with sets reset. */
    fun planPayload(templateIds: Set<String>): String {
        // Only the requested templates are taken. Ids that don't match any template are ignored.
        val chosen = _db.value.templates.filter { it.id in templateIds }
        val exIds = chosen.flatMap { it.exercises.map { e -> e.exerciseId } }.toSet()
        // Built-in exercises are referred to by id alone. Only custom exercises that the chosen
        // templates use travel with the payload.
        val customs = _db.value.customExercises.filter { it.id in exIds }
        // Done flags, completion times, heart rate and last-used time are cleared, so the receiver
        // gets a fresh plan.
        val cleaned = chosen.map { t ->
            t.copy(exercises = t.exercises.map { we ->
                we.copy(sets = we.sets.map { it.copy(done = false, doneAtMs = null, hrBpm = null) })
            }, lastUsedMs = null)
        }
        return json.encodeToString(PlanPayload.serializer(), PlanPayload(cleaned, customs))
    }

    /**
     * Throws on malformed JSON, and the caller handles that.
     */
    fun decodePlan(payload: String): PlanPayload = json.decodeFromString(PlanPayload.serializer(), payload)

    /**
     * Adds a plan with fresh ids; its exercises are matched to existing custom ones by name and category or added,
     * and templates whose name is already taken get the sender's first name appended. Returns how many templates were added.
     */
    fun importPlan(plan: PlanPayload, from: String): Int {
        // Assigned inside the transform, so it reflects the attempt that update finally commits.
        var added = 0
        updateDb { db ->
            var customEx = db.customExercises
            val exMap = HashMap<String, String>()
            for (e in plan.exercises) {
                // A sent custom exercise reuses a local custom one with the same name, ignoring
                // case, and the same category, so repeated imports don't create duplicates.
                var match = customEx.firstOrNull { it.name.equals(e.name, ignoreCase = true) && it.category == e.category }
                if (match == null) {
                    match = Exercise("custom-${newId()}", e.name, e.bodyPart, e.category, custom = true)
                    customEx = customEx + match
                }
                // Maps the sender's exercise id to the local one. Built-in ids never enter this
                // map and pass through unchanged below.
                exMap[e.id] = match.id
            }
            val taken = db.templates.map { it.name.lowercase() }.toMutableSet()
            val tpls = plan.templates.map { t ->
                var name = t.name
                // For example, if "Push" already exists and from is "A B", the import is named
                // "Push (A)". With a blank sender the name is kept as it is.
                if (t.name.lowercase() in taken && from.isNotBlank()) name = "${t.name} (${from.split(" ").first()})"
                // Imported names are added to the set too, so a later template in the same plan is
                // checked against them.
                taken += name.lowercase()
                // Fresh template, exercise and set ids keep the imported templates from clashing
                // with local ones, and starter is cleared so they count as the user's own.
                t.copy(id = "t-${newId()}", name = name, exercises = t.exercises.map { we ->
                    we.copy(id = newId(), exerciseId = exMap[we.exerciseId] ?: we.exerciseId, sets = we.sets.map { it.copy(id = newId()) })
                }, starter = false, lastUsedMs = null)
            }
            added = tpls.size
            db.copy(customExercises = customEx, templates = db.templates + tpls)
        }
        return added
    }

    /** Merges a backup into the current data: keeps everything local and adds backup items whose ids aren't present. */
    fun restoreFrom(payload: String) {
        // Decoding happens before any change, so a malformed backup throws and leaves the data
        // untouched.
        val imported = json.decodeFromString(WorkoutDb.serializer(), payload)
        updateDb { current ->
            fun <T, K> union(local: List<T>, imp: List<T>, key: (T) -> K): List<T> {
                // Where ids match, the local item wins and the backup copy is dropped.
                val have = local.map(key).toHashSet()
                return local + imp.filter { key(it) !in have }
            }
            // Only these four fields are merged. Rest preferences, the auto-HR flag and pending HR
            // entries keep their local values.
            current.copy(
                customExercises = union(current.customExercises, imported.customExercises) { it.id },
                templates = union(current.templates, imported.templates) { it.id },
                history = union(current.history, imported.history) { it.id }.sortedBy { it.startMs },
                exerciseNotes = imported.exerciseNotes + current.exerciseNotes,
            )
        }
    }

    // ── templates & history edits ───────────────────────────────────────────────────────────────────────────────────

    /** Saves [t] as the user's own template, replacing one with the same id. */
    fun saveTemplate(t: Template) = updateDb { db ->
        val saved = t.copy(starter = false)
        // An existing id is replaced in place, which keeps the template order. A new id is
        // appended at the end.
        if (db.templates.any { it.id == t.id }) db.copy(templates = db.templates.map { if (it.id == t.id) saved else it })
        else db.copy(templates = db.templates + saved)
    }

    /** Saves a copy of [t] with fresh ids under [name]. */
    fun copyTemplate(t: Template, name: String = t.name) {
        val id = "t-${newId()}"
        // Fresh exercise and set ids keep the copy independent of the original, while the set
        // values themselves are kept.
        val exercises = t.exercises.map { we -> we.copy(id = newId(), sets = we.sets.map { it.copy(id = newId()) }) }
        // endMs is cleared so the copy starts as never used.
        saveTemplate(t.copy(id = id, name = name, exercises = exercises, lastUsedMs = null))
    }

    fun deleteTemplate(id: String) = updateDb { db -> db.copy(templates = db.templates.filter { it.id != id }) }

    fun deleteWorkout(id: Long) = updateDb { db -> db.copy(history = db.history.filter { it.id != id }) }

    /**
     * Only replaces an existing history entry. An id that isn't found changes nothing.
     */
    fun saveWorkout(w: Workout) = updateDb { db -> db.copy(history = db.history.map { if (it.id == w.id) w else it }) }

    fun renameWorkout(id: Long, name: String) {
        // Names that are blank after trimming are ignored. Only finished workouts in history are
        // renamed.
        val trimmed = name.trim()
        if (trimmed.isBlank()) return
        updateDb { db -> db.copy(history = db.history.map { if (it.id == id) it.copy(name = trimmed) else it }) }
    }

    fun setAutoHr(enabled: Boolean) = updateDb { it.copy(autoHr = enabled) }

    /**
     * Pending entries are kept in the database file but left out of backupJson.
     */
    fun addPendingHr(p: PendingHr) = updateDb { it.copy(pendingHr = it.pendingHr + p) }

    fun removePendingHr(id: Long) = updateDb { db -> db.copy(pendingHr = db.pendingHr.filter { it.id != id }) }

    /** Records an HR mark on the workout: on the marked set, else on the exercise's last done set. */
    fun addHrMark(workoutId: Long, mark: HrMark) {
        // Sets bpm on at most one set. A mark without wexId only adds to the workout's hr list.
        fun withMark(w: Workout): Workout {
            val exercises = if (mark.wexId == null) w.exercises else w.exercises.map { we ->
                when {
                    we.id != mark.wexId -> we
                    // When setId names a set in this exercise, that set receives the bpm.
                    mark.setId != null && we.sets.any { it.id == mark.setId } ->
                        we.copy(sets = we.sets.map { if (it.id == mark.setId) it.copy(hrBpm = mark.bpm) else it })
                    else -> {
                        // Otherwise the bpm goes on the last done set. If no set is done yet, no
                        // set is tagged, but the mark is still recorded in hr.
                        val lastDone = we.sets.lastOrNull { it.done }
                        we.copy(sets = we.sets.map { if (lastDone != null && it.id == lastDone.id) it.copy(hrBpm = mark.bpm) else it })
                    }
                }
            }
            return w.copy(exercises = exercises, hr = w.hr + mark)
        }

        // The check and write happen under the same lock as updateActive, so a tag can't be lost
        // to a concurrent set edit.
        val onActive = synchronized(activeLock) {
            val a = _active.value
            if (a != null && a.id == workoutId) {
                setActive(withMark(a))
                true
            } else {
                false
            }
        }
        // When the workout isn't the live one, the mark is applied to the matching workout in
        // history.
        if (!onActive) {
            updateDb { db -> db.copy(history = db.history.map { if (it.id == workoutId) withMark(it) else it }) }
        }
    }

    // ── history reads ───────────────────────────────────────────────────────────────────────────────────────────────

    /** PR count of the workouts on [date]. */
    fun prCount(date: LocalDate = LocalDate.now()): Int =
        workoutsOn(date).sumOf { prsFor(it).sumOf { h -> h.kinds.size } }

    /** Total strength training minutes for a given day. */
    fun strengthMinutes(date: LocalDate = LocalDate.now()): Int =
        (workoutsOn(date).sumOf { it.durationMs } / 60_000L).toInt()

    /**
     * Finished workouts are dated by their end time and live ones by their start time, so a
     * workout that crosses midnight counts on the day it ended.
     */
    fun workoutsOn(date: LocalDate): List<Workout> = _db.value.history.filter { dayOf(it.endMs ?: it.startMs) == date }
    /**
     * The live session takes priority over history for the same id.
     */
    fun workoutById(id: Long): Workout? = _active.value?.takeIf { it.id == id } ?: _db.value.history.firstOrNull { it.id == id }
    fun lastWorkout(): Workout? = _db.value.history.maxByOrNull { it.startMs }

    /** The HR swing of the last workout on [date] that has one. */
    fun hrSwingToday(date: LocalDate = LocalDate.now()): Int? {
        // Keeps the last workout in history order whose swing isn't null.
        return workoutsOn(date).mapNotNull { it.hrSwing }.lastOrNull()
    }

    /** Label of the best done set: heaviest estimated 1RM for volume exercises, else the latest set's summary. */
    fun bestLabel(exerciseId: String): String? {
        // An unknown id falls back to the placeholder from exercise(), whose category decides the
        // branch.
        val category = exercise(exerciseId).category
        val sets = _db.value.history
            .flatMap { w -> w.exercises.filter { it.exerciseId == exerciseId }.flatMap { it.sets } }
            .filter { it.done }
        // Returns null when no set of this exercise has ever been done.
        if (sets.isEmpty()) return null
        if (category.countsVolume) {
            // Sets with no 1RM estimate count as 0.0, so they lose to any set that has one.
            val best = sets.maxByOrNull { it.oneRm(category) ?: 0.0 } ?: return null
            return "${fmtKg(best.kgVal ?: 0.0)} kg (\u00d7${best.repsVal ?: 0})"
        }
        // Non-volume exercises use the last done set, in history order and then set order.
        return sets.last().summary(category)
    }

    /** Best estimated 1RM for [exerciseId] in workouts started before [w]. */
    fun priorBestOneRm(w: Workout, exerciseId: String): Double {
        val category = exercise(exerciseId).category
        // Strictly earlier start times only. The workout itself and any workout started at the
        // same millisecond are excluded.
        val prior = _db.value.history.filter { it.id != w.id && it.startMs < w.startMs }
        val sets = prior.flatMap { p -> p.exercises.filter { it.exerciseId == exerciseId }.flatMap { it.sets } }
        return bestsOf(sets, category).oneRm
    }

    /** Exercise ids in [w] whose category counts volume. */
    fun prEligible(w: Workout): Set<String> =
        w.exercises.map { it.exerciseId }.filter { exercise(it).category.countsVolume }.toSet()

    /** PRs set in [w] against all workouts started before it, per set. */
    fun prsFor(w: Workout): List<PrHit> {
        // Same rule as priorBestOneRm, so a workout is never compared against itself or later
        // sessions.
        val prior = _db.value.history.filter { it.id != w.id && it.startMs < w.startMs }
        val hits = ArrayList<PrHit>()
        // Grouping by exercise id merges repeated entries of the same exercise within one workout.
        for ((exerciseId, wes) in w.exercises.groupBy { it.exerciseId }) {
            val category = exercise(exerciseId).category
            if (!category.countsVolume) continue
            val bests = bestsOf(
                prior.flatMap { p -> p.exercises.filter { it.exerciseId == exerciseId }.flatMap { it.sets } },
                category,
            )
            // Prior bests come from all prior sets, but only this workout's done working sets can
            // set a PR.
            val sets = wes.flatMap { it.sets }.filter { it.done && it.type != SetType.WARMUP }
            if (sets.isEmpty()) continue
            // Kinds are keyed by set id in the order they were first marked, so each set yields
            // one PrHit.
            val kinds = LinkedHashMap<Long, MutableList<PrKind>>()

            // Marks the top set for [kind] when it beats the prior best.
            fun mark(kind: PrKind, value: (WSet) -> Double, best: Double) {
                // Only one top set per kind can be marked. On a tie, maxByOrNull picks the first.
                val top = sets.maxByOrNull(value) ?: return
                // The value must strictly beat the prior best and be positive. For example, with a
                // prior best weight of 100, a 100 kg set is no PR but 102.5 kg is.
                if (value(top) > best && value(top) > 0.0) kinds.getOrPut(top.id) { ArrayList() }.add(kind)
            }
            mark(PrKind.ONE_RM, { it.oneRm(category) ?: 0.0 }, bests.oneRm)
            // Weight counts only for sets with at least one rep, so a zero-rep attempt can't set a
            // weight PR.
            mark(PrKind.WEIGHT, { if ((it.repsVal ?: 0) > 0) it.kgVal ?: 0.0 else 0.0 }, bests.weight)
            mark(PrKind.VOLUME, { it.volume(category) }, bests.volume)
            for ((setId, k) in kinds) hits.add(PrHit(setId, k))
        }
        return hits
    }

    /** Volume of the done, non-warm-up sets of [w]. */
    fun volume(w: Workout): Double = w.exercises.sumOf { we ->
        val category = exercise(we.exerciseId).category
        // Warm-ups and undone sets add nothing to the total.
        we.sets.filter { it.done && it.type != SetType.WARMUP }.sumOf { it.volume(category) }
    }

    // ── active workout ──────────────────────────────────────────────────────────────────────────────────────────────

    fun start(template: Template? = null) {
        val now = System.currentTimeMillis()
        // With no template, the workout starts with no exercises.
        val seeded = template?.exercises.orEmpty().map { we ->
            val prev = previous(we.exerciseId)
            we.copy(id = newId(), sets = we.sets.mapIndexed { i, set ->
                val ps = prev?.sets?.getOrNull(i)
                // When aimSet returns a set, its values replace the template's, and a null field
                // becomes an empty string. Otherwise the template's values are kept.
                val aim = aimSet(ps)
                set.copy(
                    id = newId(),
                    kg = pick(aim, set.kg, ps?.kg, aim?.kg),
                    reps = pick(aim, set.reps, ps?.reps, aim?.reps),
                    time = pick(aim, set.time, ps?.time, aim?.time),
                    km = pick(aim, set.km, ps?.km, aim?.km),
                    done = false,
                    doneAtMs = null,
                    hrBpm = null,
                )
            })
        }
        // Without a template the name comes from the hour of the start time.
        val workout = Workout(id = newId(), name = template?.name ?: defaultName(now), templateId = template?.id, startMs = now, exercises = seeded)
        setActive(workout)
        // Fired after setActive, so listeners that read active see the new workout.
        events?.onStarted(workout)
    }

    /** Sets the live workout without firing events. */
    fun startDemo(w: Workout) { setActive(w) }

    /** Copy an existing workout into a template (fresh ids, sets not done, no HR). */
    fun templateFrom(w: Workout, name: String = w.name, id: String = "t-${newId()}"): Template =
        Template(id, name, w.exercises.map { we ->
            we.copy(id = newId(), sets = we.sets.map { it.copy(id = newId(), done = false, doneAtMs = null, hrBpm = null) })
        }, lastUsedMs = w.endMs)

    fun newId(): Long = ids.incrementAndGet()

    /** Uses the aim set's value when there is an aim set; otherwise keeps the template's value. */
    private fun pick(aim: WSet?, user: String, last: String?, aimV: String?) = if (aim != null) aimV ?: "" else user

    /** Applies [f] to the live workout and reports meaningful changes (a set newly completed, an exercise newly all-done) to [events]. */
    fun updateActive(f: (Workout) -> Workout) {
        // Returning inside the lock when there is no live workout exits updateActive without
        // firing events.
        val (old, new) = synchronized(activeLock) {
            val current = _active.value ?: return
            val updated = f(current)
            setActive(updated)
            current to updated
        }
        // Completions are detected by diffing the old vs new live workout, so any edit path (toggle, field change,
        // tag) reports correctly.
        for (ne in new.exercises) {
            // Exercises added by this edit have no old counterpart and are skipped.
            val oe = old.exercises.firstOrNull { it.id == ne.id } ?: continue
            // True when the exercise now has sets and all of them are done. An exercise with no
            // sets never counts as completed.
            val allDoneNow = ne.sets.isNotEmpty() && ne.sets.all { it.done }
            val allDoneBefore = oe.sets.isNotEmpty() && oe.sets.all { it.done }
            for (ns in ne.sets) {
                // A set fires when it is done now and its old version was not done or did not
                // exist. For example, ticking the last of 3 sets fires onSetCompleted and then
                // onExerciseCompleted.
                if (ns.done && oe.sets.firstOrNull { it.id == ns.id }?.done != true) {
                    events?.onSetCompleted(new, ne, ns)
                }
            }
            // Fires only on the transition into all-done, so later edits to an already finished
            // exercise stay silent.
            if (allDoneNow && !allDoneBefore) events?.onExerciseCompleted(new, ne)
        }
    }

    fun cancel() {
        // Discards the live session without saving it to history. It also deletes the backup file
        // and clears the rest timer without an alert.
        setActive(null); stopRest()
    }

    /**
     * Finishes the active workout, snapshots HR, counts PR-eligible exercises, marks its template as used and
     * returns the saved workout (or null if none was active).
     */
    fun finish(): Workout? {
        // Under the same lock as updateActive and addHrMark, so a set edit or HR mark that
        // arrives meanwhile is either in the saved workout or lands on it in history.
        synchronized(activeLock) {
            val a = _active.value ?: return null
            // Heart-rate values come from the hrBaseline hook, which returns nulls when nothing is
            // set.
            val (restHr, peakHr) = hrBaseline()
            val now = System.currentTimeMillis()
            // A peak is kept only when a resting value exists, so a peak is never stored without its
            // baseline.
            val peak = if (restHr != null) peakHr else null
            // Counted on the live workout before undone sets are dropped.
            val eligible = prEligible(a).size
            // Keep only done sets, and drop exercises left with none.
            val cleaned = a.exercises
                .map { we -> we.copy(sets = we.sets.filter { it.done }) }
                .filter { it.sets.isNotEmpty() }
            val done = a.copy(
                endMs = now,
                exercises = cleaned,
                planned = eligible,
                restHr = restHr, maxHr = peak
            )
            // The workout is added to history, and its source template gets the same endMs as its
            // last-used time.
            updateDb { db ->
                db.copy(
                    history = db.history + done,
                    templates = db.templates.map { if (it.id == a.templateId) it.copy(lastUsedMs = done.endMs) else it },
                )
            }
            // Cleared after the database update, so workoutById finds the workout either live or in
            // history throughout.
            setActive(null); stopRest()
            events?.onFinished(done)
            return done
        }
    }

    // ── rest timer ──────────────────────────────────────────────────────────────────────────────────────────────────

    fun startRest(seconds: Int = _db.value.rest.seconds) {
        // For example, 90 seconds gives an end time 90,000 ms from now, with totalSec 90.
        _rest.value = RestTimer(System.currentTimeMillis() + seconds * 1000L, seconds)
        scheduleRestEnd()
    }

    fun adjustRest(delta: Int) {
        val r = _rest.value ?: return
        // A negative delta shortens the rest. For example, with 10 s left, a delta of -15 puts the
        // end in the past.
        val endMs = r.endMs + delta * 1000L
        // An end time at or before now stops the timer without an alert.
        if (endMs <= System.currentTimeMillis()) { stopRest(); return }
        // The total is kept at 1 or more, so it never reaches 0 or goes below.
        _rest.value = RestTimer(endMs, (r.totalSec + delta).coerceAtLeast(1))
        scheduleRestEnd()
    }

    /** Clears the rest timer and alerts once it runs out. The timer is owned here, not by any screen. */
    private fun scheduleRestEnd() {
        // Only one expiry job may exist. The old one is cancelled before a new one is launched.
        restJob?.cancel()
        restJob = scope.launch {
            // Reads the timer that was current when the job started.
            val r = _rest.value ?: return@launch
            // An end time already in the past gives a zero delay, so the check runs at once.
            val remaining = (r.endMs - System.currentTimeMillis()).coerceAtLeast(0)
            delay(remaining)
            // The timer is cleared only if it is still the timer this job read. If the timer was
            // replaced or stopped in the meantime, there is no alert.
            if (_rest.compareAndSet(r, null)) restDoneAlert()
        }
    }

    fun stopRest() {
        restJob?.cancel()
        // Stopping never triggers the rest-over alert.
        _rest.value = null
    }

    /** Vibrates and posts a heads-up notification that rest is over. */
    @SuppressLint("MissingPermission")
    private fun restDoneAlert() {
        // Haptic pattern (works without POST_NOTIFICATIONS; posting the notification needs it on API 33+).
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            // API 31 and later reach the vibrator through VibratorManager. Older versions use the
            // Vibrator service directly.
            context.getSystemService(VibratorManager::class.java).defaultVibrator
        else @Suppress("DEPRECATION") context.getSystemService(Vibrator::class.java)
        // The timings alternate off and on, starting with a 0 ms delay, so the device buzzes 250,
        // 250 and 400 ms with 120 ms gaps. A repeat index of -1 plays the pattern once.
        vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 250, 120, 250, 120, 400), -1))
        // Without a notification service only the vibration happens.
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(NotificationChannel(REST_CHANNEL, "Rest timer", NotificationManager.IMPORTANCE_HIGH))
        // Tapping the notification opens the app's launch activity. FLAG_ACTIVITY_SINGLE_TOP
        // reuses that activity when it is already on top.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ?.let { PendingIntent.getActivity(context, 7, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) }
        val n = Notification.Builder(context, REST_CHANNEL)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle("Rest over").setContentText("Time for your next set.")
            .setAutoCancel(true).apply { open?.let { setContentIntent(it) } }.build()
        // A fixed id means each new alert replaces the previous one. Any failure, such as missing
        // notification permission, is swallowed so the timer coroutine doesn't crash.
        try { nm.notify(REST_NOTIF_ID, n) } catch (_: Throwable) {}
    }

    // ── mutating helpers used by the UI ─────────────────────────────────────────────────────────────────────────────

    fun previous(exerciseId: String): WExercise? = previousIndex()[exerciseId]

    /**
     * Yields an empty string when the exercise has no note.
     */
    fun note(exerciseId: String): String = _db.value.exerciseNotes[exerciseId].orEmpty()
    fun setNote(exerciseId: String, note: String) = updateDb { d ->
        val n = if (note.isBlank()) d.exerciseNotes - exerciseId else d.exerciseNotes + (exerciseId to note)
        d.copy(exerciseNotes = n)
    }

    /**
     * Receives the current rest preferences and stores the returned ones.
     */
    fun setRestPrefs(f: (RestPrefs) -> RestPrefs) = updateDb { it.copy(rest = f(it.rest)) }

    /** Fills the HR baseline of finished workouts that have none yet. */
    fun lockBaselines(restHr: Int, peakHr: Int) {
        // Checked first so that nothing is written when no workout is missing a baseline.
        if (_db.value.history.any { it.endMs != null && it.restHr == null }) {
            updateDb { db ->
                db.copy(history = db.history.map {
                    // Only finished workouts without a resting value are filled. Their peak is set
                    // to the given value alongside.
                    if (it.endMs != null && it.restHr == null) it.copy(restHr = restHr, maxHr = peakHr) else it
                })
            }
        }
    }

    companion object {
        private const val REST_CHANNEL = "rest"
        /**
         * A fixed id, so a new rest alert replaces any earlier one still showing.
         */
        private const val REST_NOTIF_ID = 4201
    }
}
