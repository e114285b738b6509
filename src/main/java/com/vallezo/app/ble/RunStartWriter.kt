/*
 * Writes each queued message to writeChar in 20-byte pieces, one at a time: refused pieces are
 * retried, accepted ones wait for a writeDone signal, and three refused pieces in a row drop the
 * link.
 */
package com.vallezo.app.ble

import android.bluetooth.BluetoothGatt
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun BandManager.runStartWriter(gatt: BluetoothGatt) {
        for (bytes in writeQueue) {
            // Messages taken while writeChar is null are discarded, not requeued.
            val chr = writeChar ?: continue
            var off = 0
            while (off < bytes.size) {
                // A 45-byte message goes out as pieces of 20, 20 and 5 bytes.
                val piece = bytes.copyOfRange(off, min(off + 20, bytes.size))
                // Drain stale completion signals before writing the next piece
                while (writeDone.tryReceive().isSuccess) {
                }
                var ok = false
                for (attempt in 0 until 8) {
                    ok = writeChunk(gatt, chr, piece)
                    if (ok) break
                    delay(15)
                }
                // writeFails counts consecutive refused pieces; any accepted piece resets it.
                if (!ok) {
                    log("write busy, piece dropped after retries")
                    writeFails++
                    if (writeFails >= 3) {
                        log("link dead (writes refused), reconnecting")
                        scope.launch { dropLink(ConnState.DISCONNECTED, "Band disconnected", true) }
                        return
                    }
                } else {
                    writeFails = 0
                    // Without a signal after 400 ms the piece still counts as sent.
                    withTimeoutOrNull(400) { writeDone.receive() }
                }
                delay(20)
                off += 20
            }
        }
    }
