/*
 * Sends a frame, then returns the first BindResult event or times out after ms.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first

suspend fun sendAwaitBindResult(
    manager: BandManager,
    frame: ByteArray,
    label: String,
    ms: Long,
): BandEvent.BindResult = coroutineScope {
    // The undispatched start runs the body until first() suspends subscribed, so the reply can't
    // slip past before send() runs.
    val deferred = async(start = CoroutineStart.UNDISPATCHED) {
        withTimeout(ms) {
            manager.events.first { ev ->
                ev is BandEvent.BindResult
            } as BandEvent.BindResult
        }
    }
    manager.send(frame, label)
    deferred.await()
}
