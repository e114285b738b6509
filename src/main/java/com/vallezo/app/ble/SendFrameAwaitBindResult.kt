/*
 * Sends one frame through the band manager and returns the first bind-result event seen after
 * subscribing to its events. If none arrives in time, the call fails with a timeout.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/** Send a frame and suspend until a [BandEvent.BindResult] arrives, but never longer than [ms].
 *  The awaiter is started undispatched (it runs until `first {}` has subscribed) before the
 *  frame is sent, so a reply that arrives during the send is not missed. */
suspend fun sendFrameAwaitBindResult(
    manager: BandManager,
    frame: ByteArray,
    label: String,
    ms: Long,
): BandEvent.BindResult = coroutineScope {
    val deferred = async(start = CoroutineStart.UNDISPATCHED) {
        withTimeout(ms) {
            manager.events.first { ev ->
                ev is BandEvent.BindResult
            } as BandEvent.BindResult
        }
    }
    manager.send(frame, label)
    // If the window expires, await rethrows the TimeoutCancellationException raised inside
    // withTimeout.
    deferred.await()
}
