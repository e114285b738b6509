/*
 * What the health and workout stores keep on disk: a full reading list keeps its newest readings,
 * and a file that cannot be read at start is kept aside instead of being overwritten.
 */
package com.vallezo.app.data

import com.vallezo.app.OnyxApp
import com.vallezo.app.ble.BandEvent
import com.vallezo.app.ble.Reading
import com.vallezo.app.data.workout.WorkoutStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreFilesTest {
    private val app = RuntimeEnvironment.getApplication() as OnyxApp

    @Test
    fun aFullReadingListKeepsTheNewest() {
        app.store.apply(BandEvent.HeartRate(List(20_000) { Reading(1_000L + it, 60) }))
        app.store.apply(BandEvent.HeartRate(listOf(Reading(50_000L, 90))))
        val hr = app.store.data.value.heartRate
        assertEquals(20_000, hr.size)
        assertEquals(Reading(50_000L, 90), hr.last())
    }

    @Test
    fun anUnreadableFileIsKeptAside() {
        val health = File(app.filesDir, "health.json")
        val broken = """{"hr":[[1700000000000,72],[1700000060000]]}"""
        health.writeText(broken)
        HealthStore(app).apply(BandEvent.HeartRate(listOf(Reading(1L, 60))))
        assertEquals(broken, File(app.filesDir, "health.bad.json").readText())

        val workouts = File(app.filesDir, "workouts.json")
        workouts.writeText("""{"history":[{"id":1,""")
        val store = WorkoutStore(app)
        store.start(null)
        store.finish()
        assertEquals("""{"history":[{"id":1,""", File(app.filesDir, "workouts.bad.json").readText())
    }
}
