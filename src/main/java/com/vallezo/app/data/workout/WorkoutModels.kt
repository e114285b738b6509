/*
 * Pure helpers for logged sets and sessions: a one-rep-max estimate, per-set volume, session
 * bests, the next set's target, duration and weight formatting, typed-duration parsing, heart-rate
 * figures and a short set summary. Category flags (countsVolume, usesWeight, usesReps and the
 * like) decide which WSet fields count. bestsOf folds the set-level oneRm and volume over finished
 * working sets, and summary builds its text with fmtKg and fmtClock. Nothing here holds state, so
 * calls can come in any order.
 */
package com.vallezo.app.data.workout

import kotlin.math.roundToInt

// ── Epley estimated 1RM: weight × (1 + reps/30). Valid for 1–30 reps; null otherwise. ──
fun oneRm(kg: Double?, reps: Int?): Double? {
    if (kg == null || reps == null || kg <= 0 || reps <= 0 || reps > 30) return null
    // A single rep returns the weight itself. 100 kg × 10 gives 100 × (1 + 10/30.0) ≈ 133.3; the
    // 30.0 keeps the division from truncating to zero.
    return if (reps == 1) kg else kg * (1 + reps / 30.0)
}

/**
 * Categories that don't count volume give null, which bestsOf treats as 0.0.
 */
fun WSet.oneRm(cat: Category): Double? =
    if (!cat.countsVolume) null else oneRm(kgVal, repsVal)

// ── target shown for the set being logged ──
//  one rep more than the previous set; a warm-up is repeated as it was.
fun aimSet(prev: WSet?): WSet? {
    if (prev == null) return null
    if (prev.type == SetType.WARMUP) return prev
    // When the reps text isn't a number, the copy keeps that text unchanged.
    val r = prev.repsVal ?: return prev.copy(reps = prev.reps)
    return prev.copy(reps = (r + 1).toString())
}

// Warm-ups and unfinished sets never count.
fun bestsOf(sets: List<WSet>, cat: Category): Bests {
    // An empty or all-warm-up list yields the default Bests().
    val done = sets.filter { it.done && it.type != SetType.WARMUP }
    var b = Bests()
    for (s in done) {
        // Each field keeps its own running maximum, so the best 1RM, weight and volume can come
        // from different sets. Weight only counts when the set has more than zero reps.
        b = Bests(
            oneRm = maxOf(
                b.oneRm,
                s.oneRm(cat) ?: 0.0
            ),
            weight = if (cat.countsVolume && (s.repsVal ?: 0) > 0)
                maxOf(b.weight, s.kgVal ?: 0.0) else b.weight,
            volume = maxOf(b.volume, s.volume(cat)),
        )
    }
    return b
}

// ── One set's volume ──
//  kg × reps when the category counts volume; 0 otherwise.
fun WSet.volume(cat: Category): Double {
    if (!cat.countsVolume) return 0.0
    // A missing kg or reps counts as zero; 20 kg × 8 gives 160.
    return (kgVal ?: 0.0) * (repsVal ?: 0)
}

// ── Duration formatters ──────────────────────────────────────────────────────────────────────

// M:SS (or H:MM:SS from an hour on) from whole seconds
fun fmtClock(totalSeconds: Long): String {
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    // 3725 s gives "1:02:05"; 125 s gives "2:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

// "42m" / "1h 15m" from a millisecond span
fun fmtDuration(ms: Long): String {
    // Integer division drops partial minutes: 4,500,000 ms is 75 m, which prints as "1h 15m".
    var m = ms / 60000
    val sb = StringBuilder()
    if (m >= 60) {
        sb.append(m / 60).append("h ")
        m %= 60
    }
    sb.append(m).append("m")
    return sb.toString()
}

// ── Weight display ──
//  whole numbers drop the ".0" (5 not 5.0); otherwise up to 2 decimals with trailing zeros stripped
fun fmtKg(kg: Double): String {
    if (kg % 1.0 == 0.0) return kg.toLong().toString()
    // 2.5 is formatted as "2.50", then trailing zeros and any bare point are stripped, giving
    // "2.5".
    return String.format("%.2f", kg).trimEnd('0').trimEnd('.')
}

// ── Time entry parsing ───────────────────────────────────────────────────────────────────────

/** Duration typed into a field → seconds (H:MM:SS, MM:SS, or a bare decimal of
 *  minutes). Null when unreadable. */
fun parseTime(t: String): Int? {
    val s = t.trim()
    if (s.isEmpty()) return null
    val parts = s.split(":")
    return when (parts.size) {
        // A bare number means minutes: "1.5" gives 90 s.
        1 -> s.toDoubleOrNull()?.let { (it * 60).roundToInt() }
        2 -> {
            val m = parts[0].toIntOrNull() ?: return null
            val sec = parts[1].toIntOrNull() ?: return null
            // Seconds aren't range-checked, so "1:75" gives 135.
            m * 60 + sec
        }
        3 -> {
            // HH:MM:SS
            val h = parts[0].toIntOrNull() ?: return null
            val m = parts[1].toIntOrNull() ?: return null
            val sec = parts[2].toIntOrNull() ?: return null
            h * 3600 + m * 60 + sec
        }
        else -> null
    }
}

// HR recovery drop — the bpm of the latest sample that is neither Recovery nor pre-workout,
// minus the bpm of the Recovery sample.
val Workout.hrRecoveryDrop: Int?
    get() {
        // Only the first Recovery sample is used.
        val rec = hr.find { it.kind == HrKind.RECOVERY } ?: return null
        // The peak is the latest qualifying sample by timeMs, not the highest bpm.
        val peak = hr.filter { it.kind != HrKind.RECOVERY && it.kind != HrKind.PRE_WORKOUT }
            .maxByOrNull { it.timeMs }?.bpm ?: return null
        return peak - rec.bpm
    }

// HR swing = this session's max HR minus its baseline (the PRE_WORKOUT sample when there is
// one, else the minimum sample); never below 0.
val Workout.hrSwing: Int?
    get() {
        // Recovery samples are left out
        val samples = hr.filter { it.kind != HrKind.RECOVERY }
        // Fewer than two non-recovery samples give no swing.
        if (samples.size < 2) return null
        val baseline = samples.find { it.kind == HrKind.PRE_WORKOUT }?.bpm
            ?: samples.minOf { it.bpm }
        val peak = samples.maxOf { it.bpm }
        // Baseline 70 and peak 165 give 95.
        return maxOf(0, peak - baseline)
    }

// ── Tiny set summary, by the active category ──
//  weighted cats show `+20 kg × 8` / `5.2 kg × 12`; others read in plain units
fun WSet.summary(cat: Category): String {
    val p = buildList(10) {
        if (cat.usesWeight) kgVal?.let { kg ->
            val sign = when (cat) {
                Category.WEIGHTED_BW -> "+"
                Category.ASSISTED_BW -> "−"
                else -> ""
            }
            add("$sign${fmtKg(kg)} kg")
        }
        // km text that doesn't parse is left out.
        if (cat.usesDistance) km.toDoubleOrNull()?.let { add("${fmtKg(it)} km") }
        if (cat.usesTime) seconds?.let { add(fmtClock(it.toLong())) }
        // "×" is used only when a weight was printed; otherwise the text reads "N reps".
        if (cat.usesReps) repsVal?.let {
            add(
                if (cat.usesWeight && kgVal != null) "× $it" else "$it reps"
            )
        }
    }
    return p.joinToString(" ")
}
