/*
 * The live workout jobs through MainActivity, started behind the gates: logging sets and finishing
 * with PRs, editing the workout and cancelling it, the rest timer and its alert, the exercise
 * picker with a custom exercise, and the heart-rate check. A workout is started through the store,
 * as the strength screen does, and opened from the in-progress bar.
 */
package com.vallezo.app.ui.workout

import android.app.NotificationManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import com.vallezo.app.data.workout.HrKind
import com.vallezo.app.data.workout.HrMark
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h914dp")
class LiveWorkoutTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()
    private val store get() = harness.app.workouts
    private val active get() = store.active.value!!

    private fun template(vararg exerciseIds: String, sets: Int = 1) = Template("t-test", "Push", exerciseIds.map { id ->
        WExercise(store.newId(), id, List(sets) { WSet(store.newId(), reps = "8") })
    })

    /** Starts the workout as the strength screen does and opens it from the in-progress bar. */
    private fun open(template: Template? = null) {
        store.start(template)
        ui.onNodeWithContentDescription("Open workout").performClick()
    }

    private fun cells() = ui.onAllNodes(hasSetTextAction())

    /** The text field showing [text], or its placeholder [text] while empty. */
    private fun field(text: String) = ui.onNode(hasSetTextAction() and (hasText(text) or hasAnyDescendant(hasText(text))))

    @Test
    fun logsSetsAndFinishesWithPrs() {
        // Last time: bench 60 kg × 8.
        store.start(template("bench-press-barbell"))
        store.updateActive { w -> w.copy(exercises = w.exercises.map { e -> e.copy(sets = e.sets.map { it.copy(kg = "60", done = true) }) }) }
        store.finish()

        open(template("bench-press-barbell", sets = 2))
        // Set 1 aims one rep above last time; set 2 had no previous set, so its weight is empty
        // and ticking it is refused.
        assertEquals(listOf("60" to "9", "" to "8"), active.exercises[0].sets.map { it.kg to it.reps })
        ui.onAllNodesWithContentDescription("Complete set")[1].performClick()
        assertEquals("Enter the weight first", ShadowToast.getTextOfLatestToast())
        assertTrue(active.exercises[0].sets.none { it.done })

        cells()[2].performTextInput("70")
        ui.onAllNodesWithContentDescription("Complete set")[0].performClick()
        // A done set starts the rest timer with the default rest.
        assertEquals(120, store.rest.value!!.totalSec)
        ui.onAllNodesWithContentDescription("Complete set")[1].performClick()
        ui.onNodeWithText("3 PR").assertExists()

        ui.onNodeWithText("Finish").performClick()
        ui.onNodeWithText("All sets are done. Save this workout?").assertExists()
        ui.onNodeWithText("Save & finish").performClick()
        ui.waitForIdle()
        assertNull(store.active.value)
        val saved = store.db.value.history.last()
        assertEquals(listOf("60" to "9", "70" to "8"), saved.exercises.single().sets.map { it.kg to it.reps })
        assertEquals(setOf("WEIGHT", "ONE_RM", "VOLUME"), store.prsFor(saved).flatMap { it.kinds }.map { it.name }.toSet())
    }

    @Test
    fun finishLeavesOutOpenSetsAndNeedsOne() {
        open(template("squat-barbell", sets = 2))
        ui.onNodeWithText("Finish").performClick()
        ui.onNodeWithText("Tick the sets you've done before finishing, or cancel this workout.").assertExists()
        ui.onNodeWithText("Keep going").performClick()
        cells()[0].performTextInput("100")
        ui.onAllNodesWithContentDescription("Complete set")[0].performClick()
        ui.onNodeWithText("Finish").performClick()
        ui.onNodeWithText("1 unfinished set will be left out.").assertExists()
        ui.onNodeWithText("Save & finish").performClick()
        ui.waitForIdle()
        assertEquals(1, store.db.value.history.last().exercises.single().sets.size)
    }

    @Test
    fun editsTheWorkoutAndCancelsIt() {
        open(template("squat-barbell", "bench-press-barbell"))
        // Rename from the header.
        ui.onNodeWithText("Push").performClick()
        field("Push").performTextReplacement("Leg day")
        ui.onNodeWithText("Save").performClick()
        assertEquals("Leg day", active.name)
        // Set type from the set label, then an extra set, then the extra set removed again.
        ui.onAllNodesWithText("1").onFirst().performClick()
        ui.onNodeWithText("Warm-up set").performClick()
        assertEquals(SetType.WARMUP, active.exercises[0].sets[0].type)
        ui.onAllNodesWithText("+ Add Set").onFirst().performClick()
        assertEquals(2, active.exercises[0].sets.size)
        ui.onAllNodesWithText("1").onFirst().performClick()
        ui.onNodeWithText("Remove set").performClick()
        assertEquals(listOf(SetType.WARMUP), active.exercises[0].sets.map { it.type })
        // A note kept for the exercise, then the exercise moved down and the other one removed.
        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Add / edit note").performClick()
        field("e.g. fat grips, control every rep").performTextInput("seat on 4")
        ui.onNodeWithText("Save").performClick()
        assertEquals("seat on 4", store.note("squat-barbell"))
        ui.onNodeWithText("seat on 4").assertExists()
        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Move down").performClick()
        assertEquals(listOf("bench-press-barbell", "squat-barbell"), active.exercises.map { it.exerciseId })
        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Remove exercise").performClick()
        assertEquals(listOf("squat-barbell"), active.exercises.map { it.exerciseId })
        // Minimised, the bar shows it; cancelling discards it.
        ui.onNodeWithContentDescription("Minimise").performClick()
        ui.onNodeWithText("Leg day").assertExists()
        ui.onNodeWithContentDescription("Open workout").performClick()
        ui.onNodeWithText("Cancel workout").performClick()
        ui.onNodeWithText("Everything logged in this workout will be discarded.").assertExists()
        ui.onAllNodesWithText("Cancel workout").onLast().performClick()
        ui.waitForIdle()
        assertNull(store.active.value)
        assertTrue(store.db.value.history.isEmpty())
        ui.onAllNodesWithContentDescription("Open workout").assertCountEquals(0)
    }

    @Test
    fun restTimerSheetAndAlert() {
        open(template("squat-barbell"))
        ui.onNodeWithContentDescription("Rest timer").performClick()
        ui.onNodeWithText("1:30").performClick()
        assertEquals(90, store.rest.value!!.totalSec)
        assertEquals(90, store.db.value.rest.seconds)
        ui.onNodeWithText("+15s").performClick()
        assertEquals(105, store.rest.value!!.totalSec)
        ui.onNodeWithText("Stop").performClick()
        assertNull(store.rest.value)
        // A custom rest must be 5 s to an hour; an accepted one becomes the default and is kept.
        ui.onNodeWithText("Custom").performClick()
        field("m:ss").performTextInput("0:04")
        ui.onNodeWithText("Start").performClick()
        assertNull(store.rest.value)
        ui.onNodeWithText("Custom").performClick()
        field("0:04").performTextReplacement("2:30")
        ui.onNodeWithText("Start").performClick()
        assertEquals(150, store.rest.value!!.totalSec)
        assertEquals(listOf(150), store.db.value.rest.custom)
        ui.onNodeWithText("Start after each set").assertExists()
        ui.onAllNodes(androidx.compose.ui.test.isToggleable()).onFirst().performClick()
        assertEquals(false, store.db.value.rest.auto)
        // When a rest runs out the timer clears and the "Rest over" alert is posted.
        store.startRest(1)
        val titles = { shadowOf(harness.app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getCharSequence("android.title").toString() }.filter { it.startsWith("Rest") } }
        harness.waitFor { titles().isNotEmpty() }
        assertNull(store.rest.value)
        assertEquals(listOf("Rest over"), titles())
    }

    @Test
    fun picksReplacesAndCreatesExercises() {
        open()
        ui.onNodeWithText("Add exercise").performClick()
        field("Search").performTextInput("bench press (")
        ui.onNodeWithText("Bench Press (Barbell)").performClick()
        ui.onNodeWithText("Bench Press (Dumbbell)").performClick()
        ui.onNodeWithText("Add (2)").performClick()
        assertEquals(listOf("bench-press-barbell", "bench-press-dumbbell"), active.exercises.map { it.exerciseId })
        // Replacing keeps the entry's place and id.
        val first = active.exercises[0].id
        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Replace exercise").performClick()
        ui.onNodeWithText("Any Body Part").performClick()
        ui.onNodeWithText("Legs").performClick()
        field("Search").performTextInput("squat (b")
        ui.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Squat (Barbell)"))
        ui.onNodeWithText("Squat (Barbell)").performClick()
        ui.onNodeWithText("Replace").performClick()
        assertEquals(first to "squat-barbell", active.exercises[0].let { it.id to it.exerciseId })
        // An unknown name offers a custom exercise, which is picked once created.
        ui.onNodeWithText("Add exercise").performClick()
        field("Search").performTextInput("Zercher squat")
        ui.onNodeWithText("No exercises found").assertExists()
        ui.onNodeWithText("Create “Zercher squat”").performClick()
        ui.onNodeWithText("Legs").performClick()
        ui.onNodeWithText("Select an option").performClick()
        ui.onNodeWithText("Barbell").performClick()
        ui.onNodeWithText("Save").performClick()
        ui.onNodeWithText("Add (1)").performClick()
        val custom = store.exercise(active.exercises.last().exerciseId)
        assertEquals("Zercher squat" to true, custom.name to custom.custom)
    }

    @Test
    fun checksHeartRateDuringTheWorkout() {
        open(template("squat-barbell"))
        // The band can't link here (its protocol identifiers are hidden), so a check is refused.
        ui.onNodeWithContentDescription("Check heart rate").performClick()
        assertEquals("Connect your band to check heart rate", ShadowToast.getTextOfLatestToast())
        // A reading taken for the exercise shows on its header and explains itself.
        val wex = active.exercises[0]
        store.addHrMark(active.id, HrMark(System.currentTimeMillis(), 142, "after set", HrKind.AFTER_EXERCISE, wex.id, wex.sets[0].id))
        ui.onNodeWithText(" 142").assertExists()
        ui.onNodeWithText("142 bpm").performClick()
        ui.onNodeWithText("After Squat (Barbell)").assertExists()
    }
}
