/*
 * Supplies a "Save" label for a RowScope content slot, built from the shared body text style.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

/**
 * body.copy keeps the shared style's other settings and overrides only the colour, size and
 * weight.
 */
internal val templateSaveLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Save",
        style = body.copy(
            color = Onyx.orange,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        ),
    )
}
