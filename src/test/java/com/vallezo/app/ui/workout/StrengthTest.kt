/*
 * The strength jobs through MainActivity, started behind the gates: a workout on Home opening its
 * summary, the strength home (quick start, history), templates (save a starter, duplicate, delete,
 * start over a running workout), the history detail (rename, notes, save as template, delete), the lift sticker and the selfie
 * card handed to save and share, and plan sharing by code through the backend stand-in.
 */
package com.vallezo.app.ui.workout

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import com.vallezo.app.data.workout.Template
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
// At most 320dp wide: wider Robolectric windows never idle with a text field in a dialog
// (robolectric/robolectric#8460).
@Config(qualifiers = "w320dp-h914dp")
class StrengthTest {
    /**
     * Order 0 makes the harness the outer rule, so its setup is already in place when the order-1
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val harness = AppHarness()
    /**
     * Gives access to both the semantics tree and ui.activity; the share and camera checks read
     * the activity's recorded intents.
     */
    @get:Rule(order = 1) val ui = createAndroidComposeRule<MainActivity>()
    /**
     * Evaluated on each access, so it is only read inside test bodies, after both rules have set
     * up the app.
     */
    private val store get() = harness.app.workouts


    /** A finished workout in history: bench press, one set of [kg] × 8. */
    private fun finishWorkout(name: String = "Push", kg: String = "60"): Workout {
        // Uses the same start, update and finish calls as a live workout but skips the UI, so the
        // workout is already in history when the screen is opened. The template id comes from the
        // name, e.g. "t-Push".
        store.start(Template("t-$name", name, listOf(
            WExercise(store.newId(), "bench-press-barbell", listOf(WSet(store.newId(), kg = kg, reps = "8"))),
        )))
        // Every set is ticked and given a completion time before finish is called.
        store.updateActive { w ->
            w.copy(exercises = w.exercises.map { e -> e.copy(sets = e.sets.map { it.copy(done = true, doneAtMs = System.currentTimeMillis()) }) })
        }
        // The non-null assertion fails the test at this point if finish returns nothing. Callers
        // keep the returned workout to look it up again by id after editing it.
        return store.finish()!!
    }

    /** Opens the running workout from the in-progress bar and finishes it, every set done. */
    private fun finishLive(kg: String) {
        // Weights are filled in and sets ticked through the store first. The Finish dialog then
        // offers Save & finish straight away, instead of asking to tick sets.
        store.updateActive { w ->
            w.copy(exercises = w.exercises.map { e -> e.copy(sets = e.sets.map { it.copy(kg = kg, reps = "8", done = true, doneAtMs = System.currentTimeMillis()) }) })
        }
        ui.onNodeWithContentDescription("Open workout").performClick()
        ui.onNodeWithText("Finish").performClick()
        ui.onNodeWithText("Save & finish").performClick()
        // The completion header shows the summary is open, which the callers' next taps depend on.
        ui.onNodeWithText("WORKOUT COMPLETE").assertExists()
    }

