/*
 * Reapplies the same automatic settings as auto-measure, under opLock.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.sync.withLock

internal suspend fun BandManager.runSetCardioAutoHr() { opLock.withLock { applyAutoSettingsLocked() } }
