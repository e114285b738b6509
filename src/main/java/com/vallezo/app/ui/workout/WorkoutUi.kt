/*
 * Shared formatting helpers and small Compose building blocks for the workout screens: colour
 * constants, volume and date formatters, and chips, buttons, avatars and badges built from the
 * Onyx palette. Every date helper converts epoch milliseconds into the device's current default
 * time zone before formatting, so all of them agree on which calendar day a timestamp falls on.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.IconText
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.OnyxIcons
import com.vallezo.app.ui.body
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

/** Completed-set and PR green. */
val DoneGreen: Color = Onyx.green

/** PR highlight orange. */
val PrOrange = Color(0xFFFF8A1F)

/** Completed-set row background. */
val DoneRow = Color(0xFF12301F)

/** Note panel background. */
val NoteBg = Color(0xFF2A0E10)

/** Destructive-action background. */
val DangerBg = Color(0xFF2A1012)

/**
 * The volume is truncated toward zero by toLong, not rounded, and grouped with the default
 * locale's separator, so 12345.9 becomes "12,345 kg" in an English locale.
 */
fun fmtVolume(v: Double): String = "%,d kg".format(v.toLong())

/**
 * A getter rather than a stored value, so the zone is read again on every access and a change of
 * device time zone takes effect on the next call.
 */
private val zone: ZoneId get() = ZoneId.systemDefault()

/** Relative date: "Today", "Yesterday", "n days ago" (under 30 days), then day-month-year. */
fun relativeDay(millis: Long): String {
// Converts the timestamp to a calendar date in the device zone, so the day boundary is local
// midnight and not UTC midnight.
val d = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
// LocalDate.now() also uses the system default zone, so both dates share one zone; a future
// timestamp yields a negative count.
val days = ChronoUnit.DAYS.between(d, LocalDate.now())
return when {
// Zero and negative counts both give "Today", so future timestamps never produce "-2 days ago".
days <= 0 -> "Today"
days == 1L -> "Yesterday"
// A gap of 29 days gives "29 days ago", while 30 days falls through to an absolute date such as "9
// Jul 2026".
days < 30 -> "$days days ago"
else -> d.format(DateTimeFormatter.ofPattern("d MMM yyyy"))
}
}

/** Upper-case month heading, e.g. "JULY 2026". */
fun monthLabel(millis: Long): String =
Instant.ofEpochMilli(millis).atZone(zone)
.format(DateTimeFormatter.ofPattern("MMMM yyyy")).uppercase()

/** Full timestamp: time, weekday, day month year. */
fun fullDate(millis: Long): String =
Instant.ofEpochMilli(millis).atZone(zone)
.format(DateTimeFormatter.ofPattern("h:mm a, EEEE, d MMM yyyy"))

/** Short date stamp, e.g. "Thu, 9 Jul". */
fun shortDate(millis: Long): String =
Instant.ofEpochMilli(millis).atZone(zone)
.format(DateTimeFormatter.ofPattern("EEE, d MMM"))

/** Initial-letter avatar: orange letter on orange-dim. */
@Composable
fun LetterTile(name: String, size: Dp = 44.dp) {
Box(
modifier = Modifier
.size(size)
.background(Onyx.orangeDim, CircleShape)
.border(1.dp, Onyx.line, CircleShape),
contentAlignment = Alignment.Center
) {
// Uses only the first character; an empty name shows "?" instead of failing.
val letter = name.firstOrNull()?.toString()?.uppercase() ?: "?"
// The glyph scales at 42% of the tile size, so the default 44 dp tile gives about 18.5 sp.
Text(
letter,
style = TextStyle(
color = Onyx.orange, fontSize = (size.value * 0.42f).sp,
fontWeight = FontWeight.Bold,
textAlign = TextAlign.Center
)
)
}
}

/** Small rounded clickable chip with a row of content. */
@Composable
fun ChipButton(
modifier: Modifier = Modifier,
containerColor: Color = Onyx.orangeDim,
contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 7.dp),
onClick: () -> Unit,
content: @Composable RowScope.() -> Unit
) {
// Because clickable comes before padding in the modifier chain, the padded area is part of the tap
// target, and the rounded background covers it too.
Row(
modifier = modifier
.background(containerColor, RoundedCornerShape(10.dp))
.clickable(onClick = onClick)
.padding(contentPadding),
horizontalArrangement = Arrangement.spacedBy(4.dp),
verticalAlignment = Alignment.CenterVertically,
content = content
)
}

/** Compact "more" chip. */
@Composable
fun MoreButton(modifier: Modifier = Modifier, onClick: () -> Unit) {
// Uses tighter padding than ChipButton's default so the chip stays compact, while keeping the
// default container colour.
ChipButton(
modifier = modifier,
contentPadding = PaddingValues(horizontal = 10.dp, vertical = 3.dp),
onClick = onClick
) { IconText(OnyxIcons.more, "⋯", TextStyle(color = Onyx.mute, fontSize = 18.sp)) }
}

/** Full-width primary button; dimmed when disabled. */
@Composable
fun WideButton(
text: String,
modifier: Modifier = Modifier,
containerColor: Color = Onyx.orange,
contentColor: Color = Onyx.black,
height: Dp = 48.dp,
enabled: Boolean = true,
onClick: () -> Unit
) {
// When disabled, the same colour is drawn at 35% alpha and clickable ignores taps, so no separate
// disabled colour is needed.
Box(
modifier = modifier
.fillMaxWidth()
.height(height)
.background(
if (enabled) containerColor else containerColor.copy(alpha = 0.35f),
RoundedCornerShape(12.dp)
)
.clickable(enabled = enabled, onClick = onClick),
contentAlignment = Alignment.Center
) {
Text(text, style = body.copy(
color = contentColor, fontSize = 16.sp, fontWeight = FontWeight.Bold
))
}
}

/** PR badge with trophy icon. */
@Composable
fun PrBadge(text: String, color: Color = DoneGreen) {
// A percentage corner of 50 makes a pill shape at any width; the fill uses 16% alpha of the badge
// colour and the outline uses 50%.
Box(
modifier = Modifier
.background(color.copy(alpha = 0.16f), RoundedCornerShape(50))
.border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(50))
.padding(horizontal = 8.dp, vertical = 2.dp)
) {
// The label is upper-cased and widely letter-spaced, so callers can pass text in any case.
IconText(
OnyxIcons.trophy, text.uppercase(),
TextStyle(
color = color, fontSize = 10.sp, fontWeight = FontWeight.Bold,
letterSpacing = 0.6.em
),
iconSize = 12.dp,
spacing = 3.dp
)
}
}
