/*
 * The health jobs through MainActivity, started behind the gates: Home with its dials, last night,
 * score detail and background card; the Health tab's trend cards with range and period
 * navigation; the Track screen's measure, find, log, automatic tracking, sync and disconnect; week
 * steps by week; and demo data on these screens. Readings go into the app's HealthStore as the
 * band's events would put them there.
 */
package com.vallezo.app.ui

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.ConnState
import com.vallezo.app.ble.Reading
import com.vallezo.app.ble.SleepPart
import com.vallezo.app.data.DemoData
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen keeps the cards of a tab on it, so most checks need no scrolling.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class HealthScreensTest {
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = harness.app
    private val today = LocalDate.now()

    private fun at(day: LocalDate, hour: Int) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun scrollTo(text: String): SemanticsMatcher = hasText(text).also {
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(it)
    }

    private fun click(text: String) {
        compose.onNode(scrollTo(text)).performClick()
    }

    private fun waitForLog(line: String) = compose.waitUntil(10_000) { line in app.band.logLines.value }

    private fun openTrack() {
        compose.onNodeWithText("Health").performClick()
        click("Track your body")
        compose.onNodeWithContentDescription("Back").assertExists()
    }

    @Test
    fun homeShowsTheDayAndADialOpensItsScoreDetail() {
        val start = at(today, 0) - 3_600_000L
        app.store.apply(BandEvent.Sleep(today.toString(), listOf(SleepPart(start, 300, 2), SleepPart(start + 300 * 60_000L, 120, 1))))
        scrollTo("LAST NIGHT")
        compose.onAllNodesWithText("7h 0m").onFirst().assertExists()

        click("Sleep")
        compose.onNodeWithText("SLEEP · TODAY").assertExists()
        compose.onNodeWithText("87%").assertExists()
        scrollTo("Deep")
        compose.onNodeWithText("5h 0m").assertExists()
        click("BACK")

        // "Not now" hides the background access card.
        click("Not now")
        compose.onNodeWithText("KEEP YOUR BAND CONNECTED").assertDoesNotExist()
    }

    @Test
    fun healthTabTrendsStepByRangeAndPeriod() {
        app.store.apply(BandEvent.HeartRate(listOf(
            Reading(at(today, 0) + 60_000, 70), Reading(at(today, 0) + 120_000, 80), Reading(at(today.minusDays(8), 10), 50),
        )))
        compose.onNodeWithText("Health").performClick()
        scrollTo("HEART RATE")
        compose.onNodeWithText("80").assertExists()
        // This week averages 75 against 50 the week before.
        compose.onNodeWithText("AVG 50%").assertExists()
        compose.onNodeWithText("Average 75 bpm · 50 bpm the period before").assertExists()

        compose.onAllNodesWithContentDescription("Earlier").onFirst().performClick()
        compose.onNodeWithText(periodLabel(TrendRange.WEEK, today.minusDays(7), 1)).assertExists()
        compose.onNodeWithText("50").assertExists()
        // Nothing older, so no further back.
        compose.onAllNodesWithContentDescription("Earlier").onFirst().assertIsNotEnabled()

        compose.onAllNodesWithText("Day").onFirst().performClick()
        compose.onNodeWithText("Yesterday").assertExists()
        compose.onNodeWithText("No heart rate readings for this period yet.").assertExists()

        // A tapped dial opens its score detail.
        click("Recovery")
        compose.onNodeWithText("RECOVERY · TODAY").assertExists()
    }

    @Test
    fun trackWithoutALinkWaitsToMeasureShowsTheLogAndDisconnects() {
        openTrack()
        // No band link on this host: the measure buttons wait for one.
        compose.onAllNodesWithText("Measure").assertAll(isNotEnabled())
        // With Bluetooth on, Sync now reconnects the saved band first.
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(true)
        app.band.disconnect(false)
        click("Sync now")
        assertEquals(ConnState.CONNECTING, app.band.state.value.conn)
        val line = "connect ${AppHarness.BAND_ADDRESS}"
        waitForLog(line)

        click("Log")
        scrollTo(line)
        click("Hide log")
        compose.onNodeWithText(line).assertDoesNotExist()

        click("Disconnect strap")
        assertNull(app.store.settings.value.address)
        compose.onNodeWithText("Pair your Life-W").assertExists()
    }

    @Test
    fun autoTrackingCardSavesTheSwitchAndInterval() {
        openTrack()
        click("10 min")
        compose.onNode(isToggleable()).performClick()
        val settings = app.store.settings.value
        assertEquals(10, settings.autoIntervalMin)
        assertFalse(settings.autoEnabled)
    }

    @Test
    fun weekStepsTotalAndAverageTheShownWeek() {
        app.store.apply(BandEvent.HourlySteps(today.minusDays(1).toString(), listOf(1000, 3000)))
        app.store.apply(BandEvent.HourlySteps(today.minusDays(2).toString(), listOf(6000)))
        app.store.apply(BandEvent.HourlySteps(today.minusDays(8).toString(), listOf(7000)))
        openTrack()
        // Days without steps are left out of the average.
        scrollTo("STEPS THIS WEEK")
        compose.onNodeWithText("10,000 steps total · 5,000 daily average").assertExists()
        compose.onNodeWithText("6.0k").assertExists()

        compose.onNodeWithContentDescription("Earlier").performClick()
        compose.onNodeWithText(periodLabel(TrendRange.WEEK, today.minusDays(7), 1)).assertExists()
        compose.onNodeWithText("7,000 steps total · 7,000 daily average").assertExists()
        // A week without any steps still draws.
        compose.onNodeWithContentDescription("Earlier").performClick()
        compose.onNodeWithText("0 steps total · 0 daily average").assertExists()
    }

    @Test
    fun demoDataFillsHomeAndHealth() {
        DemoData.load(app)
        scrollTo("LAST NIGHT")
        compose.onAllNodesWithText(hm(app.store.data.value.sleepMinutes(today))).onFirst().assertExists()

        // Yesterday was a gym day.
        val yesterday = today.minusDays(1)
        compose.onNodeWithText(yesterday.format(java.time.format.DateTimeFormatter.ofPattern("EEE d"))).performScrollTo().performClick()
        val workout = app.workouts.workoutsOn(yesterday).single()
        scrollTo(workout.name)

        compose.onNodeWithText("Health").performClick()
        scrollTo("TRAINING HEART RATE")
        compose.onNodeWithText("${workout.name} · ${com.vallezo.app.ui.workout.shortDate(workout.startMs)}").assertExists()
        scrollTo("STEPS THIS WEEK")
    }
}
