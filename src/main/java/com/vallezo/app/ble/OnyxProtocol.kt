package com.vallezo.app.ble

import java.time.LocalDateTime
import java.util.TimeZone
import java.util.UUID

/**
 * Onyx band protocol: GATT UUIDs, frame builders and checksum.
 */
object OnyxProtocol {

    // ── GATT UUIDs ────────────────────────────────────────────────────────
    val SERVICE: UUID        = UUID.fromString("")
    val WRITE: UUID          = UUID.fromString("")
    val NOTIFY: UUID         = UUID.fromString("")
    val CCCD: UUID           = UUID.fromString("")

    val BATTERY_SERVICE: UUID = UUID.fromString("")
    val BATTERY_LEVEL:   UUID = UUID.fromString("")

    // ── Frame header bytes ──
    const val HEADER_DATA: Byte  = -33  // command frame
    const val HEADER_ACK: Byte   = -3   // ACK frame

    /** Device version byte written into every frame and ACK. */
    @Volatile var deviceVersion: Int = 0

    // ── Checksum ─────────────────────────────────────────────────────────
    private fun withChecksum(payload: ByteArray): ByteArray {
        // Sum all bytes and insert the low byte of the sum at index 3.
        var sum = 0
        for (b in payload) {
            sum += b.toInt() and 0xFF
        }
        val out = ByteArray(payload.size + 1)
        System.arraycopy(payload, 0, out, 0, 3)
        out[3] = (sum and 0xFF).toByte()
        System.arraycopy(payload, 3, out, 4, payload.size - 3)
        return out
    }

    fun checksumOk(frame: ByteArray): Boolean {
        // Recompute sum excluding the byte at index 3 and compare with
        // the stored byte.
        var s = 0
        for ((i, b) in frame.withIndex()) if (i != 3) s += (b.toInt() and 0xFF)
        return (s and 0xFF).toByte() == frame[3]
    }

    // ── Frame builder ────────────────────────────────────────────────────
    // Frame layout after the checksum is inserted:
    //   [0]    HEADER_DATA
    //   [1..2] payload length + 5, big-endian
    //   [3]    checksum
    //   [4]    command
    //   [5]    deviceVersion
    //   [6]    key
    //   [7..8] payload length, big-endian
    //   [9..]  payload

    fun frame(cmd: Int, key: Int, payload: ByteArray = byteArrayOf()): ByteArray {
        require(Pair(cmd, key) !in BLOCKED) { "blocked command" }
        val length = payload.size
        val waveLen = length + 5
        return withChecksum(byteArrayOf(
            HEADER_DATA,
            (waveLen shr 8).toByte(),
            (waveLen and 0xFF).toByte(),
            cmd.toByte(),
            deviceVersion.toByte(),
            key.toByte(),
            (length shr 8).toByte(),
            (length and 0xFF).toByte(),
        ) + payload)
    }

    /** Command/key pairs that frame() refuses to build. */
    private val BLOCKED = setOf(
        Pair(2, 9),
        Pair(6, 9),
        Pair(6, 10),
    )

    // ── Protocol value builders ────────────────────────────────────────────

    /** Bind request: command 8, payload is the bind code. */
    fun bind(code: String): ByteArray {
        val v = code.toByteArray(Charsets.UTF_8)
        return frame(8, 0, v)
    }

    /** Battery level request. */
    fun battery(): ByteArray = frame(17, 0, byteArrayOf())

    /** GoMore key: payload is 0x01, the key length and the key bytes. */
    fun goMoreKey(key: String): ByteArray {
        val b = key.toByteArray(Charsets.US_ASCII)
        require(b.isNotEmpty() && b.size <= 0xFF) { "invalid GoMore key length" }
        return frame(0x04, 0x19, byteArrayOf(0x01, b.size.toByte()) + b)
    }

    /** On-demand measurement command/key pairs. */
    enum class Measure(val cmd: Int, val key: Int) {
        HEART_RATE     (6, 4),
        BLOOD_PRESSURE (6, 5),
        STRESS         (6, 18),
        SPO2           (6, 6),
        TEMPERATURE    (6, 21),
        HRV            (6, 22),
    }

    fun measure(m: Measure, start: Boolean): ByteArray =
        frame(m.cmd, m.key, byteArrayOf())

    fun syncAll():   ByteArray = frame(0x01, 0x00, byteArrayOf())

    fun syncToday(): ByteArray = frame(0x01, 0x01, byteArrayOf())

    fun liveHealth(on: Boolean): ByteArray = frame(2, 0x03, byteArrayOf())

    fun liveSport(on: Boolean): ByteArray = frame(2, 0x02, byteArrayOf())

