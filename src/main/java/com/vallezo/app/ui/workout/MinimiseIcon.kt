/*
 * Supplies a down-arrow icon tinted Onyx.text, with "Minimise" as the content description that
 * accessibility services read out instead of the image.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val minimiseIcon: @Composable () -> Unit = {
    Icon(
        Icons.Outlined.KeyboardArrowDown,
        "Minimise",
        tint = Onyx.text,
    )
}
