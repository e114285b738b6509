/*
 * Turns raw band frames into typed app events, with no Android dependency. parse reads the opcode
 * at byte 4 and the sub-code at byte 6, copies the payload from byte 9 on, and dispatches on the
 * pair. Record-style payloads share one header: a packed date in bytes 0–1 and a count. Readings
 * become epoch milliseconds through dayStartMs, which uses the phone's zone as captured when the
 * object loads. The sleep paths turn minute-of-day offsets into segments with a wake cutoff that
 * decides which day a minute belongs to.
 */
package com.vallezo.app.ble

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Decoded band -> app event. Pure: no Android types. */
object BandParser {
    /**
     * Two lowercase hex digits per byte, so the output always has twice as many characters as
     * there are bytes.
     */
    private fun hex(b: Byte) = "%02x".format(b)

    /** Heart-rate record filter: keeps values of at least 30. */
    private fun heartRateReading(ts: Long, auto: Boolean, a: Int, b: Int): Reading? =
        if (b >= 30) Reading(ts, b, auto = auto) else null

    /**
     * Keeps a record only if the first value is positive, and stores both values. A record with
     * a=0 and b=80 is dropped.
     */
    private fun bloodPressureReading(ts: Long, auto: Boolean, a: Int, b: Int): Reading? =
        if (a > 0) Reading(ts, a, b, auto) else null

    /**
     * Only b in 70..100 is kept. Both 69 and 101 give null.
     */
    private fun spo2Reading(ts: Long, auto: Boolean, a: Int, b: Int): Reading? =
        if (b in 70..100) Reading(ts, b, auto = auto) else null

    /** 8-byte record: [seconds of day u32][?][auto-flag][value a][value b]. */
    private fun records8(p: ByteArray, f: (Long, Boolean, Int, Int) -> Reading?): List<Reading> {
        // A payload too short for the date and count gives an empty list and never throws.
        if (p.size < 4) return emptyList()
        val day = OnyxProtocol.decodeDate(p[0], p[1])
        // The count comes from the header, but the loop below stops at the first record that runs
        // past the payload, so an overstated count just yields fewer readings.
        val count = OnyxProtocol.u16(p, 2)
        val dayStart = dayStartMs(day)
        val out = ArrayList<Reading>()
        for (i in 0 until count) {
            // Record i covers bytes 4+8i to 11+8i. Record 2, for example, spans bytes 20–27.
            val off = 4 + i * 8
            if (off + 7 >= p.size) break
            val ts = dayStart + OnyxProtocol.u32(p, off) * 1000L
            // Byte off+4 is never read. Only byte off+5 equal to exactly 1 marks the reading as
            // automatic.
            val auto = (p[off + 5].toInt() and 0xff) == 1
            f(ts, auto, p[off + 6].toInt() and 0xff, p[off + 7].toInt() and 0xff)?.let(out::add)
        }
        return out
    }

    private fun dayStartMs(day: String): Long =
        LocalDate.parse(day).atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Read once when the object starts up, so a later change to the phone's zone does not affect
     * timestamps or the sleep shift until the process restarts.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /** Minutes between a fixed UTC+8 clock and this phone's current zone offset. */
    fun sleepShiftMin(): Int =
        8 * 60 - (zone.rules.getOffset(Instant.now()).totalSeconds / 60)

    /** Adds a sleep segment from minute offsets: skips empty or full-day spans and duplicate
     *  starts; a start later than wake belongs to the previous day. */
    private fun addSleepPart(day: Long, list: ArrayList<SleepPart>, start: Int, end: Int, stage: Int, wake: Int) {
        // Adding a day before the modulo lets spans wrap past midnight. Start 1380 (23:00) and end
        // 420 (07:00) give (420−1380+1440)%1440 = 480 minutes. Equal start and end give 0 and are
        // skipped.
        val dur = (end - start + 24 * 60) % (24 * 60)
        if (dur !in 1..1439 || start >= 24 * 60) return
        // With wake 420, start 1380 is later than wake, so it becomes 23:00 on the day before
        // dayStart.
        val startMs = day + (start * 60_000L) - if (start > wake) 24 * 60 * 60_000L else 0
        // The first segment with a given start wins, so segments always take precedence over naps
        // that start at the same time.
        if (list.any { it.startMs == startMs }) return
        list.add(SleepPart(startMs, dur, stage))
    }

    /** Null-safe byte read: returns 0 past the end of the frame. */
    private fun byteAt(p: ByteArray, i: Int): Int = if (i < p.size) p[i].toInt() and 0xff else 0

