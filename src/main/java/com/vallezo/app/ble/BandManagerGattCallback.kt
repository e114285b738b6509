/*
 * Receives GATT events for the band and drives one link through connect, service discovery, MTU
 * negotiation, notification enabling and then runSetup. It schedules reconnects when the link
 * drops. Most handlers first check that the event belongs to manager.gatt, so events from a
 * replaced connection are ignored or closed. Write completions go to writeDone, and incoming
 * notification payloads go to onPacket through both the old and the new Android callback
 * signatures.
 */
package com.vallezo.app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BandManagerGattCallback(private val manager: BandManager) : BluetoothGattCallback() {
    override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
        // Events from a connection that has since been replaced are closed here so the old client
        // is released.
        if (g != manager.gatt) {
            manager.log("ignoring stale connection event $newState")
            g.close()
            return
        }
        manager.log("connection state $newState status $status")
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // The ownership check is repeated under connLock so the per-link flags are reset
                // only if this GATT is still current at that moment.
                synchronized(manager.connLock) {
                    if (g != manager.gatt) {
                        // A newer connection replaced this one.
                        manager.log("ignoring stale connection event $newState")
                        g.close()
                        return
                    }
                    manager.autoPending = false; manager.directFails = 0
                    manager.notifyRequested = false
                    manager.servicesReady = false; manager.writeChar = null; manager.notifyChar = null
                    manager.setConn(ConnState.SETTING_UP, "Connected, setting up…")
                }
                // The result arrives in onServicesDiscovered, which carries setup forward.
                g.discoverServices()
                // If we're still stuck in setup after 20s, drop the link and let the auto/
                // reconnect path start fresh.
                manager.scope.launch {
                    delay(20_000)
                    // The watchdog acts only if the same link is still in SETTING_UP; the
                    // disconnect then goes through the STATE_DISCONNECTED branch and its retries.
                    if (g == manager.gatt && manager._state.value.conn == ConnState.SETTING_UP) {
                        manager.log("setup timed out, reconnecting")
                        g.disconnect()
                    }
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                // Cancel the jobs tied to this link and reset packet assembly so partial data
                // never carries into the next connection.
                manager.writerJob?.cancel(); manager.setupJob?.cancel(); manager.assembler.reset()
                manager.syncJob?.cancel()
                g.close(); manager.gatt = null
                manager.setConn(ConnState.DISCONNECTED, "Band disconnected")
                // With directFails at 0, 1, 2 and 3 the retries wait 1, 3, 5 and 10 s; from 4 on,
                // every drop waits 10 s and reconnects in autoConnect mode until the count is reset, for example by
                // a successful connect or Bluetooth turning on.
                if (manager.wantConnected) manager.scope.launch {
                    // Fast retries with growing delays while a connection is wanted; once they
                    // are used up, wait 10s and reconnect in autoConnect mode.
                    val fastDelays = listOf(1000L, 3000L, 5000L, 10000L)
                    val tries = manager.directFails
                    if (tries >= fastDelays.size) {
                        delay(10_000)
                        manager.reconnectSaved(recycle = true)
                    } else {
                        manager.directFails = tries + 1
                        delay(fastDelays[tries])
                        manager.reconnectSaved(recycle = false)
                    }
                }
            }
        }
    }

    override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
        if (g != manager.gatt) return
        manager.log("services discovered ($status)")
        // Both protocol characteristics must be present under the service; a missing service or
        // either characteristic rejects the band, and so does a service UUID that cannot be read.
        val svc = runCatching { g.getService(OnyxProtocol.SERVICE) }.getOrNull()
        val write = svc?.getCharacteristic(OnyxProtocol.WRITE)
        val notify = svc?.getCharacteristic(OnyxProtocol.NOTIFY)
        if (write == null || notify == null) {
            manager.setConn(ConnState.ERROR, "Not a LoopLife-compatible band")
            g.disconnect(); return
        }
        manager.writeChar = write; manager.notifyChar = notify; manager.servicesReady = true
        // Ask for a larger MTU; if the request is accepted, give it a moment before enabling
        // notifications, otherwise enable them right away.
        if (g.requestMtu(247)) manager.scope.launch { delay(1500); manager.enableNotifications(g) }
        else manager.enableNotifications(g)
    }

    override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
        // Always advance setup, whatever the status.
        if (g != manager.gatt) return
        manager.log("mtu $mtu (status $status)")
        // servicesReady keeps an MTU callback from enabling notifications before the
        // characteristics are known.
        if (manager.servicesReady) manager.enableNotifications(g)
    }

    override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        manager.log("notifications enabled ($status)")
        // A refused write leaves notifications off, so no reply could reach setup: reconnect.
        if (status != BluetoothGatt.GATT_SUCCESS) { manager.log("couldn't enable notifications, reconnecting"); g.disconnect(); return }
        // The writer is started first, so runSetup begins with the writer running and
        // notifications requested.
        manager.startWriter(g)
        manager.setupJob = manager.scope.launch { manager.runSetup() }
    }

    override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
        // Forwards every write completion status to writeDone, whatever the characteristic.
        manager.writeDone.trySend(Unit)
    }

    @Deprecated("pre-TIRAMISU")
    @Suppress("DEPRECATION")
    override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) {
        // Only used below TIRAMISU, so each packet reaches onPacket once on newer versions, which
        // call the overload with the value parameter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) c.value?.let(manager::onPacket)
    }

    /**
     * The newer callback passes the payload directly instead of through the characteristic's
     * value.
     */
    override fun onCharacteristicChanged(
        g: BluetoothGatt, c: BluetoothGattCharacteristic, value: ByteArray,
    ) { manager.onPacket(value) }
}
