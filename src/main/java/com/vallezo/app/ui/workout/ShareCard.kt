/*
 * Photo helpers for the share card and the profile photo. loadPhoto decodes a picture the camera
 * wrote or the user picked, reading it through the content resolver on the IO dispatcher and
 * scaling it down by a power of two so its longer side stays near 2048 px.
 * ShareSelfieScreen puts a workout's ShareInfo on a card over a selfie (taken with SelfieContract
 * into a cache file) or the profile photo; renderShareCard paints that card, shareCardImage hands
 * it to the share sheet through the FileProvider and saveImageToGallery writes it to Pictures.
 */
package com.vallezo.app.ui.workout

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.background
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.vallezo.app.R
import com.vallezo.app.ui.BackCircle
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.kicker
import com.vallezo.app.ui.muted
import com.vallezo.app.ui.title
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Decodes the picture at [uri]; throws when it can't be read or isn't an image. */
suspend fun loadPhoto(ctx: Context, uri: Uri): Bitmap = withContext(Dispatchers.IO) {
    // A first pass reads only the size, to pick the sample factor.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 2048) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        ?: error("Couldn't read the photo")
}

/**
 * The workout card with Take a selfie, Share and Save. Until a selfie is taken the card shows
 * [avatar], or no photo at all.
 */
@Composable
fun ShareSelfieScreen(info: ShareInfo, avatar: Bitmap? = null, onClose: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var photo by remember { mutableStateOf<Bitmap?>(null) }
    // The camera writes into this cache file, which the FileProvider exposes as a content Uri.
    val selfieUri = remember {
        val file = File(ctx.cacheDir, "share/selfie.jpg").apply { parentFile?.mkdirs() }
        FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file)
    }
    val camera = rememberLauncherForActivityResult(SelfieContract()) { taken ->
        // A cancelled capture leaves the card as it was.
        if (taken) scope.launch {
            runCatching { loadPhoto(ctx, selfieUri) }
                .onSuccess { photo = it }
                .onFailure { Toast.makeText(ctx, "Couldn't load the photo", Toast.LENGTH_SHORT).show() }
        }
    }
    // The card is drawn again only when the photo behind it changes.
    val card = remember(info, photo) { renderShareCard(ctx, info, photo ?: avatar) }

    Column(
        Modifier.fillMaxSize().background(Onyx.black).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BackCircle(onClose)
            Spacer(Modifier.width(12.dp))
            Column {
                Text("SHARE", style = kicker)
                Text("Share a selfie", style = title.copy(fontSize = 22.sp))
            }
        }
        Image(
            card.asImageBitmap(), "Workout card",
            Modifier.fillMaxWidth().aspectRatio(CARD_W / CARD_H.toFloat()).clip(RoundedCornerShape(16.dp)),
        )
        WideButton(if (photo == null) "Take a selfie" else "Retake selfie") { camera.launch(selfieUri) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(Modifier.weight(1f)) {
                WideButton("Share", Modifier, Onyx.card, Onyx.text) { shareCardImage(ctx, card) }
            }
            Box(Modifier.weight(1f)) {
                WideButton("Save", Modifier, Onyx.card, Onyx.text) { saveImageToGallery(ctx, card) }
            }
        }
        Text("Share it to your story, or save it to your photos.", style = muted)
    }
}

private const val CARD_W = 1080
private const val CARD_H = 1350

/**
 * Paints the 1080×1350 card: [photo] centre-cropped behind a dark fade, the wordmark and date at
 * the top, the workout name and its stats at the bottom.
 */
