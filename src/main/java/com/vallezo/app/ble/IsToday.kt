/*
 * Type test that selects Today events from the band event stream, used by firstToday.
 */
package com.vallezo.app.ble

fun isToday(event: BandEvent): Boolean = event is BandEvent.Today
