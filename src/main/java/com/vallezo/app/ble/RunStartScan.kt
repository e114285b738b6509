/*
 * Lets a scan run for twelve seconds, then stops it.
 */
package com.vallezo.app.ble

import kotlinx.coroutines.delay

internal suspend fun BandManager.runStartScan() { delay(12_000); stopScan() }