    /** The share-sheet intent started last, with the Uri of the image it carries. */
    private fun sharedImage(): Uri {
        // Robolectric records the intents the activity started. nextStartedActivity takes one off
        // that record per call, so the sticker and the card each read their own share.
        val chooser = shadowOf(ui.activity).nextStartedActivity
        // The share goes through a chooser, with the send intent nested inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload needs API 33, so the deprecated untyped one is
        // used here and below.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The image has to be offered as PNG.
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun homeListsHistoryAndQuickStartsAWorkout() {
        // The workout is finished through the store only, so Home must find it with no navigation.
        finishWorkout("Push")
        // Home's activity row opens the workout's summary; Done returns to Home.
        ui.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Push"))
        ui.onNodeWithText("Push").performClick()
        ui.onNodeWithText("WORKOUT COMPLETE").assertExists()
        ui.onNodeWithText("Done").performClick()
        // After Done, neither the summary nor the strength home is showing, and the Home activity
        // header is back.
        ui.onNodeWithText("WORKOUT COMPLETE").assertDoesNotExist()
        ui.onNodeWithText("STRENGTH TRAINING").assertDoesNotExist()
        ui.onNodeWithText("ACTIVITY").assertExists()
        ui.openStrength()
        // The starter section lists ten templates.
        ui.onNodeWithText("Kestrel Starter Templates (10)").assertExists()
        // The auto heart-rate switch writes through the store.
        assertTrue(store.db.value.autoHr)
        // onNode needs exactly one match, so the auto heart-rate switch has to be the only
        // toggleable node on this screen.
        ui.onNode(isToggleable()).performClick()
        assertFalse(store.db.value.autoHr)

        ui.onNodeWithText("History").performClick()
        ui.onNodeWithText("Push").assertExists()
        ui.onNodeWithText("1 \u00d7 Bench Press (Barbell)").assertExists()

        ui.onNodeWithText("Start").performClick()
        ui.onNodeWithText("Start an Empty Workout").performClick()
        // Lets the start settle before the store is read.
        ui.waitForIdle()
        val active = store.active.value!!
        assertTrue(active.exercises.isEmpty())
        // An empty workout starts with no exercises and no template id.
        assertEquals(null, active.templateId)
    }

    @Test
    fun templatesAreSavedDuplicatedDeletedAndStartedOverARunningWorkout() {
        ui.openStrength()
        // The first card menu is the first starter's, Full Body A.
        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Save to My Templates").performClick()
        // single() holds with the ten starters on screen, so templates() counts only the user's
        // own templates. The saved copy is not marked as a starter.
        val saved = store.templates().single()
        assertEquals("Full Body A", saved.name)
        assertFalse(saved.starter)

        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Duplicate").performClick()
        // Duplicating appends a copy named with a " (copy)" suffix after the original.
        assertEquals(listOf("Full Body A", "Full Body A (copy)"), store.templates().map { it.name })

        ui.onAllNodesWithText("⋯").onFirst().performClick()
        ui.onNodeWithText("Delete").performClick()
        ui.onNodeWithText("Delete template?").assertExists()
        // By now the menu item is gone, so this Delete matches only the dialog's confirm button.
        ui.onNodeWithText("Delete").performClick()
        // Deleting removed the first-listed template, the saved one, and left only the copy.
        val copy = store.templates().single()
        assertEquals("Full Body A (copy)", copy.name)

        // A starter's preview has no Edit; the user's own template has one.
        ui.onNodeWithText("Push").performScrollTo().performClick()
        // A starter's preview has no Edit action.
        ui.onNodeWithText("Edit").assertDoesNotExist()
        // Adding the click action picks the button out from any other text that also reads Start
        // Workout.
        ui.onNode(hasClickAction() and hasText("Start Workout")).performClick()
        // The running workout records the starter template's id.
        assertEquals("starter-push", store.active.value!!.templateId)
        // Minimising keeps the workout running, so the next start runs into it.
        ui.onNodeWithContentDescription("Minimise").performClick()

        // Starting another over the running workout asks first; discarding starts the new one.
        ui.onNodeWithText("Full Body A (copy)").performClick()
        ui.onNodeWithText("Edit").assertExists()
        ui.onNode(hasClickAction() and hasText("Start Workout")).performClick()
        ui.onNodeWithText("Discard & start new").performClick()
        assertEquals(copy.id, store.active.value!!.templateId)
        // Discarding the running workout does not add it to history.
        assertTrue(store.db.value.history.isEmpty())
    }

    @Test
    fun historyDetailSavesAsTemplateRenamesNotesAndDeletes() {
        // The returned workout is kept so it can be looked up by id after the rename and the note.
        val w = finishWorkout("Push")
        ui.openStrength()
        ui.onNodeWithText("History").performClick()
        ui.onNodeWithText("Push").performClick()
        ui.onNodeWithText("⋯").performClick()
        ui.onNodeWithText("Save as template").performClick()
        // Saving from history creates exactly one template, named after the workout.
        assertEquals("Push", store.templates().single().name)
        // The sheet closed on the Start tab.
        ui.onNodeWithText("My Templates (1)").assertExists()

        ui.onNodeWithText("History").performClick()
        ui.onNodeWithText("Push").performClick()
        ui.onNodeWithText("⋯").performClick()
        ui.onNodeWithText("Rename").performClick()
        // The rename dialog has one text field, so hasSetTextAction alone finds it.
        ui.onNode(hasSetTextAction()).performTextReplacement("Chest day")
        ui.onNodeWithText("Save").performClick()
        assertEquals("Chest day", store.workoutById(w.id)!!.name)

        ui.onNodeWithText("Add a note").performClick()
        ui.onNode(hasSetTextAction()).performTextInput("  Felt strong ")
        ui.onNodeWithText("Save").performClick()
        // The note is stored trimmed: "  Felt strong " becomes "Felt strong".
        assertEquals("Felt strong", store.workoutById(w.id)!!.notes)
        ui.onNodeWithText("Felt strong").assertExists()

        ui.onNodeWithText("⋯").performClick()
        ui.onNodeWithText("Delete workout").performClick()
        // Cancel keeps it; Delete removes it.
        ui.onNodeWithText("Cancel").performClick()
        // Cancel leaves the single workout in history.
        assertEquals(1, store.db.value.history.size)
        ui.onNodeWithText("⋯").performClick()
        ui.onNodeWithText("Delete workout").performClick()
        ui.onNodeWithText("Delete").performClick()
        assertTrue(store.db.value.history.isEmpty())
        // With the last workout deleted, the history tab shows its empty state.
        ui.onNodeWithText("No workouts yet").assertExists()
    }

    @Test
    fun summarySavesANewTemplateThenUpdatesIt() {
        store.start()
        // Started with no template, so the summary offers to save a new template rather than
        // update one.
        store.updateActive { it.copy(exercises = listOf(WExercise(store.newId(), "bench-press-barbell", listOf(WSet(store.newId()))))) }
        finishLive("60")
        ui.onNodeWithText("Save as template").performClick()
        ui.onNodeWithText("Template saved.").assertExists()
        // The template saved from the summary; its id and name are checked against the update
        // below.
        val t = store.templates().single()
        ui.onNodeWithText("Done").performClick()
        // Closing the summary of a live workout lands on the strength home.
        ui.onNodeWithText("STRENGTH TRAINING").assertExists()

        // A workout from that template offers to update it with the day's weights instead.
        store.start(t)
        // This run logs 70 kg against the template's 60, so the update has a new weight to take.
        finishLive("70")
        ui.onNodeWithText("Update \u201c${t.name}\u201d with today's weights").performClick()
        ui.onNodeWithText("Template saved.").assertExists()
        val updated = store.templates().single()
        assertEquals(t.id, updated.id)
        assertEquals("70", updated.exercises.single().sets.single().kg)
        // The update keeps the id, takes 70 as the set weight, and sets lastUsedMs to the end time
        // of the workout just finished.
        assertEquals(store.db.value.history.last().endMs, updated.lastUsedMs)
    }

    @Test
    fun liftStickerAndSelfieCardAreSavedAndShared() {
        // The media store takes the saved images (inserts number from 1 on the activity's resolver).
        val gallery = List(2) { ByteArrayOutputStream() }
        // The resolver shadow lets the test attach streams to given Uris, so images saved through
        // the activity's resolver are written into gallery.
        val resolver = shadowOf(ui.activity.contentResolver)
        // Registers EXTERNAL_CONTENT_URI/1 and /2. The sticker is saved first and the card second,
        // so gallery[0] gets the sticker and gallery[1] the card.
        gallery.forEachIndexed { i, out -> resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/${i + 1}"), out) }
        finishWorkout("Push")
        ui.openStrength()
        ui.onNodeWithText("History").performClick()
        ui.onNodeWithText("Push").performClick()

        ui.onNodeWithContentDescription("Save lift sticker").performClick()
        ui.onNodeWithText("Story sticker").assertExists()
        ui.onNodeWithText("Share").performClick()
        val sticker = sharedImage()
        // Its authority and last path segment point to a non-empty file in the cache directory's
        // share folder.
        assertEquals("com.vallezo.app.files", sticker.authority)
        assertTrue(File(ui.activity.cacheDir, "share/${sticker.lastPathSegment}").length() > 0)
        ui.onNodeWithText("Save").performClick()
        // The sticker toast adds a hint about using it in a story; the card's toast below has no
        // hint.
        assertEquals("Saved to Pictures/LoopLife. Add it to your story as a sticker.", ShadowToast.getTextOfLatestToast())
        assertTrue(gallery[0].size() > 0)

        // The selfie card, from the detail menu (offered while signed in).
        ui.onNodeWithText("⋯").performClick()
        ui.onNodeWithText("Share a selfie").performClick()
        // A selfie from the camera goes behind the card.
        ui.onNodeWithText("Take a selfie").performClick()
        // The camera is started for a result. The test reads that intent to find the output Uri
        // the app asked the camera to write to.
        val capture = shadowOf(ui.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        @Suppress("DEPRECATION")
        val selfie = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val jpeg = ByteArrayOutputStream().also {
            // Gives real JPEG bytes, a 64 by 48 bitmap compressed at quality 90, for the app to
            // decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // Reading the selfie Uri now yields those bytes, as if the camera had written them.
        resolver.registerInputStreamSupplier(selfie) { ByteArrayInputStream(jpeg) }
        // RESULT_OK is delivered with no data intent. The app has to load the image from the
        // output Uri it passed.
        shadowOf(ui.activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The selfie loads asynchronously; Retake selfie appears once it sits behind the card. The
        // wait allows up to 10 s.
        ui.waitUntil(10_000) { ui.onAllNodesWithText("Retake selfie").fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithText("Share").performClick()
        val card = sharedImage()
        assertEquals("com.vallezo.app.files", card.authority)
        assertTrue(File(ui.activity.cacheDir, "share/${card.lastPathSegment}").length() > 0)
        ui.onNodeWithText("Save").performClick()
        assertEquals("Saved to Pictures/LoopLife", ShadowToast.getTextOfLatestToast())
        assertTrue(gallery[1].size() > 0)
        // Exactly two inserts were made, and both use the same relative path.
        assertEquals(listOf("Pictures/LoopLife", "Pictures/LoopLife"),
            resolver.insertStatements.map { it.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH) })
        ui.onNodeWithContentDescription("Back").performClick()
        ui.onNodeWithText("Retake selfie").assertDoesNotExist()
        // Back closes the card and returns to the workout detail, whose exercise row is visible
        // again.
        ui.onNodeWithText("1 \u00d7 Bench Press (Barbell)").assertExists()
    }

    @Test
    fun planIsSharedByCodeReceivedAndStopped() {
        // Saved straight to the store, so one user template exists to share.
        store.saveTemplate(Template("t-legs", "Legs", listOf(WExercise(store.newId(), "squat-barbell", listOf(WSet(store.newId(), reps = "5"))))))
        ui.openStrength()
        ui.onNodeWithText("Share plan").performClick()
        ui.onNodeWithText("Share \u201cRobin's Legs\u201d").performClick()
        // Sharing is asynchronous and writes one row to shared_plans; that row's code column is
        // the code handed out.
        ui.waitUntil(10_000) { harness.backend.rows("shared_plans").isNotEmpty() }
        val code = harness.backend.rows("shared_plans").single()["code"]!!.jsonPrimitive.content
        // The same code is then shown on screen.
        ui.waitUntil(10_000) { ui.onAllNodesWithText(code).fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithText("Done").performClick()

        ui.onNodeWithText("Import").performClick()
        // The code is typed in lower case, so the lookup has to accept it regardless of case.
        ui.onNode(hasSetTextAction()).performTextInput(code.lowercase())
        ui.onNodeWithText("Find plan").performClick()
        ui.waitUntil(10_000) { ui.onAllNodesWithText("PLAN FROM ROBIN RUNNER").fetchSemanticsNodes().isNotEmpty() }
        // Importing adds a second template next to the original Legs.
        ui.onNodeWithText("Add to My Templates").performClick()
        // The copy gets fresh ids and, its name being taken, the sender's first name.
        assertEquals(listOf("Legs", "Legs (Robin)"), store.templates().map { it.name })
        assertEquals("Added to My Templates", ShadowToast.getTextOfLatestToast())

        ui.onNodeWithText("Share plan").performClick()
        // The share sheet lists the user's active codes once they have loaded.
        ui.waitUntil(10_000) { ui.onAllNodesWithText("YOUR CODES").fetchSemanticsNodes().isNotEmpty() }
        ui.onNodeWithText("Stop").performClick()
        // Stop deletes the shared row.
        ui.waitUntil(10_000) { harness.backend.rows("shared_plans").isEmpty() }
    }

    @Test
    fun joinReportsUnknownAndUnreadableCodes() {
        // A plan someone else shared in a format this version can't read.
        val coach = harness.backend.user("coach@example.com", "Alex Coach")
        // A row inserted as another user, holding a templates version that the app refuses to
        // read.
        harness.backend.insertAs(coach, "shared_plans", """{"name":"Coach plan","templates":{"version":9}}""")
        val code = harness.backend.rows("shared_plans").single()["code"]!!.jsonPrimitive.content
        ui.openStrength()
        ui.onNodeWithText("Import").performClick()

        // The interaction is reused; it resolves to the dialog's single text field each time it is
        // used.
        val field = ui.onNode(hasSetTextAction())
        field.performTextInput("ZZZZZZ")
        ui.onNodeWithText("Find plan").performClick()
        // A code with no matching row gives the unknown-code toast. The wait covers the
        // asynchronous lookup.
        ui.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "No plan with that code" }

        // Replacing the text rather than appending means only the real code is searched.
        field.performTextReplacement(code)
        ui.onNodeWithText("Find plan").performClick()
        ui.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "This plan needs a newer version of LoopLife" }
        ui.onNodeWithText("Join a plan").assertExists()
        // The join dialog stays open and nothing is imported.
        assertTrue(store.templates().isEmpty())
    }
}

/** Opens the strength home as a user does: the add button, then the Strength Training tile. */
internal fun SemanticsNodeInteractionsProvider.openStrength() {
    // The negated substring matchers exclude every node that carries any text or content
    // description. That leaves the add button as the only clickable, unlabelled button, and onNode
    // fails if there is more than one.
    onNode(
        SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasClickAction() and
            !hasText("", substring = true) and !hasContentDescription("", substring = true)
    ).performClick()
    // The tile can only be reached after the add button has opened its menu.
    onNodeWithText("Strength Training").performClick()
}
