/*
 * Runs one measurement under the operation lock, then sends its stop frame; completion is always
 * reported.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

internal suspend fun BandManager.runMeasurement(
    onDone: (Boolean) -> Unit,
    measure: OnyxProtocol.Measure,
) {
    var result: BandEvent? = null
    try {
        opLock.withLock {
            if (!linkUp(_state.value.conn)) return@withLock
            _state.update { it.copy(measuring = measure.name) }
            try {
                result = coroutineScope { measureNowStart(this@runMeasurement, measure) }
            } finally {
                if (linkUp(_state.value.conn)) {
                    send(OnyxProtocol.measure(measure, false), "measure ${measure.name} stop")
                }
            }
        }
    } finally {
        // Leaves another measurement's mark untouched.
        _state.update { if (it.measuring == measure.name) it.copy(measuring = null) else it }
        // False if the link was down, the block returned null, or it threw.
        onDone(result != null)
    }
}
