package com.vallezo.app.ble

import kotlinx.coroutines.flow.first

/** Suspend until the next name/version reply. */
internal suspend fun BandManager.awaitNameVersion(): BandEvent.NameVersion =
    events.first(isNameVersion) as BandEvent.NameVersion
