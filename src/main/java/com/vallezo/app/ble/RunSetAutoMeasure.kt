/*
 * Applies the band's automatic measurement settings while holding opLock.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.sync.withLock

internal suspend fun BandManager.runSetAutoMeasure() { opLock.withLock { applyAutoSettingsLocked() } }
