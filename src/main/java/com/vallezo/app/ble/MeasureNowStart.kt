/*
 * Sends a measure-start command for the given measurement to the band and returns the first
 * matching result event, or null after sixty seconds or on link loss. The waiter is created before
 * the send and the function then suspends on it, so the result path and the disconnect path share
 * one await.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Start a measurement and, in parallel, await its result.
 */
internal suspend fun CoroutineScope.measureNowStart(
    manager: BandManager,
    measure: OnyxProtocol.Measure,
): BandEvent? {
    // Start waiting for the result undispatched, so the collector is subscribed before the
    // start command goes out.
    val result =
        async(start = CoroutineStart.UNDISPATCHED) {
            // The limit is 60,000 ms, one minute, after which the merged flow is cancelled.
            withTimeoutOrNull(60_000L) {
                // Race a link drop against the result: on disconnect the wait ends right away
                // with null, the same value a timeout gives, plus a log line.
                merge(
                    manager.events.filter { manager.isResult(measure, it) },
                    manager._state.filter { !manager.linkUp(it.conn) }.map {
                        manager.log("measure ${measure.name}: link lost"); null
                    },
                )
                    .first()
            }
        }

    manager.send(OnyxProtocol.measure(measure, true), "measure ${measure.name} start")

    // Suspends until the waiter finishes, whether with the result event or null.
    return result.await()
}
