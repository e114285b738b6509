/*
 * The band's foreground service as the app starts it: an ongoing notification on the "band"
 * channel, a reconnect to the saved band, and a restart by the system if it is killed.
 */
package com.vallezo.app.ble

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.bluetooth.BluetoothManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.OnyxApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BandServiceTest {
    private val app: OnyxApp get() = ApplicationProvider.getApplicationContext()

    @Test
    fun startRunsInTheForegroundAndReconnectsTheSavedBand() {
        // These are the conditions the app would have before the service starts: connect
        // permission, Bluetooth on, and a saved band to reconnect to.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(BluetoothManager::class.java).adapter).setEnabled(true)
        app.store.updateSettings { it.copy(address = "C0:11:22:33:44:55") }

        // BandService.start only records the start intent on the shadow app; Robolectric does not
        // run the service, so the test takes that intent and drives create and startCommand
        // itself.
        BandService.start(app)
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(BandService::class.java, intent).create().startCommand(0, 1).get()

        val shadow = shadowOf(service)
        // Id 1 is the id BandService passes to startForeground, the same one ForegroundCompat
        // uses.
        assertEquals(1, shadow.lastForegroundNotificationId)
        val n = shadow.lastForegroundNotification
        assertEquals("band", n.channelId)
        assertTrue(n.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(NotificationManager.IMPORTANCE_MIN,
            app.getSystemService(NotificationManager::class.java).getNotificationChannel("band").importance)
        // CONNECTING shows that the start went on to a connection attempt to the saved address.
        assertEquals(ConnState.CONNECTING, app.band.state.value.conn)
        // A second start command, with start id 2, returns the restart mode directly; START_STICKY
        // asks the system to recreate the service after it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 2))
    }
}
