/*
 * Job K1 through MainActivity, started behind the gates: the "+" sheet's tiles open the duration
 * ring, Start runs a live session that can be cancelled, or minimized to the in-progress strip,
 * paused, resumed and finished; the summary shows the log, Home lists it, and deleting it from its
 * summary takes it out of history.
 */
package com.vallezo.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// A phone-sized screen: the live session is laid out for one, not for Robolectric's 470dp default.
@Config(qualifiers = "w411dp-h891dp")
@RunWith(AndroidJUnit4::class)
class CardioTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val cardio get() = harness.app.cardio

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    /** The "+" button: the one unlabelled button on the tabs. */
    private fun openSheet() {
        compose.onNode(SemanticsMatcher("add button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
                it.config.getOrNull(SemanticsProperties.Text) == null &&
                it.config.getOrNull(SemanticsProperties.ContentDescription) == null
        }).performClick()
        compose.onNodeWithText("LOG AN ACTIVITY").assertExists()
    }

    private fun confirm(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    @Test
    fun pickADurationRunTheSessionAndKeepItsLog() {
        // Padel: the ring opens at 30 minutes; a cancelled session leaves nothing behind.
        openSheet()
        tap("Padel")
        compose.onNodeWithText("How long?").assertExists()
        tap("Start")
        assertEquals(30 * 60_000L, cardio.active.value!!.targetMs)
        tap("Cancel session")
        confirm("Cancel session")
        compose.waitForIdle()
        assertNull(cardio.active.value)
        assertTrue(cardio.history.value.isEmpty())

        // Running: a tap straight below the ring's centre is half a turn, 90 minutes.
        openSheet()
        tap("Running")
        val top = compose.onNodeWithText("30").fetchSemanticsNode().boundsInRoot
        compose.onRoot().performTouchInput { click(Offset(top.center.x, top.top + 100.dp.toPx())) }
        compose.onNodeWithText("90").assertExists()
        tap("Start")
        assertEquals("Running", cardio.active.value!!.activity)
        compose.onNodeWithText("left of 90 min").assertExists()

        // Minimized, the session shows as the strip; a tap on it opens the session again.
        compose.onNodeWithContentDescription("Minimize").performClick()
        compose.onNodeWithText("min left", substring = true).performClick()
        tap("Pause")
        compose.onNodeWithText("Paused").assertExists()
        assertTrue(cardio.active.value!!.paused)
        tap("Resume")
        compose.onNodeWithText("In progress").assertExists()

        tap("Finish")
        confirm("Finish")
        compose.onNodeWithText("Done").assertExists()
        val log = cardio.history.value.single()
        assertEquals("Running", log.activity)
        assertNull(cardio.active.value)

        // Done leaves the log listed on Home; its row opens the summary again, where it is deleted.
        tap("Done")
        val row = hasText("Running") and hasClickAction()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(row)
        compose.onNode(row).performClick()
        tap("Delete")
        confirm("Delete")
        compose.onNodeWithText("Done").assertDoesNotExist()
        compose.onNode(row).assertDoesNotExist()
        assertTrue(cardio.history.value.none { it.id == log.id })
    }
}
