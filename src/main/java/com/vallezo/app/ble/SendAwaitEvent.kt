/*
 * Generic send-and-await: the caller picks the event type and an optional filter. With no filter,
 * the first event of that type is taken.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

/** Send a frame and suspend until an event of type [T] matching [pred] arrives, but never longer
 *  than [ms]. The awaiter subscribes before the frame is sent. */
internal suspend inline fun <reified T : BandEvent> sendAwaitEvent(
    manager: BandManager,
    frame: ByteArray,
    label: String,
    ms: Long,
    crossinline pred: (T) -> Boolean = { true },
): T = coroutineScope {
    val d = async(start = CoroutineStart.UNDISPATCHED) {
        withTimeout(ms) {
            // Reified T makes the is-check and cast work at runtime. The cast can't fail, since
            // first only returns a passing event.
            manager.events.first { ev -> ev is T && pred(ev) } as T
        }
    }
    manager.send(frame, label)
    d.await()
}