    fun timeSync(dt: java.time.LocalDateTime = java.time.LocalDateTime.now()): ByteArray {
        val v = dt.year - 2000
        val mo = dt.monthValue
        val d = dt.dayOfMonth
        val h = dt.hour
        val mi = dt.minute
        val s = dt.second
        // Time packing:
        //   byte0 = (year-2000) << 2 | month >> 2
        //   byte1 = (month & 3) << 6 | day << 1 | hour >> 4
        //   byte2 = (hour & 0xF) << 4 | minute >> 2
        //   byte3 = (minute & 3) << 6 | second
        return frame(2, 0x08, byteArrayOf(
            ((v shl 2) or (mo shr 2)).toByte(),
            ((mo and 0x03) shl 6 or (d shl 1) or (h shr 4)).toByte(),
            (((h and 0x0F) shl 4) or (mi shr 2)).toByte(),
            ((s) or ((mi and 0x03) shl 6)).toByte(),
        ))
    }

    fun timeZone(hoursOffset: Int = TimeZone.getDefault().rawOffset / 3_600_000): ByteArray {
        val sign = if (hoursOffset >= 0) 0 else 1
        val mag = kotlin.math.abs(hoursOffset)
        return frame(9, 0, byteArrayOf(sign.toByte(), mag.toByte()))
    }

    // ── Byte readers ──────────────────────────────────────────────────────
    /** big-endian unsigned 16-bit value from bytes[pos..pos+1] */
    fun u16(bytes: ByteArray, pos: Int): Int =
        ((bytes[pos].toInt() and 0xFF) shl 8) or (bytes[pos + 1].toInt() and 0xFF)

    /** big-endian uint32 from bytes[pos..pos+3] */
    fun u32(bytes: ByteArray, pos: Int): Long =
        (((bytes[pos].toLong() and 0xFF) shl 24) or
         ((bytes[pos + 1].toLong() and 0xFF) shl 16) or
         ((bytes[pos + 2].toLong() and 0xFF) shl 8) or
         (bytes[pos + 3].toLong() and 0xFF))

    /**
     * Date from a 2-byte packed pair: year-2000 in bits 1-6 of b0,
     * month from bit 0 of b0 and the top 3 bits of b1, day in the low 5 bits of b1.
     */
    fun decodeDate(b0: Byte, b1: Byte): String {
        val year = ((b0.toInt() and 0xFF) and 0x7F shr 1) + 2000
        val mon = ((b0.toInt() and 0x01) shl 3) or ((b1.toInt() and 0xE0) shr 5)
        val day = b1.toInt() and 0x1F
        return "".format(year, mon, day)
    }

    // Device features request.
    val features: ByteArray get() = frame(0, 0, byteArrayOf())

    val nameVersion: ByteArray get() = frame(2, 23)

    fun userInfo(
        male: Boolean = true,
        age: Int = 25,
        heightCm: Int = 175,
        weightKg: Int = 75,
    ): ByteArray = frame(2, 4, byteArrayOf())

    /** Unit system: payload is 0 for metric or 1 otherwise, then 0. */
    fun units(metric: Boolean = true): ByteArray =
        frame(2, 18, byteArrayOf(if (metric) 0 else 1, 0))

    /** Auto measurement every [intervalMin] minutes; by default on all seven days and all day long. */
    fun autoMeasure(kind: Auto, start: Boolean, intervalMin: Int, weekMask: Int = 0x7F, startMin: Int = 0, endMin: Int = 1439): ByteArray =
        frame(2, kind.key, byteArrayOf())

    fun sleepWindow(enabled: Boolean, startMin: Int = 22*60, endMin: Int = 10*60): ByteArray =
        frame(2, 7, byteArrayOf())

    /** Daily step target as a 32-bit big-endian value. */
    fun stepTarget(steps: Int = 10_000): ByteArray = frame(2, 5,
        byteArrayOf((steps shr 24).toByte(), (steps shr 16).toByte(), (steps shr 8).toByte(), steps.toByte()))

    fun scientificSleep(enabled: Boolean): ByteArray = frame(2, 76, byteArrayOf())

    fun findBand(): ByteArray = frame(6, 0)

    enum class Auto(val key: Int) { HEART_RATE(11), STRESS(67), BLOOD_PRESSURE(75) }

    /** Sport mode: payload is the mode and 1 (start) or 4 (stop). */
    fun sportMode(mode: Int, start: Boolean): ByteArray {
        val state = (if (start) 1 else 4).toByte()
        return frame(4, 13, byteArrayOf(mode.toByte(), state))
    }

    /** ACK frame: HEADER_ACK, 0, 6, cmd, deviceVersion, result, 0, 1, rc, with checksum at index 3. */
    fun ack(cmd: Int, result: Int, rc: Int = 0): ByteArray =
        withChecksum(byteArrayOf(
            HEADER_ACK, 0, 6,
            cmd.toByte(),
            deviceVersion.toByte(),
            result.toByte(),
            0, 1,
            rc.toByte(),
        ))
}
