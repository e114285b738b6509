/*
 * Uploads the phone's finished strength workouts and cardio sessions from the last 30 days to the
 * remote activities table, and deletes remote rows whose local item is gone. start watches the
 * local stores and the account state, then calls sync for a signed-in user who shares workouts.
 * sync builds one compact digest per item and compares it with the digest saved after the previous
 * run, so only new or changed items are sent. A mutex keeps runs from overlapping, and the saved
 * digests are kept per user id.
 */
package com.vallezo.app.data.account

import android.content.Context
import android.util.Log
import com.vallezo.app.data.CardioWorkoutManager
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.summary
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Uploads activity to the activities table.
 * Reads the local workout history and idempotently upserts any workout
 * that isn't there yet or whose stats changed. Deletions sync too.
 */
class ActivitySync(
    context: Context,
    private val supabase: Supabase,
    private val account: AccountStore,
    private val workouts: WorkoutStore,
    private val hr: WorkoutHeartRate,
    private val cardio: CardioWorkoutManager,
) {
    /**
     * Holds the string set "sent-<uid>", whose entries are "localId=digest" for each item sent.
     */
    private val prefs = context.getSharedPreferences("onyx-activity-sync", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps a failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Ensures a run reads and rewrites the saved digests only after the previous run has finished.
     */
    private val lock = Mutex()

    /** Per-set detail [{n,s}] with each set's PR badges. */
    private fun detailJson(w: Workout): String {
        // Maps a set id to the PR kinds that set earned, for the badges.
        val prByWset = workouts.prsFor(w).associate { it.setId to it.kinds }
        return w.exercises.joinToString(",", "[", "]") { wex ->
            val ex = workouts.exercise(wex.exerciseId)
            // Only normal sets are numbered. For warm-up, normal, normal the labels are the
            // warm-up's short code, then "1", "2".
            var n = 0
            val sets = wex.sets.filter { it.done }.joinToString(",", "[", "]") { s ->
                val label = if (s.type == SetType.NORMAL) (++n).toString() else s.type.short
                val kinds = prByWset[s.id].orEmpty().joinToString(" · ") { it.label }
                "[${Supabase.q(label)},${Supabase.q(s.summary(ex.category))},${Supabase.q(kinds)}]"
            }
            """{"n":${Supabase.q(ex.name)},"s":$sets}"""
        }
    }

    /**
     * Volume is truncated to whole kg, so 100.4 and 100.9 give the same digest. Changes inside the
     * per-set detail show up only through its hashCode.
     */
    private fun digest(w: Workout, vol: Double, prCount: Int, hrAvg: Int?, detail: String): String =
        "${w.name}|${w.startMs}|${w.durationMs}|${vol.toLong()}|$prCount|$hrAvg|${detail.hashCode()}"

    /** Upsert recent finished activities + delete removed ones. Serialised.
     * Cardio/steps sessions are uploaded in the same batch as strength. */
    suspend fun sync(all: List<Workout>, uid: String) = lock.withLock {
        val stateKey = "sent-$uid"
        // If an entry has no '=', the whole entry is used as both key and digest.
        val sent = prefs.getStringSet(stateKey, emptySet())!!.associate {
            it.substringBefore('=') to it.substringAfter('=', it)
        }.toMutableMap()
        val latestDigest = hashMapOf<String, String>()

        // Push FINISHED workouts from the last 30 days who're new/changed.
        val cutoff = System.currentTimeMillis() - 30L * 24 * 3_600_000L
        // Workouts still in progress have no endMs, so they are not sent.
        val recent = all.filter { it.startMs >= cutoff && it.endMs != null }
        val rows = mutableListOf<String>()
        for (w in recent) {
            val vol = workouts.volume(w)
            val prCount = workouts.prsFor(w).sumOf { it.kinds.size }
            val hrAvg = hr.workoutIntensity(w)
            val detail = detailJson(w)
            val d = digest(w, vol, prCount, hrAvg, detail)
            latestDigest[w.id.toString()] = d
            // The digest is recorded before this check, so an unchanged item keeps its saved state
            // and is not deleted.
            if (sent[w.id.toString()] == d) continue
            // Locale.US forces a dot as the decimal mark, so the JSON number stays valid in any
            // phone locale.
            rows += """{"user_id":"$uid","local_id":"${w.id}","kind":"strength","name":${Supabase.q(w.name)},"started_at":"${Instant.ofEpochMilli(w.startMs)}","duration_s":${w.durationMs / 1000},"volume_kg":${"%.1f".format(Locale.US, vol)},"prs":$prCount,"intensity_pct":${hrAvg ?: "null"},"kcal":null,"steps":null,"detail":$detail}"""
        }

        // Cardio / steps sessions (namespaced "c-" to never collide with the
        // strength workouts' local ids). Same digest-gated idempotent upsert.
        for (c in cardio.history.value) {
            if (c.startedAtMs < cutoff) continue
            val key = "c-${c.id}"
            // Null optional fields appear as "null" in the digest. A value appearing later
            // therefore counts as a change.
            val d = "${c.activity}|${c.startedAtMs}|${c.durationMs}|${c.stepIntensityPct}|${c.activeKcal}|${c.steps}"
            latestDigest[key] = d
            if (sent[key] == d) continue
            rows += """{"user_id":"$uid","local_id":"$key","kind":${Supabase.q(c.activity.lowercase())},"name":${Supabase.q(c.activity)},"started_at":"${Instant.ofEpochMilli(c.startedAtMs)}","duration_s":${c.durationMs / 1000},"volume_kg":0,"prs":0,"intensity_pct":${c.stepIntensityPct ?: "null"},"kcal":${c.activeKcal ?: "null"},"steps":${c.steps ?: "null"},"detail":null}"""
        }

        if (rows.isNotEmpty()) {
            val body = rows.joinToString(",", "[", "]")
            // Rows that clash on user_id plus local_id are updated, not added again, so re-sending
            // is harmless.
            supabase.upsert("activities", body, "user_id,local_id")
        }

        // Delete rows whose workout or cardio session was removed locally.
        val stale = sent.keys.filter { it !in latestDigest && (all.none { w -> w.id.toString() == it }) &&
            cardio.history.value.none { l -> "c-${l.id}" == it } }
        // Items older than the cutoff but still stored locally are not stale. They are only
        // dropped from the saved set.
        if (stale.isNotEmpty()) {
            val filter = "user_id=eq.$uid&local_id=in.(${stale.joinToString(",") { "\"$it\"" }})"
            supabase.delete("activities", filter)
        }

        // If upsert or delete throws, this line is skipped and the old digests stay, so the next
        // run sends the same rows again.
        prefs.edit().putStringSet(stateKey, latestDigest.map { "${it.key}=${it.value}" }.toSet()).apply()
    }

    /** Watch the phone's local history (strength + cardio); sync whenever it
     * changes or the signed-in user toggles sharing on. */
    @OptIn(FlowPreview::class)
    fun start() {
        scope.launch {
            // Cardio history is combined only to trigger a run; sync reads cardio.history.value
            // itself.
            combine(workouts.db, cardio.history, account.state) { db, cardioHistory, state ->
                db.history to state
            }
                .debounce(2_000)
                .collect { (history, state) ->
                    val profile = state.profile
                    // Nothing is sent or deleted for a signed-out user or one who has turned
                    // sharing off.
                    if (!state.signedIn || profile == null || !profile.shareWorkouts) return@collect
                    // A failure is logged and collection goes on, so later changes still cause a
                    // sync.
                    runCatching { sync(history, profile.id) }
                        .onFailure { Log.w("ActivitySync", "sync failed", it) }
                }
        }
    }
}
