/*
 * Sends one frame and returns the next SyncComplete, or fails with a timeout after ms
 * milliseconds.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

/**
 * Subscribe to [BandManager.events] BEFORE [BandManager.send] so a fast
 * SyncComplete reply can't race ahead of the subscription.
 */
suspend fun CoroutineScope.sendFrameAwaitSyncComplete(
    manager: BandManager,
    frame: ByteArray,
    label: String,
    ms: Long,
): BandEvent.SyncComplete {
    // UNDISPATCHED runs the waiter at once, up to its first suspension inside collection, so the
    // subscription and the timer both exist before send runs.
    val deferred = async(start = CoroutineStart.UNDISPATCHED) { manager.withTimeoutSyncComplete(ms) }
    manager.send(frame, label)
    return deferred.await()
}
