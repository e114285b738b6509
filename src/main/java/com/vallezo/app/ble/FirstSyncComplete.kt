/*
 * Suspends until events emits a SyncComplete and returns it; the predicate only passes that type,
 * so the cast holds.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.flow.first

suspend fun BandManager.firstSyncComplete(): BandEvent.SyncComplete =
    events.first(::isSyncComplete) as BandEvent.SyncComplete
