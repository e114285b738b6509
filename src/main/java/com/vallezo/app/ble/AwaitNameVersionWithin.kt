package com.vallezo.app.ble

import kotlinx.coroutines.withTimeoutOrNull

/** As [awaitNameVersion] but give up after [ms], returning null. */
internal suspend fun BandManager.awaitNameVersionWithin(ms: Long): BandEvent.NameVersion? =
    withTimeoutOrNull(ms) { awaitNameVersion() }
