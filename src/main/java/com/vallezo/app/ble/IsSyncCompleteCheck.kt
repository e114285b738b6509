/*
 * Same type test as isSyncComplete, used by firstSyncCompleteCheck to pick SyncComplete events.
 */
package com.vallezo.app.ble

fun isSyncCompleteCheck(event: BandEvent): Boolean = event is BandEvent.SyncComplete
