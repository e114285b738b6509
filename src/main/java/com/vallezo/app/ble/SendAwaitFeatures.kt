/*
 * Sends a frame and returns the next feature reply, or null after the timeout.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Subscribe to the next feature reply, THEN send [frame]. Subscribing before sending keeps a reply
 * that arrives right after the write from slipping past us.
 */
internal suspend fun BandManager.sendAwaitFeatures(
    frame: ByteArray,
    label: String,
    timeoutMs: Long,
): BandEvent.FeaturesReply? = coroutineScope {
    // UNDISPATCHED runs the wait until it first suspends, so the subscription exists before send.
    val reply = async(start = CoroutineStart.UNDISPATCHED) { awaitFeaturesReplyWithin(timeoutMs) }
    send(frame, label)
    reply.await()
}
