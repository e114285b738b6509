/*
 * The Account tab through MainActivity, started behind the gates (AppHarness): sign-out, account
 * deletion, profile editing with a camera or gallery photo, the band and body settings, demo data
 * and onboarding replay; then the rules those jobs rest on. The camera and the gallery are
 * answered through Robolectric's record of the activities started for a result.
 */
package com.vallezo.app.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import com.vallezo.app.ble.ConnState
import com.vallezo.app.data.DemoData
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountScreenTest {
    /**
     * With order 0 this rule wraps the compose rule, so the harness is set up before MainActivity
     * launches and is torn down after the activity closes.
     */
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, not stored values, so each use reads the harness's current objects; uid
     * throws on a null session, so read it while signed in.
     */
    private val app get() = harness.app
    private val backend get() = harness.backend
    private val uid get() = app.account.supabase.session!!.userId
    private val activity get() = compose.activity

    /**
     * The header check makes a test fail right here if the tab click did not land on the account
     * view.
     */
    private fun openAccount() {
        compose.onNodeWithText("Account").performClick()
        compose.onNodeWithText("YOUR ACCOUNT").assertExists()
    }

    /**
     * onNodeWithText needs exactly one node with this exact text, and the scroll brings a node
     * below the fold into view before it is acted on.
     */
    private fun node(text: String) = compose.onNodeWithText(text).performScrollTo()
    /**
     * For a text field, the text that hasText matches includes its label, so this finds the
     * editable node labelled [label].
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Nothing is waited for and zero matches give false, so this can serve as the condition inside
     * waitUntil.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * single throws if the profiles table has no row, or more than one, whose id equals the
     * signed-in uid.
     */
    private fun serverProfile() = backend.rows("profiles").single { it["id"]!!.jsonPrimitive.content == uid }

    /** The next activity started for a result with [action]; answered by [answer]. */
    private fun answer(action: String, code: Int, data: Intent? = null, before: (Intent) -> Unit = {}) {
        val shadow = shadowOf(activity)
        // Each read pops one started-for-result record, and records with another action are
        // dropped. The sequence ends at null, so first throws if no matching activity was started.
        val started = generateSequence { shadow.nextStartedActivityForResult }.first { it.intent.action == action }
        // This runs before the result is delivered, so a test can put a file where the intent
        // points before the app reads it.
        before(started.intent)
        shadow.receiveResult(started.intent, code, data)
    }

    /**
     * mkdirs runs first because the cache subfolder may not exist yet; use closes the stream once
     * the 300×200 JPEG is written at quality 90.
     */
    private fun photo(file: File) = file.apply { parentFile!!.mkdirs() }.outputStream().use {
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /**
     * Toggleable nodes are reached through this, since a switch may sit below the fold.
     */
    private fun SemanticsNodeInteraction.click() = performScrollTo().performClick()

    // --- the jobs --------------------------------------------------------------------------------

    @Test
    fun signOutReturnsToTheSignInGate() {
        openAccount()
        node("Sign out").performClick()
        // Sign-out completes asynchronously, so the gate's text is polled for up to 15 seconds
        // before the session is checked.
        compose.waitUntil(15_000) { shows("Sign in to LoopLife") }
        assertNull(app.account.supabase.session)
    }

    @Test
    fun deleteAccountAsksFirstThenRemovesIt() {
        openAccount()
        // Captured here because the uid getter reads the session, which is gone once the account
        // is deleted.
        val uid = uid
        node("Delete account").performClick()
        compose.onNodeWithText("Delete your account?").assertExists()
        // The exact match picks the dialog's button and not the "Delete account" row that is still
        // behind it.
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(15_000) { !app.account.state.value.signedIn }
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast())
        assertTrue(backend.rows("profiles").none { it["id"]!!.jsonPrimitive.content == uid })
    }

    @Test
    fun profileEditWithACameraPhotoIsSaved() {
        openAccount()
        node("Edit profile").performClick()
        node("Take photo").performClick()
        // The result's Intent carries no data, so the photo is found only at the EXTRA_OUTPUT
        // location that the check inside asserts is set.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, Intent()) {
            // The camera app writes its picture where the intent says.
            assertNotNull(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))
            photo(File(app.cacheDir, "share/profile-photo.jpg"))
        }
        // Editing starts only after the loading text is gone, so the decoded photo is in place
        // before Save.
        compose.waitUntil(15_000) { !shows("Loading photo…") }
        field("Name").performTextReplacement("Ann Lee")
        node("Lahore").performClick()
        field("Home gym (optional)").performTextReplacement("Iron Hall")
        // onNode fails unless exactly one toggleable exists; the check on share_workouts below
        // expects this one click to leave it false.
        compose.onNode(isToggleable()).click()
        node("Save").performClick()
        compose.waitUntil(15_000) { shows("YOUR ACCOUNT") }

        val row = serverProfile()
        assertEquals("Ann Lee", row["name"]!!.jsonPrimitive.content)
        assertEquals("Lahore", row["city"]!!.jsonPrimitive.content)
        assertEquals("Iron Hall", row["home_gym"]!!.jsonPrimitive.content)
        // A JSON boolean's content is its literal text, so false compares as the string "false".
        assertEquals("false", row["share_workouts"]!!.jsonPrimitive.content)
        assertNotNull(backend.file("avatars/$uid/avatar.jpg"))
        // The account card joins city and home gym with " · ".
        compose.onNodeWithText("Lahore · Iron Hall").assertExists()
    }

    @Test
    fun aGalleryPhotoIsUploaded() {
        openAccount()
        node("Edit profile").performClick()
        node("Choose from gallery").performClick()
        // also(::photo) writes the JPEG into the file and then yields the File itself for the Uri.
        val picked = File(app.filesDir, "picked.jpg").also(::photo)
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        compose.waitUntil(15_000) { !shows("Loading photo…") }
        // A city is needed before Save is enabled (see saveNeedsANameAndACity).
        node("Karachi").performClick()
        node("Save").performClick()
        compose.waitUntil(15_000) { shows("YOUR ACCOUNT") }
        assertNotNull(backend.file("avatars/$uid/avatar.jpg"))
    }

    @Test
    fun settingsAreStoredAndSentToTheBand() {
        openAccount()
        compose.onNodeWithText("Not connected").assertExists()
        // Writing the band's state flow directly drives the status line without a real connection;
        // the next line returns the state to IDLE.
        app.band._state.update { it.copy(conn = ConnState.CONNECTED, battery = 82) }
        compose.onNodeWithText("Connected · 82% battery").assertExists()
        app.band._state.update { it.copy(conn = ConnState.IDLE) }

        // Whatever the start, the switch ends on: if it was off, one click turns it on; if it was
        // on, two clicks turn it off and back on.
        val wasOn = app.store.settings.value.autoEnabled
        compose.onNode(isToggleable()).click()
        assertEquals(!wasOn, app.store.settings.value.autoEnabled)
        if (wasOn) compose.onNode(isToggleable()).click()
        node("30 min").performClick()
        assertEquals(30, app.store.settings.value.autoIntervalMin)

        // "Female" is stored as profileMale = false.
        node("Female").performClick()
        field("Age").performTextReplacement("34")
        field("Height").performTextReplacement("168")
        field("Weight").performTextReplacement("61")
        field("Daily step goal").performTextReplacement("9000")
        node("Save body profile").performClick()
        val s = app.store.settings.value
        assertEquals(listOf(false, 34, 168, 61, 9000), listOf(s.profileMale, s.profileAge, s.profileHeightCm, s.profileWeightKg, s.stepGoal))
        // The toast speaks of a later sync because conn was set back to IDLE above.
        assertEquals("Profile saved; it will sync when your band connects.", ShadowToast.getTextOfLatestToast())

        // The "Over 10,000" choice is stored as 12000.
        node("Over 10,000").performClick()
        assertEquals(12000, app.store.settings.value.typicalSteps)

        node("Privacy policy").performClick()
        // Plain started activities are popped until a VIEW intent appears; first throws if none
        // was started.
        val view = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://app-policy.example/privacy", view.dataString)
    }

    @Test
    fun loadDemoDataFillsTheStores() {
        openAccount()
        node("Load demo data").performClick()
        assertTrue(DemoData.enabled)
        assertNotNull(app.workouts.active.value)
    }

    @Test
    fun replayOnboardingRunsItAgain() {
        openAccount()
        node("Replay onboarding").performClick()
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Your body,", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        // The default passed is true, so this passes only if "done" is stored as false.
        assertFalse(app.getSharedPreferences("onboarding", 0).getBoolean("done", true))
    }

    // --- the rules they rest on ------------------------------------------------------------------

    @Test
    fun bodyProfileValuesMustBeInRange() {
        openAccount()
        val before = app.store.settings.value
        field("Age").performTextReplacement("4")
        node("Save body profile").performClick()
        assertEquals("Check age, height, weight and step goal values.", ShadowToast.getTextOfLatestToast())
        // Settings are compared whole, so a rejected save must leave every field unchanged, not
        // only the age.
        assertEquals(before, app.store.settings.value)

        // The lowest values of each range are accepted.
        field("Age").performTextReplacement("5")
        field("Height").performTextReplacement("80")
        field("Weight").performTextReplacement("20")
        field("Daily step goal").performTextReplacement("1000")
        node("Save body profile").performClick()
        val s = app.store.settings.value
        assertEquals(listOf(5, 80, 20, 1000), listOf(s.profileAge, s.profileHeightCm, s.profileWeightKg, s.stepGoal))
    }

    @Test
    fun saveNeedsANameAndACity() {
        openAccount()
        node("Edit profile").performClick()
        field("Your city").performTextReplacement("")
        // An empty city disables Save.
        compose.onNodeWithText("Save").performScrollTo().assertIsNotEnabled()
        // A typed city takes a capital first letter and is enough; a blank name is not.
        field("Your city").performTextReplacement("quetta")
        // A name of one space counts as blank, so Save stays disabled even with a city typed.
        field("Name").performTextReplacement(" ")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Name").performTextReplacement("Ann")
        node("Save").performClick()
        compose.waitUntil(15_000) { shows("YOUR ACCOUNT") }
        // The typed "quetta" is stored with a capital first letter.
        assertEquals("Quetta", serverProfile()["city"]!!.jsonPrimitive.content)
    }

    @Test
    fun aCancelledOrUnreadablePhotoChangesNothing() {
        openAccount()
        node("Edit profile").performClick()
        node("Take photo").performClick()
        // A cancelled camera result never starts loading.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED)
        assertFalse(shows("Loading photo…"))

        node("Choose from gallery").performClick()
        // A text file answered as the gallery pick fails to decode, and the app reports it with a
        // toast.
        val notAPhoto = File(app.filesDir, "notes.txt").apply { writeText("not a picture") }
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notAPhoto)))
        compose.waitUntil(15_000) { !shows("Loading photo…") }
        assertEquals("Couldn't open that photo.", ShadowToast.getTextOfLatestToast())
        node("Karachi").performClick()
        node("Save").performClick()
        compose.waitUntil(15_000) { shows("YOUR ACCOUNT") }
        assertNull(backend.file("avatars/$uid/avatar.jpg"))
        // The ?: JsonNull lets this pass whether avatar_url is absent from the row or stored as
        // null.
        assertEquals(JsonNull, serverProfile()["avatar_url"] ?: JsonNull)
    }

    @Test
    fun aFailedSaveKeepsTheEditorOpenWithTheMessage() {
        openAccount()
        node("Edit profile").performClick()
        // Ending the user's sessions on the server makes the Save below fail with the
        // expired-session message.
        backend.endSessionsOf(uid)
        node("Karachi").performClick()
        node("Save").performClick()
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your session expired. Sign in again.", ShadowToast.getTextOfLatestToast())
        // The editor's header remains, showing that a failed save does not return to the account
        // view.
        compose.onNodeWithText("YOUR PROFILE").assertExists()
    }
}
