/*
 * The rules a cardio session rests on, through the app's own CardioWorkoutManager: the ticker ends
 * a session at its target, paused time is not counted, and finishing takes steps and active kcal
 * from the band's day counters (at once when linked, after the next sync when not).
 */
package com.vallezo.app.data

import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.ConnState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CardioWorkoutManagerTest {
    private val app = RuntimeEnvironment.getApplication() as OnyxApp
    private val cardio = app.cardio

    /** The manager's collectors and ticker run on their own threads. */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun tickerFinishesTheSessionAtItsClampedTarget() {
        // Two minutes is below the 5-minute floor.
        cardio.start("Running", 2)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        waitFor("auto-finish") { cardio.active.value == null }
        val log = cardio.history.value.single()
        assertEquals("Running", log.activity)
        assertEquals(300_000L, log.durationMs)
    }

    @Test
    fun pausedTimeIsNotCounted() {
        cardio.start("Padel", 30)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        cardio.pause()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        assertEquals(120_000L, cardio.active.value!!.elapsed())
        cardio.resume()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        assertEquals(180_000L, cardio.finish()!!.durationMs)
    }

    @Test
    fun linkedFinishTakesStepsAndKcalFromTheDayCounters() {
        app.store.apply(BandEvent.Today(steps = 4_000, distanceM = 0, kcal = 1_500))
        // A sync in progress counts as linked (a link past discovery cannot be made on this host).
        app.band.setConn(ConnState.SYNCING)
        cardio.start("Cycling", 30)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20))
        app.store.apply(BandEvent.Today(steps = 6_400, distanceM = 0, kcal = 1_900))
        val log = cardio.finish()!!
        assertEquals(2_400L, log.steps)
        assertEquals(400L, log.activeKcal)
        assertEquals(false, log.awaitingBand)
    }

    @Test
    fun offlineFinishWaitsForTheNextSync() {
        app.store.apply(BandEvent.Today(steps = 4_000, distanceM = 0, kcal = 1_500))
        cardio.start("Running", 30)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20))
        val log = cardio.finish()!!
        assertTrue(log.awaitingBand)
        assertNull(log.steps)
        // The sync must be stamped after the log's end.
        Thread.sleep(5)
        app.store.apply(BandEvent.Today(steps = 7_000, distanceM = 0, kcal = 1_800))
        waitFor("reconcile") { !cardio.history.value.single().awaitingBand }
        assertEquals(3_000L, cardio.history.value.single().steps)
        assertEquals(300L, cardio.history.value.single().activeKcal)
    }
}
