/*
 * The update check through OnyxApp's AppUpdater against releases published on the backend
 * stand-in: offering, putting off, download with the install permission, handing the APK to the
 * package installer, and a failed download.
 */
package com.vallezo.app.data

import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.StandInTest
import com.vallezo.app.data.AppUpdater.State
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Drives the app's updater through check, later, download, openInstallPermission and onResume
 * against releases published on the test backend, reading the outcome from its state flow after
 * each step. Release versions are built from the installed version code, so installed + 1 is newer
 * and installed + 2 supersedes it. Install permission is switched on the Robolectric package
 * manager shadow, and launched intents are read back from the application shadow in launch order.
 */
@RunWith(AndroidJUnit4::class)
class AppUpdaterTest : StandInTest() {
    /**
     * A getter, so each use reads app.updater again instead of keeping one instance.
     */
    private val updater get() = app.updater
    /**
     * Releases are numbered from this value, so the tests do not depend on the build's own version
     * code.
     */
    private val installed get() = PackageInfoCompat.getLongVersionCode(app.packageManager.getPackageInfo(app.packageName, 0))
    /**
     * Byte values wrap every 256 (index 300 holds 44), so a cut or reordered download would not
     * match.
     */
    private val apk = ByteArray(300_000) { it.toByte() }

    @Test
    fun newerReleaseIsOfferedDownloadedAndInstalled() {
        // Nothing is published yet, so the check finds no newer release.
        run { updater.check() }
        assertEquals(State.None, updater.state.value)
        backend.publishRelease(installed + 1, "1.1", "Faster sync", required = false, apk = apk)
        run { updater.check() }
        assertEquals("Faster sync", (updater.state.value as State.Available).release.notes)
        updater.later()
        // After later() the same optional release is no longer offered on the next check.
        run { updater.check() }
        assertEquals(State.None, updater.state.value)

        // A required release cannot be put off.
        backend.publishRelease(installed + 2, "1.2", null, required = true, apk = apk)
        run { updater.check() }
        val release = (updater.state.value as State.Available).release
        assertTrue(release.required)
        updater.later()
        // Put off a required release and the state stays Available with the same release.
        assertEquals(State.Available(release), updater.state.value)

        // With installs from unknown sources denied, download stops at NeedsPermission instead of
        // starting the installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        run { updater.download(release) }
        assertEquals(State.NeedsPermission(release), updater.state.value)
        updater.openInstallPermission()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // Once the permission is granted, onResume starts the installer without another download
        // call.
        updater.onResume()
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // Shared through the app's FileProvider, from the cache folder its paths allow.
        assertEquals("com.vallezo.app.files", install.data!!.authority)
        // The URI's last segment is the file name under cacheDir/updates, and those bytes must
        // equal the published APK.
        assertArrayEquals(apk, File(app.cacheDir, "updates/${install.data!!.lastPathSegment}").readBytes())
    }

    @Test
    fun failedDownloadIsReported() {
        // With apk = null the download of this release fails, giving the Failed state and its
        // message below.
        backend.publishRelease(installed + 1, "1.1", null, required = false, apk = null)
        run { updater.check() }
        val release = (updater.state.value as State.Available).release
        run { updater.download(release) }
        assertEquals(
            State.Failed(release, "Couldn't download the update. Check your connection and try again."),
            updater.state.value,
        )
    }
}
