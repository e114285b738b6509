/*
 * A start behind every gate (onboarded, signed in, activated, a band paired) opens on the tabs,
 * and the shell asks for the band's runtime permissions; notifications, asked for too, are
 * optional.
 */
package com.vallezo.app

import android.Manifest
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainTabsTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aStartBehindTheGatesShowsTheTabsAndAsksForTheBandPermissions() {
        for (tab in listOf("Home", "Health", "Community", "Club", "Account")) {
            compose.onNode(hasText(tab) and isSelectable()).assertExists()
        }
        compose.onNode(hasText("Home") and isSelectable()).assertIsSelected()
        // SDK 35: scan and connect (granted), and notifications (not granted, yet nothing is shut).
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList(),
        )
    }
}