    /**
     * frame must hold at least seven bytes, because bytes 4 and 6 are read directly. Bytes from 9
     * on form the payload, which is empty for shorter frames.
     */
    fun parse(frame: ByteArray): BandEvent {
        val op = frame[4].toInt() and 0xff
        val sub = frame[6].toInt() and 0xff
        val p = if (frame.size > 9) frame.copyOfRange(9, frame.size) else ByteArray(0)
        return when {
            // Features reply: capability bits are read straight from the frame.
            op == 0 -> {
                // Byte 12 drives two flags: 2 sets the first, 3 sets the second, and 4 sets both.
                val mode = byteAt(frame, 12)
                BandEvent.FeaturesReply(
                    Features(
                        byteAt(frame, 5),
                        byteAt(frame, 11) == 1,
                        mode == 2 || mode == 4,
                        mode == 3 || mode == 4,
                        byteAt(frame, 34) and 0x80 != 0,
                        byteAt(frame, 49) and 0x01 != 0 || byteAt(frame, 50) and 0x40 != 0,
                        byteAt(frame, 48) and 4 != 0 || byteAt(frame, 29) and 0x01 != 0,
                        true,
                    ),
                )
            }
            // Reads three u32 values at 0, 4 and 8. Only the third is divided by 1000.
            op == 4 && sub == 0 && p.size >= 12 -> BandEvent.Today(
                OnyxProtocol.u32(p, 0),
                OnyxProtocol.u32(p, 4),
                OnyxProtocol.u32(p, 8) / 1000,
            )
            op == 4 && sub == 13 && p.size >= 2 -> BandEvent.SportAck(p[0].toInt() and 0xff, p[1].toInt() and 0xff)
            op == 4 && sub == 14 && p.size >= 2 -> BandEvent.SportState(p[0].toInt() and 0xff, p[1].toInt() and 0xff)
            // Live sport frame: flag bits at offset 11 select which optional fields follow from offset 13.
            op == 4 && (sub == 15 || sub == 17) && p.size >= 13 -> {
                // Each set flag bit takes its field in order. With flags 0x0005, heart is read at
                // 13 and distance at 14–17, and the skipped step field uses no bytes.
                val flags = OnyxProtocol.u16(p, 11)
                var i = 13
                val heart = if (flags and 0x0001 != 0 && i + 0 < p.size) { val h = p[i].toInt() and 0xff; i++; h } else null
                val step = if (flags and 0x0002 != 0 && i + 3 < p.size) { val s = OnyxProtocol.u32(p, i); i += 4; s } else null
                val distance = if (flags and 0x0004 != 0 && i + 3 < p.size) { val d = OnyxProtocol.u32(p, i); i += 4; d } else null
                val calories = if (flags and 0x0008 != 0 && i + 3 < p.size) OnyxProtocol.u32(p, i) else null
                // A heart value outside 30..230 is sent as null, while the other fields pass
                // through unchanged.
                BandEvent.SportLive(p[10].toInt() and 0xff, OnyxProtocol.u32(p, 6), heart?.takeIf { it in 30..230 }, calories, distance, step)
            }

            // Name/version reply: length-prefixed name followed by length-prefixed version.
            op == 2 && sub == 23 && p.isNotEmpty() -> {
                val nl = p[0].toInt() and 0xff
                // minOf keeps the name inside the payload when nl overstates it. The version
                // length byte sits right after the name, at 1+nl.
                val name = String(p, 1, minOf(nl, p.size - 1), Charsets.UTF_8)
                val vl = if (1 + nl < p.size) p[1 + nl].toInt() and 0xff else 0
                // The version is empty when its length is zero or would run past the payload.
                val ver = if (vl > 0 && 2 + nl + vl <= p.size) String(p, 2 + nl, vl, Charsets.UTF_8) else ""
                BandEvent.NameVersion(name, ver)
            }
            op == 17 && (sub == 0 || sub == 1) && p.isNotEmpty() ->
                BandEvent.Battery(p.last().toInt() and 0xff)
            op == 8 && sub == 0 && p.isNotEmpty() ->
                BandEvent.BindResult(p[0].toInt() and 0xff)
            op == 1 && sub == 2 -> BandEvent.SyncStarted
            op == 1 && sub == 3 -> BandEvent.SyncComplete
            op == 3 && sub == 0 -> BandEvent.HeartRate(records8(p, ::heartRateReading))
            op == 3 && sub == 1 -> BandEvent.BloodPressure(records8(p, ::bloodPressureReading))
            op == 3 && sub == 2 -> BandEvent.Spo2(records8(p, ::spo2Reading))
            // Stress records: 3 bytes each, [minute of day u16][value].
            op == 3 && sub == 7 && p.size >= 4 -> {
                val tbase = dayStartMs(OnyxProtocol.decodeDate(p[0], p[1]))
                val n = OnyxProtocol.u16(p, 2)
                BandEvent.Stress(buildList {
                    for (i in 0 until n) {
                        val off = 4 + i * 3
                        if (off + 2 >= p.size) break
                        val ts = tbase + OnyxProtocol.u16(p, off) * 60_000L
                        add(Reading(ts, p[off + 2].toInt() and 0xff))
                    }
                })
            }
            // Heart-rate measurement on/off.
            op == 3 && sub == 15 && p.isNotEmpty() -> {
                BandEvent.Measuring("heart rate", p[0].toInt() == 1)
            }
            // Stress measurement on/off.
            op == 3 && sub == 41 && p.isNotEmpty() -> {
                BandEvent.Measuring("stress", p[0].toInt() == 1)
            }
            // License request: payload after the first two bytes, as hex.
            op == 4 && sub == 24 && p.size > 2 -> {
                // Drops the first two payload bytes, so a payload of 5 bytes gives a 6-character
                // hex string.
                val licensePayload = p.copyOfRange(2, p.size).joinToString("") { hex(it) }
                BandEvent.GoMoreLicenseRequest(licensePayload)
            }
            // Sleep block: segments of [start u16][end u16][stage], then naps of [start u16][end u16].
            op == 4 && sub == 16 && p.size >= 4 -> {
                var day = OnyxProtocol.decodeDate(p[0], p[1])
                val dayStart = dayStartMs(day)
                val nSegs = p[2].toInt() and 0xff
                val nNaps = p[3].toInt() and 0xff
                val parts = ArrayList<SleepPart>()
                val segs = ArrayList<Triple<Int, Int, Int>>() // start, end, stage
                val naps = ArrayList<Pair<Int, Int>>()        // start, end
                var off = 4
                for (i in 0 until nSegs) {
                    if (off + 4 < p.size) segs.add(Triple(OnyxProtocol.u16(p, off), OnyxProtocol.u16(p, off + 2), p[off + 4].toInt() and 0xff))
                    // The offset advances even when a record is cut short, so every later read
                    // keeps its position relative to the count.
                    off += 5
                }
                for (i in 0 until nNaps) {
                    if (off + 3 < p.size) naps.add(Pair(OnyxProtocol.u16(p, off), OnyxProtocol.u16(p, off + 2)))
                    off += 4
                }
                val captured = segs.lastOrNull()
                // The last segment's end marks the wake minute that splits the night between days.
                // With no segments it is 1439, so no start is moved back.
                val wake = captured?.second ?: 1439
                for (s in segs) addSleepPart(dayStart, parts, s.first, s.second, s.third, wake)
                // Naps get stage 4 and use their own end as the cutoff, so a nap whose start is
                // later than its end moves back one day.
                for (n in naps) addSleepPart(dayStart, parts, n.first, n.second, 4, n.second)
                // Move band minutes into this phone's zone; re-date the night if the shifted
                // wake time crosses midnight.
                val shift = sleepShiftMin()
                // A shift of 360 (phone at UTC+2) turns wake 1200 into 1560, which moves the
                // reported day forward. Wake 420 gives 780, which keeps the same day.
                val wakeClock = wake + shift
                if (wakeClock >= 1440) { day =LocalDate.parse(day).plusDays(1).toString() }
                    else if (wakeClock < 0) { day = LocalDate.parse(day).minusDays(1).toString() }
                // Every segment moves by the same shift, and the list is sorted because naps were
                // appended after the segments.
                BandEvent.Sleep(day, parts.map { it.copy(startMs = it.startMs + shift * 60_000L) }.sortedBy { it.startMs })
            }
            // Hourly records: 12 bytes each, u32 read at the start of each record.
            op == 4 && sub == 1 && p.size >= 4 -> {
                val day = OnyxProtocol.decodeDate(p[0], p[1])
                val n = OnyxProtocol.u16(p, 2)
                BandEvent.HourlySteps(day, buildList {
                    for (i in 0 until n) {
                        val off = 4 + i * 12
                        // Only the first four bytes of each 12-byte record are read, so the list
                        // has one u32 per complete record.
                        if (off + 3 >= p.size) break
                        add(OnyxProtocol.u32(p, off))
                    }
                })
            }
            // Sleep stages: 4 bytes per record, [minute of day u16][?][stage]; each record starts a segment
            // that ends at the next record.
            op == 4 && sub == 2 && p.size >= 8 -> {
                val day = OnyxProtocol.decodeDate(p[0], p[1])
                val dayStart = dayStartMs(day)
                val n = OnyxProtocol.u16(p, 2)
                val entries = ArrayList<Pair<Int, Int>>()
                for (i in 0 until n) {
                    val off = 4 + i * 4
                    if (off + 3 >= p.size) break
                    // Keeps the minute from bytes 0–1 and the stage from byte 3. Byte 2 is never
                    // read.
                    entries.add(OnyxProtocol.u16(p, off) to (p[off + 3].toInt() and 0xff))
                }
                // As in the segment block, the last record's minute is the wake cutoff. Because it
                // is also the final boundary, it never starts a segment itself.
                val wake = entries.lastOrNull()?.first ?: 1439
                val parts = ArrayList<SleepPart>()
                for (i in 1 until entries.size) {
                    val start = entries[i - 1].first
                    // Records 1380, 60 and 420 give two segments: 23:00 for 120 minutes and 01:00
                    // for 360 minutes. Each takes the stage of the record that closes it.
                    val dur = (entries[i].first - start + 24 * 60) % (24 * 60)
                    if (dur !in 1..1439) continue
                    val startMs = dayStart + (start * 60_000L) - if (start > wake) 24 * 60 * 60_000L else 0
                    parts.add(SleepPart(startMs, dur, entries[i].second))
                }
                // Unlike the segment block, this path applies no zone shift and no day change.
                BandEvent.Sleep(day, parts)
            }
            else -> BandEvent.Unknown(op, sub)
        }
    }
}
