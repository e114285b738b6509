/*
 * Sends an enabled sleep window from startMin to endMin under opLock, pausing 80 ms before
 * releasing it.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun BandManager.runSetSleepWindow(startMin: Int, endMin: Int) {
    opLock.withLock {
        send(OnyxProtocol.sleepWindow(true, startMin, endMin), "sleep window"); delay(80)
    }
}
