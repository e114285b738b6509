/*
 * Joins notification chunks into whole frames. A frame starts with a data or ACK header byte and
 * is 4 + u16(bytes 1..2) bytes long; bytes before a header are dropped, and bytes after a frame
 * are kept for the next one.
 */
package com.vallezo.app.ble

class FrameAssembler {
    private var buf = ByteArray(0)

    /** Adds [chunk]; returns a copy of the next whole frame, or null while one is incomplete. */
    fun feed(chunk: ByteArray): ByteArray? {
        buf += chunk
        val start = buf.indexOfFirst { it == OnyxProtocol.HEADER_DATA || it == OnyxProtocol.HEADER_ACK }
        if (start < 0) {
            buf = ByteArray(0)
            return null
        }
        if (start > 0) buf = buf.copyOfRange(start, buf.size)
        if (buf.size < 3) return null
        val total = 4 + (((buf[1].toInt() and 0xFF) shl 8) or (buf[2].toInt() and 0xFF))
        if (buf.size < total) return null
        val frame = buf.copyOfRange(0, total)
        buf = buf.copyOfRange(total, buf.size)
        return frame
    }

    fun reset() {
        buf = ByteArray(0)
    }
}
