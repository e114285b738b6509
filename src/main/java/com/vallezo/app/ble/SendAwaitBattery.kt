/*
 * Sends a frame to the band and suspends until its next battery event arrives, throwing a timeout
 * cancellation if none comes within the limit.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

suspend fun BandManager.awaitBattery(ms: Long): BandEvent.Battery =
    withTimeout(ms) { events.first { it is BandEvent.Battery } as BandEvent.Battery }

/**
 * Send a command frame and await the band's next [BandEvent.Battery] within [ms]
 * milliseconds. The wait starts before the frame is sent so the reply is not missed.
 */
suspend fun BandManager.sendAwaitBattery(
    frame: ByteArray,
    label: String,
    ms: Long,
): BandEvent.Battery = coroutineScope {
    // UNDISPATCHED runs awaitBattery at once until it first suspends, so collecting events begins
    // before send is called.
    val pending = async(start = CoroutineStart.UNDISPATCHED) { awaitBattery(ms) }
    send(frame, label)
    pending.await()
}
