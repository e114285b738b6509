/*
 * Builds a square PNG "lift sticker" that summarises one exercise from a workout, and offers it
 * for saving or sharing. exerciseSnap reads the store and heart-rate data into an ExerciseSnap.
 * renderExerciseSticker paints that snap onto a fixed-size bitmap with Canvas calls.
 * ExerciseStickerDialog shows the bitmap and hands it to saveSticker, which writes to the shared
 * image collection, or to stickerFile, which writes a cache file for a share intent. StickerPill
 * is the small capsule button a screen shows to open the dialog.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import com.vallezo.app.R
import com.vallezo.app.data.workout.Category
import com.vallezo.app.data.workout.PrKind
import com.vallezo.app.data.workout.SetType
import com.vallezo.app.data.workout.WExercise
import com.vallezo.app.data.workout.WSet
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore
import com.vallezo.app.data.workout.fmtKg
import com.vallezo.app.data.workout.oneRm
import com.vallezo.app.data.workout.summary
import com.vallezo.app.data.workout.volume
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.kicker
import com.vallezo.app.ui.muted
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.abs

/**
 * Side length in pixels of the square sticker bitmap; every absolute coordinate in the renderer
 * assumes 1080.
 */
private const val S = 1080

/** The pill that opens the sticker. */
@Composable
fun StickerPill(onClick: () -> Unit) {
    val accent = Onyx.orange
    // The background runs from the accent colour to a version moved 22% of the way toward dark
    // gray.
    val card = lerp(accent, Color.DarkGray, 0.22f)

    // A 50% corner radius on a 24dp-high row gives a full capsule whatever its width. The end
    // padding is larger than the start padding to balance the round icon disc on the left.
    Row(
        modifier = Modifier.height(24.dp).clip(RoundedCornerShape(50))
            .background(Brush.horizontalGradient(listOf(accent, card)))
            .border(1.dp, Color(0x66FFFFFF), RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(start = 3.dp, end = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A black disc behind the orange-tinted download glyph.
        Box(
            Modifier.size(18.dp).clip(CircleShape).background(Onyx.black),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Rounded.Download, "Save lift sticker",
                tint = accent, modifier = Modifier.size(13.dp),
            )
        }
        Spacer(Modifier.width(5.dp))
        // One uppercase label, kept on a single line so the 24dp height never grows.
        Text(
            "SAVE", maxLines = 1,
            style = kicker.copy(
                color = Onyx.black, fontSize = 9.sp,
                fontWeight = FontWeight.Bold, letterSpacing = 1.sp,
            ),
        )
    }
}

/**
 * Shows the rendered sticker with Save and Share actions. Save writes to the gallery and closes
 * the dialog. Share leaves the dialog open behind the system chooser.
 */
@Composable
fun ExerciseStickerDialog(snap: ExerciseSnap, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // The render is costly, so it is kept across recompositions and only redone when the snap key
    // changes.
    val bmp = remember(snap) { renderExerciseSticker(ctx, snap) }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Onyx.card,
        confirmButton = {
            // This label belongs to the confirm button, whose onClick saves and then
            // dismisses.
            TextButton(onClick = { saveSticker(ctx, bmp); onDismiss() }, content = ExerciseStickerComposables.stickerSaveLabel)
        },
        dismissButton = {
            TextButton(onClick = {
                val send = Intent(Intent.ACTION_SEND).apply {
                    // PNG matches the format that stickerFile writes.
                    type = "image/png"
                    // The stream is a FileProvider content URI, not a raw file path, so other apps
                    // can open it.
                    putExtra(Intent.EXTRA_STREAM, stickerFile(ctx, bmp))
                    // Without this read grant, the receiving app could not open the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                ctx.startActivity(Intent.createChooser(send, "Share lift"))
            }, content = ExerciseStickerComposables.stickerShareLabel)
        },
        title = ExerciseStickerComposables.stickerTitle,
        text = {
            Column {
                // Square, like the image it becomes.
                Image(
                    bmp.asImageBitmap(), null,
                    Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp))
                        .background(Color(0xFF3A3A3A)),
                )
                // The bitmap is transparent outside its rounded card, so it works as an overlay on
                // another photo.
                Text(
                    "Save it, then add it over a story photo with Instagram's photo sticker.",
                    modifier = Modifier.padding(top = 10.dp),
                    style = muted,
                )
            }
        },
    )
}

