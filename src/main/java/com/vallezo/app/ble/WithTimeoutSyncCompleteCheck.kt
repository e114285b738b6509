/*
 * Wraps firstSyncCompleteCheck in an ms-millisecond timeout that throws
 * TimeoutCancellationException when it expires.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.withTimeout

suspend fun BandManager.withTimeoutSyncCompleteCheck(ms: Long): BandEvent.SyncComplete =
    withTimeout(ms) { firstSyncCompleteCheck() }
