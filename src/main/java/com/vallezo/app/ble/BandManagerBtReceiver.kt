/*
 * Turns phone Bluetooth adapter broadcasts into BandManager actions. Turning on resets the
 * direct-failure count and, after a short wait, reconnects a saved band that is idle, disconnected
 * or in error. Turning off tears the link down as an error, without scheduling a reconnect from
 * here.
 */
package com.vallezo.app.ble

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Watches the phone's own Bluetooth radio. When it goes OFF every band link dies; when
 * it comes back ON, reconnect (after a short delay).
 */
internal class BandManagerBtReceiver(private val manager: BandManager) : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {
        when (i.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
            BluetoothAdapter.STATE_ON -> {
                manager.log("phone Bluetooth on")
                // Resetting the count means the next drop starts again at the first fast-retry
                // delay instead of the forced-scan path.
                manager.directFails = 0
                // Kick a reconnect if we have a band to come back to and are stuck.
                if (manager.store.settings.value.address != null &&
                    manager._state.value.conn in listOf(ConnState.ERROR, ConnState.DISCONNECTED, ConnState.IDLE)
                ) {
                    manager.scope.launch {
                        delay(1500)
                        manager.reconnectSaved()
                    }
                }
            }
            // Both off states drop the link, so teardown starts as soon as the radio begins
            // shutting down.
            BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                manager.log("phone Bluetooth off")
                manager.dropLink(ConnState.ERROR, "Bluetooth is off", false)
            }
        }
    }
}
