/*
 * Runs a background loop that, once started, calls tick roughly every two minutes on an IO
 * coroutine and logs any failure without stopping the loop. Each tick reads the current account,
 * health and workout data and walks today plus the 34 days before it. For each day it builds a
 * JSON payload and compares it with a per-profile cache kept in SharedPreferences. Changed days
 * are upserted in one batch, and empty days are deleted. The cache is then trimmed to the same
 * 35-day window and written back.
 */
package com.vallezo.app.data.account

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.vallezo.app.data.CardioWorkoutManager
import com.vallezo.app.data.HealthData
import com.vallezo.app.data.HealthStore
import com.vallezo.app.data.Scores
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Uploads per-day Active stats (score, steps, PRs, intensity) to the Supabase
 * `daily_active` table every 2 minutes.
 *
 *  - Nothing is sent unless the user is signed in AND has workout sharing on.
 *  - The last-uploaded payload per day is kept in a private SharedPreference,
 *    so only days that changed are re-sent, also across restarts.
 *  - Days with no steps and no workouts get no row; a row sent earlier for
 *    such a day (and always today's) is deleted.
 */
class ActiveSync(
    context: Context,
    private val supabase: Supabase,
    private val account: AccountStore,
    private val health: HealthStore,
    private val workouts: WorkoutStore,
    /** Workout heart-rate data used by the active breakdown. */
    private val hr: WorkoutHeartRate,
    /** Cardio logs the active breakdown reads alongside `workouts`. */
    private val cardio: CardioWorkoutManager,
) {
    /**
     * SupervisorJob keeps a failed child from cancelling the scope, and the IO dispatcher carries
     * the network and preference work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs = context.getSharedPreferences("onyx-active-sync", Context.MODE_PRIVATE)

    fun start() {
        scope.launch {
            while (true) {
                // Any exception from tick, including a failed upsert or delete, is caught and
                // logged here, so the next tick still runs after the delay.
                runCatching { tick() }.onFailure { Log.w("ActiveSync", "upload failed", it) }
                delay(120_000L)
            }
        }
    }

    private suspend fun tick() {
        val state = account.state.value
        // Both a profile and signedIn are required; a profile alone is not enough.
        val profile = state.profile ?: return
        if (!state.signedIn) return
        // Nothing is sent unless workout sharing is on.
        if (!profile.shareWorkouts) return

        val healthData = health.data.value
        val today = LocalDate.now()
        val rows = mutableListOf<String>()
        val deletedDays = mutableListOf<String>()
        // Last-sent payload per day, persisted as "day|json" entries. Key is the
        // ISO date string; value is the JSON last uploaded for that day.
        val sentKey = "sent-${profile.id}"
        // The split is limited to two parts, so a '|' inside the JSON stays in the value; an entry
        // without '|' maps to itself.
        val previous = prefs.getStringSet(sentKey, emptySet())!!
            .associate { entry ->
                val parts = entry.split("|", limit = 2)
                parts[0] to (parts.getOrElse(1) { entry })
            }
            .toMutableMap()

        // Today and the 34 days before it.
        for (dayOffset in 0..34) {
            val day = today.minusDays(dayOffset.toLong())
            // Clamps the step count, so a negative value becomes 0 and 250000 becomes 200000.
            val steps = healthData.stepsForDay(day).coerceIn(0, 200_000).toInt()

            // Days without steps or workouts get no row; drop one sent earlier
            // (today's is always deleted).
            if (steps == 0 && workouts.workoutsOn(day).isEmpty() && cardio.logsOn(day).isEmpty()) {
                // Removing the day here also drops it from the cache written below; today is
                // queued for deletion even when nothing was cached for it.
                if (previous.remove(day.toString()) != null || dayOffset == 0) {
                    deletedDays += day.toString()
                }
                continue
            }

            val breakdown = Scores.activeBreakdownFor(day, healthData, workouts, hr, cardio)
            // The JSON is built by hand and compared as an exact string, so any change to a field
            // or to the version number makes the day upload again.
            val payload = buildString {
                append("{\"user_id\":\"")
                append(profile.id)
                append("\",\"day\":\"")
                append(day.toString())
                append("\",\"score\":")
                append(breakdown.total)
                append(",\"steps\":")
                append(steps)
                append(",\"prs\":")
                append(breakdown.prs.coerceIn(0, 500))
                append(",\"intensity\":")
                append(breakdown.intensityPct?.toString() ?: "null")
                append(",\"version\":${Scores.VERSION}}")
            }
            if (previous[day.toString()] == payload) continue
            rows += payload
            previous[day.toString()] = payload
        }

        if (rows.isNotEmpty()) {
            // If this call throws, tick exits before the cache is saved, so the same rows are
            // re-sent on the next tick; user_id and day are the conflict columns.
            supabase.upsert("daily_active", "[${rows.joinToString(",")}]", "user_id,day")
        }
        if (deletedDays.isNotEmpty()) {
            // This uses PostgREST filter syntax: an eq on the user and an in-list of ISO dates.
            supabase.delete("daily_active", "user_id=eq.${profile.id}&day=in.(${deletedDays.joinToString(",")})")
        }

        // Keep only the last 35 days in the sent cache.
        val windowStart = today.minusDays(34).toString()
        // ISO dates sort as strings in date order, so the >= filter drops every key older than 34
        // days before today; apply saves asynchronously.
        prefs.edit()
            .putStringSet(
                sentKey,
                previous.filter { it.key >= windowStart }
                    .map { (k, v) -> "$k|$v" }
                    .toSet(),
            )
            .apply()
    }
}
