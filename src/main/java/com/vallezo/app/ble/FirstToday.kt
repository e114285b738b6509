/*
 * Suspends until events emits a Today event and returns it, with no timeout of its own; the
 * predicate makes the cast hold.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.flow.first

suspend fun BandManager.firstToday(): BandEvent.Today =
    events.first(::isToday) as BandEvent.Today
