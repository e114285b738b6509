/*
 * Defines the app's dark visual style: bundled font families, a set of text styles, the Material
 * color scheme and a few shared building blocks (card, tag pill, wordmark). Colors come from Onyx,
 * and both the text styles and the components read them directly. OnyxTheme sets the Material
 * scheme, so Material components under it pick up those colors, while the styles here carry their
 * own explicit colors.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.R

// --- Fonts (bundled). DM Sans is the UI font; Unbounded is the headline accent. Mapped to FontWeight. ---
private val DmSans = FontFamily(
    Font(R.font.dm_sans, FontWeight.Normal),
    Font(R.font.dm_sans, FontWeight.Medium),
    Font(R.font.dm_sans, FontWeight.SemiBold),
    Font(R.font.dm_sans, FontWeight.Bold),
)
/**
 * Every weight entry points at the same resource; a requested weight selects the matching entry.
 * Unlike DmSans, this family also declares ExtraBold.
 */
private val Unbounded = FontFamily(
    Font(R.font.unbounded, FontWeight.Normal),
    Font(R.font.unbounded, FontWeight.Medium),
    Font(R.font.unbounded, FontWeight.SemiBold),
    Font(R.font.unbounded, FontWeight.Bold),
    Font(R.font.unbounded, FontWeight.ExtraBold),
)

/**
 * Letter spacing is in sp, so it stays the same whatever the font size (in em, -1.2 at 24sp would
 * overlap the letters).
 */
val Kicker = TextStyle(
    color = Onyx.orange, fontSize = 10.sp, fontWeight = FontWeight.Medium,
    letterSpacing = 1.3.sp, fontFamily = Unbounded
)
val Title = TextStyle(
    color = Onyx.text, fontSize = 24.sp, fontWeight = FontWeight.Medium,
    letterSpacing = (-1.2).sp, fontFamily = Unbounded
)
val H2 = TextStyle(
    color = Onyx.text, fontSize = 16.sp, fontWeight = FontWeight.Medium,
    letterSpacing = (-0.5).sp, fontFamily = Unbounded
)
val Body = TextStyle(color = Onyx.text, fontSize = 14.sp, fontFamily = DmSans)
val Muted = TextStyle(color = Onyx.mute, fontSize = 12.sp, fontFamily = DmSans)
/**
 * No color is set, so a Text using this style takes its color from its own color argument or the
 * surrounding content color.
 */
val BigNum = TextStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = Unbounded)

// The same styles under the names most screens use (JVM names differ only in case from the above).
@get:JvmName("kickerStyle") val kicker = Kicker
@get:JvmName("titleStyle") val title = Title
@get:JvmName("h2Style") val h2 = H2
@get:JvmName("bodyStyle") val body = Body
@get:JvmName("mutedStyle") val muted = Muted
@get:JvmName("bigNumStyle") val bigNum = BigNum
/** Small field and column labels. */
val label = TextStyle(color = Onyx.mute, fontSize = 11.sp, fontWeight = FontWeight.Medium, fontFamily = DmSans)
/** The smallest caption text. */
val micro = TextStyle(color = Onyx.mute, fontSize = 10.sp, fontFamily = DmSans)

/** The shared card surface; a highlighted card gets an orange fill and border. */
@Composable
fun OnyxCard(modifier: Modifier = Modifier, highlight: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters: the caller's modifier comes first, then fillMaxWidth, then
    // background and border drawn on the same 18dp rounded shape. Padding comes last, so content
    // is inset 16dp inside the drawn edge. A normal card uses the card fill with a 1dp
    // line-colored border, and a highlighted one uses a 1.5dp orange border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(if (highlight) Onyx.orangeDim else Onyx.card, RoundedCornerShape(18.dp))
            .border(
                if (highlight) 1.5.dp else 1.dp,
                if (highlight) Onyx.orange else Onyx.line,
                RoundedCornerShape(18.dp)
            )
            .padding(16.dp),
        content = content
    )
}

/**
 * Wraps content in MaterialTheme so that Material components inside it read these scheme colors.
 */
@Composable
internal fun OnyxTheme(content: @Composable () -> Unit) {
    // Dark scheme mapped onto the Onyx colors; defaults fill the rest.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = Onyx.orange,
            onPrimary = Color.Black,
            secondary = Onyx.purple,
            background = Onyx.black,
            onBackground = Onyx.text,
            surface = Onyx.card,
            onSurface = Onyx.text,
        ),
        content = content
    )
}

/** Small all-caps tag pill. */
@Composable
fun Pill(text: String, color: Color = Onyx.orange, icon: Painter? = null) {
    // The background is the same color at 15% alpha, and CircleShape rounds both ends fully,
    // whatever the pill's width.
    Row(
        modifier = Modifier
            .background(color.copy(alpha = 0.15f), CircleShape)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative (null content description), tinted like the text, and sized 14dp
        // with a 3dp gap before the label.
        if (icon != null) Icon(icon, null, tint = color, modifier = Modifier.padding(end = 3.dp).size(14.dp))
        // Kotlin's uppercase() is locale-invariant, so "new" always renders as "NEW" regardless of
        // device language.
        Text(
            text = text.uppercase(),
            style = TextStyle(color, fontSize = 10.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp),
        )
    }
}

/** The horizontal "LoopLife" wordmark image; its height is scaled from [size]. */
@Composable
internal fun Wordmark(size: Int = 22) {
    // Only the height is fixed: size 22 gives 22 × 0.9 = 19.8dp.
    Image(
        painter = painterResource(R.drawable.loop_wordmark),
        contentDescription = "LoopLife",
        modifier = Modifier.height((size * 0.9f).dp)
    )
}
