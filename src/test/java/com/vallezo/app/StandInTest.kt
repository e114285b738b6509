/*
 * Base of the tests whose jobs reach outside services: each test gets the backend stand-in on a
 * free port (the app's client finds it through the system property backend.url) and the Google
 * sign-in stand-in, and drives the app through OnyxApp as Robolectric created it.
 */
package com.vallezo.app

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import stubs.google.GoogleSignInStandIn

abstract class StandInTest {
    lateinit var backend: BackendStandIn
    val app: OnyxApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startStandIns() {
        backend = BackendStandIn(app.getString(R.string.backend_anon_key)).start()
        System.setProperty("backend.url", backend.url)
        GoogleSignInStandIn.install(app)
    }

    @After
    fun stopStandIns() {
        backend.stop()
        System.clearProperty("backend.url")
    }

    /** Runs the app's Google sign-in from an activity, as its sign-in buttons do; true on success. */
    fun trySignIn(): Boolean {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var done: Boolean? = null
        app.account.signInWithGoogle(activity) { done = it }
        waitFor { done != null }
        return done!!
    }

    /** Signs in and returns the user's id. */
    fun signIn(): String {
        assertTrue(trySignIn())
        return app.account.supabase.session!!.userId
    }

    /** Runs the main looper (the app's Dispatchers.Main) until [ready] holds. */
    fun waitFor(seconds: Int = 15, ready: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!ready()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun <T> run(block: suspend () -> T): T = runBlocking { block() }
}
