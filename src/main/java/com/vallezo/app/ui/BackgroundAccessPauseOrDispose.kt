/*
 * Adapts a resume/pause lifecycle effect scope into the result object that Compose calls on pause
 * or disposal. The callback body here is empty.
 */
package com.vallezo.app.ui

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/** Nothing needs to be released when the background access card's lifecycle effect pauses or is disposed. */
class BackgroundAccessPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {}
}
