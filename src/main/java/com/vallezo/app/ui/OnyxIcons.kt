/*
 * Small composables for back navigation, a forward chevron and icon-plus-label rows, drawing
 * glyphs from OnyxIcons and colors from Onyx. BackCircle and BackLink both run the caller's
 * onClick when tapped and share the back icon. ChevronRight and IconText draw decorative icons
 * with no content description.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.TrendingDown
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FitnessCenter
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Leaderboard
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material.icons.rounded.UnfoldLess
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icon + typography primitives.
 */

/** The circular "← back" button. */
@Composable
fun BackCircle(onClick: () -> Unit) {
    // The 34dp size fixes the circle and its tap area, with the 24dp icon centered inside.
    Box(
        modifier = Modifier.size(34.dp).background(Onyx.card2, CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(OnyxIcons.back, "Back", Modifier.size(24.dp), Onyx.text)
    }
}

/** The text "‹ label" back link. */
@Composable
fun BackLink(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable sits on the caller's modifier, so the arrow and the label react as one target.
    Row(modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start) {
        // Tinting with kicker's color keeps the arrow matching the label text.
        Icon(OnyxIcons.back, "Back", Modifier.size(18.dp), kicker.color)
        Text(label, style = kicker)
    }
}

@Composable
fun ChevronRight(tint: Color = Onyx.mute, size: Dp = 22.dp, modifier: Modifier = Modifier) {
    // The null content description makes accessibility services skip the chevron.
    Icon(OnyxIcons.forward, null, modifier.size(size), tint)
}

/** A small inline "<icon> label" row. */
@Composable
fun IconText(
    icon: Painter,
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
    tint: Color = style.color,
    iconSize: Dp = 16.dp,
    spacing: Dp = 6.dp
) {
    // tint defaults to style.color so the icon matches the text, and spacedBy puts the gap only
    // between the two children.
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(spacing)) {
        Icon(icon, null, Modifier.size(iconSize), tint)
        Text(text, style = style)
    }
}

/** The app's glyphs, as painters for Icon, IconText and Pill. */
object OnyxIcons {
    val back: Painter @Composable get() = painter(Icons.AutoMirrored.Rounded.KeyboardArrowLeft)
    val forward: Painter @Composable get() = painter(Icons.AutoMirrored.Rounded.KeyboardArrowRight)
    val up: Painter @Composable get() = painter(Icons.Rounded.KeyboardArrowUp)
    val down: Painter @Composable get() = painter(Icons.Rounded.KeyboardArrowDown)
    val collapse: Painter @Composable get() = painter(Icons.Rounded.UnfoldLess)
    val more: Painter @Composable get() = painter(Icons.Rounded.MoreHoriz)
    val heart: Painter @Composable get() = painter(Icons.Rounded.Favorite)
    val trophy: Painter @Composable get() = painter(Icons.Rounded.EmojiEvents)
    val podium: Painter @Composable get() = painter(Icons.Rounded.Leaderboard)
    val volume: Painter @Composable get() = painter(Icons.Rounded.FitnessCenter)
    val duration: Painter @Composable get() = painter(Icons.Rounded.Timer)
    val trendUp: Painter @Composable get() = painter(Icons.AutoMirrored.Rounded.TrendingUp)
    val trendDown: Painter @Composable get() = painter(Icons.AutoMirrored.Rounded.TrendingDown)

    @Composable
    private fun painter(v: ImageVector): Painter = rememberVectorPainter(v)
}
