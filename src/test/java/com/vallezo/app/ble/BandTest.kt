/*
 * The band jobs through OnyxApp.band as OnyxApp builds it, on Robolectric's Bluetooth: scanning
 * into the found list, connecting up to service discovery (where the band's hidden identifiers
 * stop every link), reconnecting with growing delays, measurements, settings kept for the next
 * setup, and the BLE log.
 */
package com.vallezo.app.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.OnyxApp
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class BandTest {
    private val app: OnyxApp get() = ApplicationProvider.getApplicationContext()
    private val band get() = app.band
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    private val conn get() = band.state.value.conn
    private val addr = "C0:11:22:33:44:55"

    @Before
    fun bluetoothOn() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    /** Advertising data: the name (if any) and one manufacturer-specific record. */
    private fun advert(address: String, rssi: Int, name: String?, company: Int, vararg data: Int): ScanResult {
        var ad = byteArrayOf(2, 1, 6, (3 + data.size).toByte(), 0xFF.toByte(), company.toByte(), (company shr 8).toByte()) +
            ByteArray(data.size) { data[it].toByte() }
        if (name != null) ad += byteArrayOf((1 + name.length).toByte(), 9) + name.toByteArray()
        @Suppress("DEPRECATION")
        return ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(ad), rssi, 0L)
    }

    private fun device(): BluetoothDevice = adapter.getRemoteDevice(addr)
    private fun gatts() = shadowOf(device()).bluetoothGatts
    private fun linkChange(status: Int, state: Int) = shadowOf(device()).simulateGattConnectionChange(status, state)
    private fun bluetooth(state: Int) {
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(ms: Long, ready: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!ready()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun scanListsBandsStrongestFirst() {
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        scanner.addScanResult(advert("C0:00:00:00:00:0A", -70, null, 0x314C, 0x41, 0x42, 0x07))
        scanner.addScanResult(advert("C0:00:00:00:00:0B", -55, "WP", 0x0059, 0x00))
        scanner.addScanResult(advert("41:42:00:00:00:0C", -80, null, 0x0059, 0x32))
        // Signature data, but neither the name, the "AB" prefix nor the address prefix.
        scanner.addScanResult(advert("C0:00:00:00:00:0D", -40, "Headphones", 0x314C, 0x58, 0x59))

        band.startScan()
        assertEquals(ConnState.SCANNING, conn)
        assertEquals(listOf("C0:00:00:00:00:0B" to -55, "C0:00:00:00:00:0A" to -70, "41:42:00:00:00:0C" to -80),
            band.state.value.found.map { it.address to it.rssi })
        assertTrue(band.state.value.found.all { it.name == "Life-W" })

        // A stronger repeat hit replaces the band's entry and moves it up.
        scanner.scanCallbacks.single().onScanResult(0, advert("C0:00:00:00:00:0A", -50, null, 0x314C, 0x41, 0x42))
        assertEquals(listOf("C0:00:00:00:00:0A", "C0:00:00:00:00:0B", "41:42:00:00:00:0C"), band.state.value.found.map { it.address })

        band.stopScan()
        assertEquals(ConnState.IDLE, conn)
        assertTrue(scanner.scanCallbacks.isEmpty())
    }

    @Test
    fun connectStopsAtServiceDiscoveryWithoutCrashing() {
        band.connect(addr)
        assertEquals(ConnState.CONNECTING, conn)
        assertEquals(addr, app.store.settings.value.address)
        shadowOf(gatts().single()).addDiscoverableService(
            BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY))

        // Connected: discovery runs, and the band's service cannot be named, so the band is refused.
        linkChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals(ConnState.ERROR, conn)
    }

    @Test
    fun lostLinkReconnectsWithGrowingDelays() {
        band.connect(addr)
        linkChange(133, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(ConnState.DISCONNECTED, conn)
        // First retry after 1 s, directly.
        Thread.sleep(600)
        assertEquals(1, gatts().size)
        waitFor(1500) { conn == ConnState.CONNECTING }
        assertEquals(2, gatts().size)
        assertFalse(band.autoPending)

        // Second retry after 3 s; the old handle's events are ignored.
        linkChange(133, BluetoothProfile.STATE_DISCONNECTED)
        assertEquals(ConnState.DISCONNECTED, conn)
        Thread.sleep(2000)
        assertEquals(ConnState.DISCONNECTED, conn)
        waitFor(2000) { conn == ConnState.CONNECTING }
        assertEquals(3, gatts().size)

        // A connection resets the count; Bluetooth going off drops the link with no retry, and
        // coming back on reconnects.
        linkChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals(ConnState.SETTING_UP, conn)
        assertEquals(0, band.directFails)
        bluetooth(BluetoothAdapter.STATE_OFF)
        assertEquals(ConnState.ERROR, conn)
        bluetooth(BluetoothAdapter.STATE_ON)
        waitFor(2500) { conn == ConnState.CONNECTING }
        assertEquals(4, gatts().size)
    }

    @Test
    fun measurementNeedsTheLinkAndEndsOnItsOwnReading() {
        var done: Boolean? = null
        band.measureNow(OnyxProtocol.Measure.HEART_RATE) { done = it }
        assertEquals(false, done)
        assertNull(band.state.value.measuring)

        // The wait ends only on a non-empty reading of the measured kind.
        val hr = BandEvent.HeartRate(listOf(Reading(1L, 72)))
        assertTrue(band.isResult(OnyxProtocol.Measure.HEART_RATE, hr))
        assertFalse(band.isResult(OnyxProtocol.Measure.HEART_RATE, BandEvent.HeartRate(emptyList())))
        assertFalse(band.isResult(OnyxProtocol.Measure.STRESS, hr))
        assertFalse(band.isResult(OnyxProtocol.Measure.HEART_RATE, BandEvent.Measuring("heart rate", true)))

        // A running measurement's mark goes with the link.
        band.setConn(ConnState.CONNECTED)
        band._state.update { it.copy(measuring = "HEART_RATE") }
        bluetooth(BluetoothAdapter.STATE_OFF)
        assertNull(band.state.value.measuring)
    }

    @Test
    fun settingsWaitForTheNextSetupWhileOffline() {
        band.setAutoMeasure(false, 60)
        band.setUserProfile(false, 41, 168, 62, 8000)
        band.setSleepWindow(23 * 60, 7 * 60)
        band.setCardioAutoHr(5)
        val s = app.store.settings.value
        assertEquals(listOf(false, 60, false, 41, 168, 62, 8000, 23 * 60, 7 * 60),
            listOf(s.autoEnabled, s.autoIntervalMin, s.profileMale, s.profileAge, s.profileHeightCm,
                s.profileWeightKg, s.stepGoal, s.sleepStartMin, s.sleepEndMin))
        assertEquals(5, band.cardioAutoHrMin)
        // Nothing goes to the band without a link.
        assertTrue(band.writeQueue.tryReceive().isFailure)
    }

    @Test
    fun logKeepsLinesInMemoryAndInARotatedFile() {
        val log = File(app.filesDir, "ble.log")
        log.writeBytes(ByteArray(4_000_001))
        band.connect(addr)
        assertEquals("connect $addr", band.logLines.value.last())
        assertEquals(4_000_001L, File(app.filesDir, "ble.old.log").length())
        assertTrue(log.readText().trim().endsWith("connect $addr"))
    }
}
