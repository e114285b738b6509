/*
 * Join links (https://…/j/CODE), whether they start the app or reach it running: the cleaned code
 * is kept for Community, which opens its join dialog with it; a code too short once cleaned is
 * dropped.
 */
package com.vallezo.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class JoinLinkTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private fun link(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse("https://app-site.example$path"))

    @Test
    fun aLinkThatStartsTheAppOpensTheJoinDialogWithItsCleanedCode() {
        Robolectric.buildActivity(MainActivity::class.java, link("/j/ab-c12d3")).setup()
        compose.onNodeWithText("Join a team").assertExists()
        compose.onNodeWithText("ABC12D").assertExists()
    }

    @Test
    fun aLinkToTheRunningAppIsTakenTooAndAShortCodeIsDropped() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity.newIntent(link("/j/x-12"))
        compose.waitForIdle()
        assertNull(harness.app.pendingTeamCode.value)
        compose.onNode(hasText("Home") and isSelectable()).assertIsSelected()

        activity.newIntent(link("/j/zz9999"))
        compose.onNodeWithText("ZZ9999").assertExists()
    }
}
