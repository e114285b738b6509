/*
 * Holds the app's fixed colour palette as a singleton. Each value is built once when the object
 * is first used, so repeated reads are cheap and always agree with each other.
 */
package com.vallezo.app.ui

import androidx.compose.ui.graphics.Color

object Onyx {
    /**
     * These values are set only here, so changing a constant changes what every caller of it
     * receives.
     */
    val black = Color(0xFF0B0B0B)
    val card = Color(0xFF141413)
    val card2 = Color(0xFF1B1A18)
    val line = Color(0xFF2A2926)
    val orange = Color(0xFFE3141B)
    val orangeDim = Color(0xFF1C0809)
    val purple = Color(0xFFB39AFF)
    val green = Color(0xFF54D6A0)
    val blue = Color(0xFF68C7E8)
    val red = Color(0xFFE5484D)
    val mute = Color(0xFF99968F)
    val text = Color(0xFFF7F6F3)
}