/* ─────────────────────────────────────────────────────────── compute ── */

private fun bestSet(sets: List<WSet>, cat: Category): WSet? =
    sets.filter { it.done && it.type != SetType.WARMUP }.maxWithOrNull(
        compareBy<WSet> { it.oneRm(cat) ?: 0.0 }.thenBy { it.repsVal ?: 0 }.thenBy { it.seconds ?: 0 },
    )

/**
 * Returns null when the exercise has no counted set, so callers show no sticker for it.
 */
fun exerciseSnap(
    store: WorkoutStore, hr: WorkoutHeartRate, w: Workout, wex: WExercise,
): ExerciseSnap? {
    val ex = store.exercise(wex.exerciseId)
    // bestSet keeps only sets marked done that are not warmups. It ranks them by estimated 1RM (a
    // missing value counts as 0), then by reps, then by seconds. Two sets that both estimate 100
    // kg are split by their reps.
    val best = bestSet(wex.sets, ex.category) ?: return null

    // The PRs this session set on this exercise.
    val hits = store.prsFor(w).filter { it.setId in wex.sets.map { s -> s.id }.toSet() }
    // Each PR hit may carry several kinds. Each kind becomes an (UPPERCASE label, value text)
    // pair, and distinctBy keeps only the first pair for each label.
    val prs = hits.flatMap { hit ->
        val s = wex.sets.first { it.id == hit.setId }
        // The value text is built from the set that produced the hit. first throws if no set has
        // that id, but the filter above keeps only ids drawn from these sets.
        hit.kinds.map {
            it.label.uppercase() to when (it) {
                // The 1RM is rounded to whole kilograms before formatting. It gives an empty
                // string when no estimate exists, and the renderer trims that away.
                PrKind.ONE_RM -> s.oneRm(ex.category)?.let { rm -> "${fmtKg(Math.round(rm).toDouble())} kg" } ?: ""
                PrKind.WEIGHT -> "${s.kgVal?.let { kg -> fmtKg(kg) } ?: "–"} kg"
                // Volume is truncated to a whole number and grouped with the locale's separator,
                // for example 12,450 kg.
                PrKind.VOLUME -> "%,d kg".format(s.volume(ex.category).toLong())
            }
        }
    }.distinctBy { it.first }

    // The latest earlier session with a counted set of this exercise.
    val last = store.db.value.history
        .filter { it.startMs < w.startMs }
        .sortedByDescending { it.startMs }
        .firstNotNullOfOrNull { past ->
            past.exercises.firstOrNull { it.exerciseId == wex.exerciseId }
                ?.let { bestSet(it.sets, ex.category) }
        }

    // intensityPct is only looked up when this mark is non-null; otherwise it stays null and the
    // renderer drops the intensity section.
    val mark = badgeMark(w, wex)
    // aimed is last session's best, or null for a first time. deltaKg is set only when both sets
    // have a weight, and it is positive when this session lifted more.
    return ExerciseSnap(
        exercise = ex.name,
        dateMs = w.startMs,
        best = best.summary(ex.category),
        bestOneRm = best.oneRm(ex.category),
        prs = prs,
        aimed = last?.let { it.summary(ex.category) },
        got = best.summary(ex.category),
        deltaKg = last?.kgVal?.let { k -> best.kgVal?.let { it - k } },
        intensityPct = mark?.let { hr.checkIntensity(w, it) },
    )
}

/* ─────────────────────────────────────────────────────────── render ── */

/**
 * The font resource [res] at [weight] (100–900), for Canvas text; the plain typeface when the
 * resource can't be loaded.
 */
internal fun font(ctx: Context, res: Int, weight: Int): Typeface {
    val base = ResourcesCompat.getFont(ctx, res) ?: Typeface.DEFAULT
    // Exact weights need API 28; older systems get bold from 600 up.
    return if (android.os.Build.VERSION.SDK_INT >= 28) Typeface.create(base, weight, false)
    else Typeface.create(base, if (weight >= 600) Typeface.BOLD else Typeface.NORMAL)
}

