/*
 * Event filter that is true only for name/version events.
 */
package com.vallezo.app.ble

internal val isNameVersion: suspend (BandEvent) -> Boolean = { it is BandEvent.NameVersion }
