/*
 * Frame assembly: notification chunks become whole band frames (4 + the length in bytes 1..2),
 * whatever the chunking, with stray bytes before a header dropped and the bytes after a frame kept.
 */
package com.vallezo.app.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FrameAssemblerTest {
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    // A data frame with a 2-byte payload (length 7 = payload + 5) and an ACK frame (length 6).
    private val data = bytes(0xDF, 0, 7, 0x11, 17, 0, 0, 0, 2, 0x55, 0x64)
    private val ack = bytes(0xFD, 0, 6, 0x2A, 3, 0, 1, 0, 1, 0)

    @Test
    fun chunksBecomeWholeFrames() {
        val a = FrameAssembler()
        // Noise before the header, then the data frame split over three chunks, the last one
        // carrying the start of an ACK frame.
        assertNull(a.feed(bytes(0x01, 0x02) + data.copyOfRange(0, 2)))
        assertNull(a.feed(data.copyOfRange(2, 9)))
        assertArrayEquals(data, a.feed(data.copyOfRange(9, 11) + ack.copyOfRange(0, 4)))
        assertArrayEquals(ack, a.feed(ack.copyOfRange(4, 10)))

        // A half frame is dropped by reset (a new link), so it never joins the next link's bytes.
        assertNull(a.feed(data.copyOfRange(0, 5)))
        a.reset()
        assertArrayEquals(ack, a.feed(ack))
        // Bytes with no header at all are thrown away.
        assertNull(a.feed(bytes(0x10, 0x20, 0x30)))
        assertArrayEquals(data, a.feed(data))
    }
}