private fun icon(ctx: Context, res: Int, color: Int, x: Float, y: Float, s: Float, c: Canvas) {
    // mutate gives this drawable its own state, so tinting it does not recolour other users of the
    // same resource. A missing resource draws nothing.
    ContextCompat.getDrawable(ctx, res)?.mutate()?.apply {
        setTint(color)
        // The icon is square, s pixels on each side, with its top-left corner at (x, y).
        setBounds(x.toInt(), y.toInt(), (x + s).toInt(), (y + s).toInt())
        draw(c)
    }
}

/**
 * Draws every section top to bottom with a running y offset, all inside one translated canvas
 * layer. The total height of that layer depends on which optional sections the snap has.
 */
fun renderExerciseSticker(context: Context, s: ExerciseSnap): Bitmap {
    // ARGB_8888 keeps an alpha channel, so the corners outside the rounded card stay transparent.
    val bmp = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)

    // f is a short local wrapper over font, bound to this context, for picking a typeface and
    // weight.
    fun f(res: Int, w: Int) = font(context, res, w)

    val unbounded = R.font.unbounded
    val dm = R.font.dm_sans
    // 40 + 30 = 70 px of side inset, applied on both the left and the right.
    val margin = 40f + 30f

    // Frosted card with a rounded edge, a red tint from the top and a faint outline.
    val card = RectF(16f, 16f, S - 16f, S - 16f)
    // The card is drawn three times with the same rect and radius: a near-opaque dark fill, then
    // the red tint, then the outline.
    val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xF20B0B0B.toInt() }
    c.drawRoundRect(card, 72f, 72f, cardPaint)
    c.drawRoundRect(card, 72f, 72f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The red tint fades from about a third of full opacity to fully transparent over the top
        // 504 px; CLAMP leaves the rest of the card untinted.
        shader = LinearGradient(0f, card.top, 0f, card.top + 504f,
            0x55E3141B, 0x00E3141B, Shader.TileMode.CLAMP)
    })
    c.drawRoundRect(card, 72f, 72f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 3f; color = 0x40FFFFFF
    })

    // h estimates the content height for each layout: with an intensity section, with a PR row
    // only, or with neither.
    val h = when {
        s.intensityPct != null -> 930f
        s.prs.isNotEmpty() -> 716f
        else -> 545f
    }
    // Centre the content block vertically, never above the top edge.
    val y0 = kotlin.math.max((S - (h - 90f)) / 2 - 90f, 0f)
    // Centring: y0 = max((1080 − (h − 90)) / 2 − 90, 0). For h = 545 this gives 312.5 − 90 =
    // 222.5; for 716 it gives 137; for 930 it gives 30. Every later y is relative to this shift
    // until restore.
    c.save()
    c.translate(0f, y0)
    // Start of the running vertical cursor. The date baseline and every section below are placed
    // by adding to it.
    var y = 90f

    /* WORDMARK + DATE */
    BitmapFactory.decodeResource(context.resources, R.drawable.loop_wordmark)
        ?.let { logo -> c.drawBitmap(logo, null,
            RectF(margin, y, margin + 58f * logo.width / logo.height, y + 58f),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)) }
    // The date is right-aligned at the right margin, formatted in English in the device's time
    // zone, then uppercased.
    c.drawText(
        DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)
            .format(Instant.ofEpochMilli(s.dateMs).atZone(ZoneId.systemDefault())).uppercase(),
        S - margin, y + 46f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Weight 700 at 30 px with 60% white, so the date sits quieter than the title.
            typeface = f(dm, 700); textSize = 30f; letterSpacing = 0.14f
            color = 0xB3FFFFFF.toInt(); textAlign = Paint.Align.RIGHT
        },
    )
    // Moves the cursor past the 58 px wordmark band to the exercise-name baseline.
    y += 170f

    /* EXERCISE */
    val exerciseP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // A colour of -1 is opaque white.
        typeface = f(unbounded, 700); textSize = 60f; letterSpacing = -0.02f; color = -1
    }
    // The name shrinks 2 px at a time until it fits 940 px (1080 − 2 × 70), but never below 34 px.
    // Below that size it is drawn at 34 px even if it overflows.
    while (exerciseP.measureText(s.exercise) > S - margin * 2 && exerciseP.textSize > 34f)
        exerciseP.textSize -= 2f
    c.drawText(s.exercise, margin, y, exerciseP)
    y += 100f

    /* LAST TIME → BEST LIFT */
    val right = 500f
    // One paint is shared by the small labels, the 1RM line, the delta and the intensity label.
    // Its colour is changed in place before each use, so the order of these draws matters.
    val smallLabel = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = f(dm, 700); textSize = 26f; letterSpacing = 0.14f
        color = 0xB3FFFFFF.toInt()
    }
    // The left column is dimmed to 50% white, while "BEST LIFT" is later set back to 70%.
    smallLabel.color = 0x80FFFFFF.toInt()
    c.drawText("LAST TIME", margin, y, smallLabel)

    // The previous value is capped at 330 px wide so it stays left of the arrow at x = 410. It
    // shrinks from 58 px down to a 26 px floor.
    val aimed = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = f(unbounded, 700); textSize = 58f; letterSpacing = -0.03f
        color = 0x80FFFFFF.toInt()
        val text = s.aimed ?: "First time"
        while (measureText(text) > 330f && textSize > 26f) textSize -= 2f
    }
    c.drawText(s.aimed ?: "First time", margin, y + 110f, aimed)
    // A 64 px arrow points from last time's value to the best-lift column.
    icon(context, R.drawable.sticker_arrow, 0x80FFFFFF.toInt(), right - 90f, y + 50f, 64f, c)

    smallLabel.color = 0xB3FFFFFF.toInt()
    c.drawText("BEST LIFT", right, y, smallLabel)

    if (s.prs.isNotEmpty()) {
        val badge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = f(dm, 800); textSize = 24f; letterSpacing = 0.12f
            color = 0xFF0B0B0B.toInt()
        }
        // The badge starts 18 px after the measured "BEST LIFT" label, and the text inside it is
        // padded 18 px on each side.
        val bx = smallLabel.measureText("BEST LIFT") + right + 18f
        val bw = badge.measureText("NEW PR") + 36f
        // The badge spans 40 px vertically, from 30 px above the label baseline to 10 px below it,
        // so it lines up with the label.
        val r = RectF(bx, y - 30f, bx + bw, y + 10f)
        c.drawRoundRect(r, 20f, 20f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = LinearGradient(r.left, 0f, r.right, 0f, 0xFFE3141B.toInt(), 0xFFFF5A4F.toInt(), Shader.TileMode.CLAMP)
        })
        c.drawText("NEW PR", r.left + 18f, y - 1f, badge)
    }

    // The headline value is the largest text on the card. It is bounded on the right by the
    // margin, which leaves 1080 − 70 − 500 = 510 px of width.
    val best = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = f(unbounded, 800); textSize = 96f; letterSpacing = -0.04f
        color = -1
    }
    while (best.measureText(s.best) > S - margin - right && best.textSize > 40f) best.textSize -= 2f
    c.drawText(s.best, right, y + 116f, best)

    // The delta follows the 1RM estimate when there is one.
    var deltaX = right
    // deltaX starts at the column edge and moves past the 1RM text when that text exists, with a
    // 22 px gap. The delta shares the 1RM line either way.
    s.bestOneRm?.let { rm ->
        val est = "EST. 1RM ${fmtKg(Math.round(rm).toDouble())} KG"
        c.drawText(est, right, y + 172f, smallLabel)
        deltaX = smallLabel.measureText(est) + 22f + right
    }
    s.deltaKg?.takeIf { it != 0.0 }?.let { d ->
        val deltaP = Paint(smallLabel).apply {
            // A gain is green with a plus sign. A loss is grey with a minus sign before the
            // absolute value, so fmtKg never sees a negative number.
            color = if (d > 0) 0xFF3DDC97.toInt() else 0xB3FFFFFF.toInt()
        }
        c.drawText(
            (if (d > 0) "+" else "−") + fmtKg(abs(d)) + " KG",
            deltaX, y + 172f, deltaP,
        )
    }

    /* THE PR ROW, when this session beat anything */
    if (s.prs.isNotEmpty()) {
        // The PR row sits 318 px below the label baseline, and pills run left to right from the
        // margin.
        val line = y + 318f
        var x = margin
        val pillP = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = f(dm, 700); textSize = 30f; color = 0xFF3DDC97.toInt()
        }
        for ((label, value) in s.prs) {
            val text = "$label $value".trim()
            // Pill width = text + 22 left padding + 34 icon + 10 gap + 22 right padding.
            val w = pillP.measureText(text) + 22f + 34f + 10f + 22f
            // A pill that does not fit is skipped; a shorter one after it may still fit.
            if (x + w > S - margin) continue
            // The pill is 58 px tall, and its 29 px corner radius makes the ends fully round.
            val pill = RectF(x, line - 40f, x + w, line + 18f)
            c.drawRoundRect(pill, 29f, 29f, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x2A3DDC97 })
            c.drawRoundRect(pill, 29f, 29f, Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE; strokeWidth = 2f; color = 0x803DDC97.toInt()
            })
            icon(context, R.drawable.sticker_trophy, 0xFF3DDC97.toInt(), x + 22f, line - 28f, 34f, c)
            c.drawText(text, x + 22f + 34f + 10f, line, pillP)
            // Each pill advances the cursor by its own width plus a 14 px gap; a skipped pill does
            // not advance it.
            x += w + 14f
        }
    }

    /* TRAINING INTENSITY */
    s.intensityPct?.let { pct ->
        val py = 850f
        // A 2 px divider across the content width sets the intensity section apart from the
        // sections above.
        c.drawRect(margin, py - 60f, S - margin, py - 58f,
            Paint().apply { color = 0x33FFFFFF })
        // Unlike the rest of the layout, py is fixed rather than derived from y. The 930 height
        // estimate for this layout assumes that fixed position.
        icon(context, R.drawable.sticker_fire, 0xFFE3141B.toInt(), margin, py + 4f, 48f, c)
        smallLabel.color = 0xB3FFFFFF.toInt()
        // The size is set again because this paint is shared with the other small labels.
        smallLabel.textSize = 26f
        c.drawText("TRAINING INTENSITY", margin + 66f, py + 38f, smallLabel)
        // The percentage is right-aligned to the margin, on the same row as its label.
        c.drawText(
            "$pct%", S - margin, py + 58f,
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                typeface = f(unbounded, 800); textSize = 72f; letterSpacing = -0.03f
                color = 0xFFE3141B.toInt(); textAlign = Paint.Align.RIGHT
            },
        )
    }

    // Undoes the vertical centring translate from the save above, leaving the canvas
    // untransformed.
    c.restore()
    return bmp
}

