/*
 * Serializes a sync against other band operations through the shared mutex; callers must not
 * already hold opLock, because Mutex is not reentrant.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.sync.withLock

/**
 * Runs [BandManager.syncLocked] while holding [BandManager.opLock], so it never
 * overlaps with other band operations that take the same lock.
 */
suspend fun BandManager.syncUnderLock() {
    opLock.withLock { syncLocked() }
}
