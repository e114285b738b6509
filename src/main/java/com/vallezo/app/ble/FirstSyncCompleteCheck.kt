/*
 * Waits for the first SyncComplete that events emits, matched by isSyncCompleteCheck, and returns
 * it cast to that type.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.flow.first

suspend fun BandManager.firstSyncCompleteCheck(): BandEvent.SyncComplete =
    events.first(::isSyncCompleteCheck) as BandEvent.SyncComplete
