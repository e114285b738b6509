package com.vallezo.app.ble

import kotlinx.coroutines.flow.first

/** Suspend until the next feature reply. */
internal suspend fun BandManager.awaitFeaturesReply(): BandEvent.FeaturesReply =
    events.first(isFeaturesReply) as BandEvent.FeaturesReply
