/*
 * Applies the user profile to the band while holding opLock.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.sync.withLock

internal suspend fun BandManager.runSetUserProfile() { opLock.withLock { applyUserProfileLocked() } }
