/*
 * Filters BLE scan results down to band candidates and merges each hit into the manager's shared
 * state. Scan failures move the connection state to ERROR.
 */
package com.vallezo.app.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.flow.update

/**
 * Scan callback for the band. An advertisement is accepted when
 *   1. the device name is "WP" (case-insensitive), or
 *   2. manufacturer data under id 0x314C starts with "AB", or
 *   3. the MAC starts with "41:42" and some manufacturer data has id 0x314C or contains a 0x31/0x32/0x33 byte.
 * Hits are de-duplicated by MAC and the found list is kept sorted by RSSI, strongest first.
 */
class BandScanCallback(private val manager: BandManager) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        val rec = result.scanRecord ?: return
        // Falls back from the advertised name to the device name, then to empty, so a nameless
        // device just fails the name test.
        val name = rec.deviceName ?: result.device.name ?: ""
        val mfr = rec.manufacturerSpecificData
        var hasSignature = false
        // A null mfr gives size 0 and skips the loop, so the !! below only runs when it is
        // non-null.
        for (i in 0 until (mfr?.size() ?: 0)) {
            val data = mfr!!.valueAt(i) ?: continue
            if (mfr.keyAt(i) == 0x314C || data.any { b -> b.toInt() in 0x31..0x33 }) {
                hasSignature = true
            }
        }
        var keep = name.equals("WP", ignoreCase = true)
        for (i in 0 until (mfr?.size() ?: 0)) {
            val data = mfr!!.valueAt(i) ?: continue
            // manufacturer data prefix "AB"
            if (mfr.keyAt(i) == 0x314C && data.size >= 2 && data[0].toInt() == 0x41 && data[1].toInt() == 0x42) {
                keep = true
            }
        }
        if (!keep && result.device.address.startsWith("41:42", ignoreCase = true) && hasSignature) {
            keep = true
        }
        if (!keep) return
        // Every accepted hit gets the same fixed display name, whatever it advertised.
        val band = FoundBand(result.device.address, "Life-W", result.rssi)
        // update may rerun this lambda under contention, so it must stay side-effect free. For
        // example, a repeat hit from one address at -70 replaces its older -80 entry, and the list
        // is then re-sorted.
        manager._state.update {
            it.copy(found = (it.found.filterNot { b -> b.address == band.address } + band)
                .sortedByDescending { b -> b.rssi })
        }
    }
    override fun onScanFailed(errorCode: Int) {
        manager.setConn(ConnState.ERROR, "Scan failed ($errorCode)")
    }
}
