/*
 * The gates in front of the tabs, each met by MainActivity as Root picks it: sign-in through the
 * stand-ins, activation (a licence: every code is refused, so the gate stays shut) and pairing a
 * band found by a scan.
 */
package com.vallezo.app

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SignInGateTest {
    /**
     * Paired and onboarded keep their defaults, so sign-in is the first gate Root shows;
     * activation is left off too, so the fresh account's state after sign-in comes only from the
     * app.
     */
    @get:Rule(order = 0) val harness = AppHarness(signedIn = false, activated = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signingInThroughTheStandInsPassesTheSignInGate() {
        compose.onNodeWithText("Sign in to LoopLife").assertExists()
        compose.onNodeWithText("Continue with Google").performClick()
        // Sign-in finishes on the app's Dispatchers.Main, which only moves while waitFor idles the
        // main looper, so the test waits on the account state before it looks at the screen.
        harness.waitFor { harness.app.account.state.value.let { it.signedIn && it.activated == false } }
        // Past sign-in, the next gate: a new account is not activated.
        compose.onNodeWithText("Activate your Life-W").assertExists()
        // The sign-in text being gone shows the activation screen replaced the sign-in gate rather
        // than sitting on top of it.
        compose.onNodeWithText("Sign in to LoopLife").assertDoesNotExist()
    }
}

@RunWith(AndroidJUnit4::class)
class ActivationGateTest {
    @get:Rule(order = 0) val harness = AppHarness(activated = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun aRefusedCodeKeepsTheActivationGateShut() {
        compose.onNodeWithText("Activation code").performTextInput("abcd-1234-efgh")
        compose.onNodeWithText("Activate").performClick()
        // The refusal comes back asynchronously; onAllNodes is used because, unlike
        // onNodeWithText, it does not fail while nothing matches, so it can be polled as waitFor
        // idles the looper.
        harness.waitFor {
            compose.onAllNodes(hasText("This activation code isn't valid.")).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(false, harness.app.account.state.value.activated)
        compose.onNodeWithText("Activate your Life-W").assertExists()
    }
}

@RunWith(AndroidJUnit4::class)
class PairScreenTest {
    /**
     * With no saved band address, and every other gate passed, Root opens on the pairing screen.
     */
    @get:Rule(order = 0) val harness = AppHarness(paired = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun thePairingScreenListsAScannedBandAndPairsIt() {
        val adapter = harness.app.getSystemService(BluetoothManager::class.java).adapter
        // A band's advertisement: flags, then manufacturer data 0x314C starting "AB".
        val advert = byteArrayOf(2, 1, 6, 5, 0xFF.toByte(), 0x4C, 0x31, 0x41, 0x42)
        @Suppress("DEPRECATION")
        val result = ScanResult(adapter.getRemoteDevice("41:42:00:00:00:07"), ScanRecord.parseFromBytes(advert), -60, 0L)
        // Letting the pairing screen compose starts its scan, so the shadow scanner holds the
        // callback that single() expects to find exactly once.
        compose.waitForIdle()
        compose.runOnUiThread { shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single().onScanResult(0, result) }

        // The found band is listed under its address; tapping it saves that address, which is what
        // the harness sets to mark a band paired, so Root goes on to the tabs.
        compose.onNodeWithText("41:42:00:00:00:07").performClick()
        assertEquals("41:42:00:00:00:07", harness.app.store.settings.value.address)
        compose.onNode(hasText("Home") and isSelectable()).assertExists()
    }
}
