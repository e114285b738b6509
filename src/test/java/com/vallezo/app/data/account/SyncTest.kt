/*
 * Plan sharing, the activity and daily Active uploads and the cloud backup, through the app's own
 * classes as OnyxApp builds and starts them, against the backend stand-in.
 */
package com.vallezo.app.data.account

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.StandInTest
import com.vallezo.app.data.workout.Workout
import java.time.Instant
import java.time.LocalDate
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.google.GoogleSignInStandIn

@RunWith(AndroidJUnit4::class)
class SyncTest : StandInTest() {

    /** Logs a strength workout from the first starter template with every set done. */
    private fun finishWorkout(): Workout {
        val w = app.workouts
        w.start(w.starters().first())
        w.updateActive { a ->
            a.copy(exercises = a.exercises.map { we ->
                we.copy(sets = we.sets.map { it.copy(kg = "60", reps = "8", done = true, doneAtMs = System.currentTimeMillis()) })
            })
        }
        return w.finish()!!
    }

    private fun rows(table: String, column: String, value: String) =
        backend.rows(table).filter { it[column]?.jsonPrimitive?.content == value }

    @Test
    fun planIsSharedReceivedAndStopped() {
        signIn()
        val plans = app.account.plans
        val template = app.workouts.starters().first()
        app.workouts.saveTemplate(template)
        val shared = run { plans.share(" Push plan ", app.workouts.planPayload(setOf(template.id))) }
        assertEquals("Push plan", shared.name)
        assertEquals(1, shared.templateCount)
        assertEquals(listOf(shared), run { plans.mine() })

        val received = run { plans.receive(" ${shared.code.lowercase()} ") }!!
        assertEquals("Robin Runner", received.ownerName)
        assertEquals(template.name, app.workouts.decodePlan(received.payload).templates.single().name)

        run { plans.delete(shared.id) }
        assertTrue(run { plans.mine() }.isEmpty())
        assertNull(run { plans.receive(shared.code) })
    }

    @Test
    fun finishedWorkoutsAndDailyActiveAreUploaded() {
        val uid = signIn()
        val workout = finishWorkout()
        // OnyxApp's ActivitySync sends the workout with its per-set detail.
        waitFor { rows("activities", "local_id", workout.id.toString()).isNotEmpty() }
        val sent = rows("activities", "local_id", workout.id.toString()).single()
        assertEquals(uid, sent["user_id"]!!.jsonPrimitive.content)
        assertEquals(workout.name, sent["name"]!!.jsonPrimitive.content)
        assertTrue(sent["detail"].toString().contains("60"))

        // ActiveSync (every two minutes) sends today's Active row at its first tick.
        ActiveSync(app, app.account.supabase, app.account, app.store, app.workouts, app.workoutHr, app.cardio).start()
        waitFor { rows("daily_active", "day", LocalDate.now().toString()).isNotEmpty() }

        // A workout deleted on the phone leaves the team feed too.
        app.workouts.deleteWorkout(workout.id)
        waitFor { backend.rows("activities").isEmpty() }
    }

    @Test
    fun backupIsRestoredOnANewPhoneThenKeptUpToDate() {
        // Another phone backed up one workout; this phone has none.
        val workout = finishWorkout()
        val backup = app.workouts.backupJson()
        app.workouts.deleteWorkout(workout.id)
        val uid = backend.user(GoogleSignInStandIn.DEFAULT.email, "Robin Runner")
        backend.insertAs(uid, "user_backups",
            """{"user_id":"$uid","device_id":"old-phone","kind":"workouts","app":"looplife","data":$backup,"updated_at":"${Instant.now()}"}""")

        signIn()
        waitFor { app.workouts.db.value.history.any { it.id == workout.id } }
        // Then this phone's own backup goes up, one row per kind.
        waitFor { app.backup.lastBackupMs.value > 0 }
        assertEquals(setOf("health", "workouts", "cardio", "settings"),
            backend.rows("user_backups").filter { it["device_id"]!!.jsonPrimitive.content != "old-phone" }
                .map { it["kind"]!!.jsonPrimitive.content }.toSet())

        // A workout finished later goes up too, while still signed in.
        val later = finishWorkout()
        waitFor { backend.rows("user_backups").any { it["kind"]!!.jsonPrimitive.content == "workouts" &&
            it["device_id"]!!.jsonPrimitive.content != "old-phone" && "${later.id}" in it["data"].toString() } }
    }
}