/* ─────────────────────────────────────────────────────────── save ── */

private fun saveSticker(ctx: Context, bmp: Bitmap) {
    // Any failure, including a null URI or stream, turns into a false result shown in a toast
    // instead of an exception.
    val saved = runCatching {
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                "looplife-lift-${System.currentTimeMillis()}.png")
            put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png")
            // RELATIVE_PATH is only set on API 29 and later; older releases use the collection's
            // default location.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, "Pictures/LoopLife")
        }
        // The millisecond timestamp in the display name keeps each save a separate gallery entry.
        val uri = ctx.contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: error("no uri")
        // Quality 100 has no effect on lossless PNG output. An image that was not written takes
        // its empty gallery entry with it.
        val written = ctx.contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: error("no stream")
        if (!written) { ctx.contentResolver.delete(uri, null, null); error("not written") }
    }.isSuccess
    Toast.makeText(
        ctx,
        if (saved) "Saved to Pictures/LoopLife. Add it to your story as a sticker."
        else "Couldn't save the image",
        Toast.LENGTH_LONG,
    ).show()
}

/**
 * Each call overwrites the same cache file, so only the most recent shared sticker stays on disk.
 */
private fun stickerFile(ctx: Context, bmp: Bitmap): Uri {
    // Creates the share subfolder first, so opening the output stream does not fail on a missing
    // directory.
    val file = File(ctx.cacheDir, "share/looplife-lift.png").apply { parentFile?.mkdirs() }
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    // The authority is the package name plus ".files", which must match a FileProvider declared in
    // the manifest with the cache share path exposed.
    return FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file)
}
