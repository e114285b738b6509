/*
 * Sends a frame and waits for the next SyncComplete through the Check chain of helpers.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

/** Same subscribe-before-send shape as [sendFrameAwaitSyncComplete]. */
suspend fun CoroutineScope.sendFrameAwaitSyncCompleteCheck(
    manager: BandManager,
    frame: ByteArray,
    label: String,
    ms: Long,
): BandEvent.SyncComplete {
    // Starting undispatched lets the waiter subscribe and start its timeout before send; await
    // rethrows any timeout failure.
    val deferred = async(start = CoroutineStart.UNDISPATCHED) { manager.withTimeoutSyncCompleteCheck(ms) }
    manager.send(frame, label)
    return deferred.await()
}