fun renderShareCard(context: Context, info: ShareInfo, photo: Bitmap?): Bitmap {
    val bmp = Bitmap.createBitmap(CARD_W, CARD_H, Bitmap.Config.ARGB_8888)
    val c = Canvas(bmp)
    val margin = 70f
    c.drawColor(0xFF0B0B0B.toInt())

    // The photo fills the card: the larger scale wins and the overflow is cut evenly on both sides.
    photo?.let { p ->
        val scale = maxOf(CARD_W / p.width.toFloat(), CARD_H / p.height.toFloat())
        val w = (CARD_W / scale).toInt()
        val h = (CARD_H / scale).toInt()
        val src = Rect((p.width - w) / 2, (p.height - h) / 2, (p.width + w) / 2, (p.height + h) / 2)
        c.drawBitmap(p, src, RectF(0f, 0f, CARD_W.toFloat(), CARD_H.toFloat()), Paint(Paint.FILTER_BITMAP_FLAG))
    }
    // Darkens the lower part so the white text stays readable over any photo.
    c.drawRect(0f, 0f, CARD_W.toFloat(), CARD_H.toFloat(), Paint().apply {
        shader = LinearGradient(0f, CARD_H * 0.35f, 0f, CARD_H.toFloat(),
            0x000B0B0B, 0xF20B0B0B.toInt(), Shader.TileMode.CLAMP)
    })

    BitmapFactory.decodeResource(context.resources, R.drawable.loop_wordmark)
        ?.let { logo -> c.drawBitmap(logo, null,
            RectF(margin, 80f, margin + 58f * logo.width / logo.height, 138f),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)) }
    c.drawText(
        DateTimeFormatter.ofPattern("EEE d MMM", Locale.ENGLISH)
            .format(Instant.ofEpochMilli(info.startMs).atZone(ZoneId.systemDefault())).uppercase(),
        CARD_W - margin, 126f,
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = font(context, R.font.dm_sans, 700); textSize = 30f; letterSpacing = 0.14f
            color = 0xB3FFFFFF.toInt(); textAlign = Paint.Align.RIGHT
        },
    )

    // Stats, left to right; intensity only when the workout has one.
    val stats = listOfNotNull(
        "DURATION" to info.duration,
        "VOLUME" to "%,d kg".format(info.volumeKg),
        "PRS" to info.prs.toString(),
        info.intensityPct?.let { "INTENSITY" to "$it%" },
    )
    val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = font(context, R.font.dm_sans, 700); textSize = 26f; letterSpacing = 0.14f
        color = 0xB3FFFFFF.toInt()
    }
    val value = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = font(context, R.font.unbounded, 800); textSize = 52f; color = -1
    }
    val colW = (CARD_W - margin * 2) / stats.size
    stats.forEachIndexed { i, (l, v) ->
        val x = margin + i * colW
        c.drawText(l, x, CARD_H - 170f, label)
        // Long values shrink until they fit their column.
        val p = Paint(value)
        while (p.measureText(v) > colW - 16f && p.textSize > 26f) p.textSize -= 2f
        c.drawText(v, x, CARD_H - 100f, p)
    }

    val name = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = font(context, R.font.unbounded, 700); textSize = 72f; letterSpacing = -0.02f; color = -1
    }
    while (name.measureText(info.workoutName) > CARD_W - margin * 2 && name.textSize > 36f) name.textSize -= 2f
    c.drawText(info.workoutName, margin, CARD_H - 260f, name)
    return bmp
}

/** Writes [bmp] to the shared cache folder and opens the share sheet with it. */
fun shareCardImage(ctx: Context, bmp: Bitmap) {
    // Each share overwrites the same cache file, like the lift sticker's.
    val file = File(ctx.cacheDir, "share/looplife-workout.png").apply { parentFile?.mkdirs() }
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "image/png"
        putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "${ctx.packageName}.files", file))
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    ctx.startActivity(Intent.createChooser(send, "Share workout"))
}

/** Saves [bmp] as a PNG in Pictures/LoopLife and says whether that worked. */
fun saveImageToGallery(ctx: Context, bmp: Bitmap) {
    val saved = runCatching {
        val values = android.content.ContentValues().apply {
            put(android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                "looplife-workout-${System.currentTimeMillis()}.png")
            put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png")
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
                put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, "Pictures/LoopLife")
        }
        val uri = ctx.contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            ?: error("no uri")
        ctx.contentResolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: error("no stream")
    }.isSuccess
    Toast.makeText(ctx, if (saved) "Saved to Pictures/LoopLife" else "Couldn't save the image", Toast.LENGTH_LONG).show()
}
