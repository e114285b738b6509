/*
 * Maps an activity type string to its accent colour, with a translucent variant for backgrounds.
 */
package com.vallezo.app.ui

import androidx.compose.ui.graphics.Color

object ActivityStyle {
    val Strength: Color = Onyx.orange
    val Running   = Color(0xFF4FB3FF)                    // blue
    val Cycling   = Color(0xFFB39AFF)                    // violet
    val Padel     = Color(0xFFE6D84A)                    // yellow

    /**
     * Matching ignores case; null or unknown types fall back to Strength.
     */
    fun color(type: String?): Color = when (type?.lowercase()) {
        "running" -> Running
        "cycling" -> Cycling
        "padel" -> Padel
        else -> Strength
    }

    /**
     * The same colour at 14% opacity.
     */
    fun dim(type: String?): Color = color(type).copy(alpha = 0.14f)
}
