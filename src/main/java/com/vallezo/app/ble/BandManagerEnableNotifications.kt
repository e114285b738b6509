/*
 * Turns notifications on through whichever writeDescriptor API the Android version offers, and
 * treats a rejected write as a busy stack worth retrying.
 */
package com.vallezo.app.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import kotlinx.coroutines.delay

/**
 * Writes the CCCD to turn notifications on, retrying up to 8 times with growing delays
 * while the link is still current; if every attempt fails, disconnects.
 */
@Suppress("DEPRECATION")
internal suspend fun BandManager.enableNotificationsWithRetry(gatt: BluetoothGatt, cccd: BluetoothGattDescriptor) {
    repeat(8) {
        // Stop quietly if the manager has moved to another connection, so a stale GATT is neither
        // retried nor disconnected.
        if (gatt != this.gatt) return
        val ok = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) ==
                BluetoothStatusCodes.SUCCESS
        } else {
            cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(cccd)
        }
        if (ok) return
        log("enable notifications busy, retry ${it + 1}")
        // Linear backoff of 300 ms after the first failure up to 2400 ms after the eighth, about
        // 10.8 s in total.
        delay(300L * (it + 1))
    }
    log("couldn't enable notifications, reconnecting")
    gatt.disconnect()
}
