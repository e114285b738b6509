/*
 * Event filter that is true only for feature-reply events.
 */
package com.vallezo.app.ble

internal val isFeaturesReply: suspend (BandEvent) -> Boolean = { it is BandEvent.FeaturesReply }
