/*
 * Type test that matches only SyncComplete events, used as the filter in firstSyncComplete.
 */
package com.vallezo.app.ble

fun isSyncComplete(event: BandEvent): Boolean = event is BandEvent.SyncComplete
