/*
 * Caps the SyncComplete wait at ms milliseconds and throws TimeoutCancellationException when the
 * time runs out.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.withTimeout

suspend fun BandManager.withTimeoutSyncComplete(ms: Long): BandEvent.SyncComplete =
    withTimeout(ms) { firstSyncComplete() }
