/*
 * Delays a reconnect; cancelling the calling coroutine during the wait skips it.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.delay

/** Waits a second after a dropped link, then reconnects to the saved band. */
internal suspend fun BandManager.reconnectAfterDropLink() {
    delay(1000)
    reconnectSaved()
}
