/*
 * Lays out one pill-shaped chip per option inside the caller's FlowRow and highlights the chip
 * whose text equals selected. It keeps no selection state of its own. A tap only reports
 * the option through onPick, and the highlight moves once the caller recomposes it with a new
 * selected value.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A wrapping row of selectable chips. */
@Composable
internal fun FlowRowScope.FlowChipsContent(
    options: List<String>,
    selected: String,
    onPick: (String) -> Unit,
) {
    options.forEach { opt ->
        val sel = opt == selected
        // Clip comes before background, so the fill and the click ripple are both rounded.
        // Padding comes after clickable, so the padded area is tappable too.
        Text(
            opt,
            style = body.copy(
                color = if (sel) Onyx.black else Onyx.text,
                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
            ),
            modifier = Modifier
                .clip(CircleShape)
                .background(if (sel) Onyx.orange else Onyx.card2)
                .clickable { pickOption(onPick, opt) }
                .padding(horizontal = 14.dp, vertical = 8.dp)
        )
    }
}

/** Commit the tapped chip value via the caller. */
private fun pickOption(onPick: (String) -> Unit, opt: String) = onPick(opt)
