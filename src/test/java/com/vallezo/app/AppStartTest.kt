/*
 * The app object as Robolectric starts it from the manifest: OnyxApp builds its stores once and
 * closes the loop between the cardio history and the workout heart-rate manager.
 */
package com.vallezo.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @Test
    fun startBuildsTheStoresAndHandsTheCardioHistoryToTheHeartRateManager() {
        val app: OnyxApp = ApplicationProvider.getApplicationContext()
        app.cardio.restoreFrom("""[{"id":7,"activity":"Running","started":1000,"duration":600000,"hr":[],"bp":[]}]""")
        assertEquals(listOf(7L), app.workoutHr.cardioLogs().map { it.id })
    }
}
