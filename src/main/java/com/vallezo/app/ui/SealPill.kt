/*
 * A small rounded label pill the height of a chip: orange when on, muted otherwise. The caller's
 * modifier comes first, so a clickable modifier makes the whole pill the tap target.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/** A 26 dp pill with [text]; [on] draws it in orange, otherwise in the muted colour. */
@Composable
fun SealPill(text: String, on: Boolean, modifier: Modifier = Modifier) {
    val color = if (on) Onyx.orange else Onyx.mute
    Box(
        modifier.height(26.dp)
            .background(color.copy(alpha = 0.15f), CircleShape)
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, style = TextStyle(color, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.6.em))
    }
}
