/*
 * Shared set-up for tests that start MainActivity: a rule, ordered before the activity's compose
 * rule, that starts the backend stand-in (the app finds it through the system property
 * backend.url) and the Google sign-in stand-in, turns Bluetooth on and grants its permissions (not
 * the optional notification one), and takes the
 * app past as many gates as asked: signed in through the app's own sign-in path, activated (by
 * test-only code: the stand-in refuses every code, as the licence check must), a band paired,
 * onboarding done. By default every gate is passed, so the activity opens on the tabs.
 *
 *   @get:Rule(order = 0) val harness = AppHarness()
 *   @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
 */
package com.vallezo.app

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.vallezo.app.data.account.AccountState
import com.vallezo.app.data.account.AccountStore
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import stubs.google.GoogleSignInStandIn

class AppHarness(
    private val signedIn: Boolean = true,
    private val activated: Boolean = true,
    private val paired: Boolean = true,
    private val onboarded: Boolean = true,
) : TestRule {
    lateinit var backend: BackendStandIn
        private set
    val app: OnyxApp get() = ApplicationProvider.getApplicationContext()

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            backend = BackendStandIn(app.getString(R.string.backend_anon_key)).start()
            System.setProperty("backend.url", backend.url)
            try {
                GoogleSignInStandIn.install(app)
                shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
                shadowOf(app).grantPermissions(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
                if (signedIn) signIn()
                if (activated) activate()
                if (paired) app.store.updateSettings { it.copy(address = BAND_ADDRESS) }
                if (onboarded) {
                    app.getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("done", true).commit()
                }
                base.evaluate()
            } finally {
                backend.stop()
                System.clearProperty("backend.url")
            }
        }
    }

    /** Signs in with the Google sign-in stand-in through AccountStore.signInWithGoogle. */
    fun signIn() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var done: Boolean? = null
        app.account.signInWithGoogle(activity) { done = it }
        waitFor { done != null }
        check(done == true) { "sign-in failed: ${app.account.state.value.error}" }
    }

    /** Test-only: marks the signed-in account activated, as a redeemed licence would. */
    fun activate() {
        val field = AccountStore::class.java.getDeclaredField("_state").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val state = field.get(app.account) as MutableStateFlow<AccountState>
        state.value = state.value.copy(activated = true)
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

    companion object {
        const val BAND_ADDRESS = "41:42:00:00:00:01"
    }
}
