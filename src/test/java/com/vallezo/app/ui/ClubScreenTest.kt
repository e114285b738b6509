/*
 * The Club tab through MainActivity, against the backend stand-in: the live offers of my city,
 * filtered by category, and the offer sheet, where a club member reveals and copies a code and
 * anyone else sees the locked notice.
 */
package com.vallezo.app.ui

import android.content.ClipboardManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ClubScreenTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = harness.app

    /** My profile's city is Karachi. */
    @Before
    fun city() {
        runBlocking { app.account.saveProfile(city = "Karachi") }
    }

    private fun see(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) { see(text); compose.onNodeWithText(text).performClick() }

    private fun club() { tap("Club"); see("Iron Works Gym") }

    /** The paired band links the profile to the club. */
    private fun member() = compose.waitUntil(15_000) { app.account.state.value.profile?.clubMember == true }

    @Test
    fun offersOfMyCityFilteredByCategory() {
        club()
        see("Green Bowl")
        // Lahore's offer and the one that has ended are not shown.
        compose.onAllNodesWithText("Smash Padel").assertCountEquals(0)
        compose.onAllNodesWithText("Recover Lab").assertCountEquals(0)
        // The chip comes before the card, which names its category too.
        compose.onAllNodesWithText("Nutrition").onFirst().performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Iron Works Gym").fetchSemanticsNodes().isEmpty() }
        compose.onAllNodesWithText("Green Bowl").assertCountEquals(1)
        tap("All")
        see("Iron Works Gym")
    }

    @Test
    fun aMemberRevealsAndCopiesACode() {
        member()
        club()
        tap("Iron Works Gym")
        see("First month of membership")
        compose.onAllNodesWithText("Show code").onLast().performClick()
        see("YOUR CODE")
        val code = harness.backend.rows("offer_codes").single()["code"]!!.jsonPrimitive.content
        see(code)
        tap("Copy")
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Code copied" }
        assertEquals(code, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun withoutALinkedBandTheCodeIsLocked() {
        member()
        // The band is unlinked on the server (e.g. from another phone) and the profile reloaded.
        runBlocking {
            val me = app.account.supabase.session!!.userId
            app.account.supabase.update("profiles", "id=eq.$me", """{"band_id":null}""")
            app.account.refreshProfile()
        }
        club()
        tap("Iron Works Gym")
        see("Connect your LoopLife band to unlock this code")
        // No reveal button in the sheet: "Show code" stays on the three cards only.
        compose.onAllNodesWithText("Show code").assertCountEquals(3)
        compose.onAllNodesWithText("YOUR CODE").assertCountEquals(0)
    }
}
