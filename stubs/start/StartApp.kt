/*
 * The start command (the README's), not a test: its name keeps it out of `mvn -B test`.
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the backend and Google sign-in stand-ins (stubs/backend, stubs/google), then the app on
 * Robolectric as the manifest declares it: OnyxApp, then the launcher activity (MainActivity). It
 * lets the screen settle and saves what it shows as target/start.png. A first start shows
 * onboarding.
 */
package stubs.start

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.MainActivity
import com.vallezo.app.OnyxApp
import com.vallezo.app.R
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendStandIn
import stubs.google.GoogleSignInStandIn

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app: OnyxApp = ApplicationProvider.getApplicationContext()
        val backend = BackendStandIn(app.getString(R.string.backend_anon_key)).start()
        System.setProperty("backend.url", backend.url)
        GoogleSignInStandIn.install(app)
        try {
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            ActivityScenario.launch<MainActivity>(launcher).use {
                compose.waitForIdle()
                val screen = compose.onRoot().captureToImage().asAndroidBitmap()
                val file = File("target/start.png")
                file.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("App started; the screen is in ${file.absolutePath}")
            }
        } finally {
            backend.stop()
            System.clearProperty("backend.url")
        }
    }
}
