package com.vallezo.app.ble

import kotlinx.coroutines.withTimeoutOrNull

/** As [awaitFeaturesReply] but give up after [ms], returning null. */
internal suspend fun BandManager.awaitFeaturesReplyWithin(ms: Long): BandEvent.FeaturesReply? =
    withTimeoutOrNull(ms) { awaitFeaturesReply() }
