/*
 * Gives each sleep stage a label, a colour and a row for drawing.
 */
package com.vallezo.app.ui

import androidx.compose.ui.graphics.Color

/** Sleep stages with their screen rows (0 awake, 1 REM, 2 light, 3 deep) and colours.
 *  of() maps a raw stage number; unknown numbers count as awake. */
enum class SleepStage(val label: String, val color: Color, val row: Int) {
    AWAKE("Awake", Color(0xFFFF8A65), row = 0),
    REM("REM", Color(0xFFB39AFF), row = 1),
    LIGHT("Light", Color(0xFF8EB9ED), row = 2),
    DEEP("Deep", Color(0xFF4C6FFF), row = 3);

    companion object {
        /**
         * Raw numbers don't follow row order: of(2) gives DEEP on row 3, of(3) gives REM on row 1,
         * and both 1 and 4 give LIGHT.
         */
        fun of(stage: Int): SleepStage = when (stage) {
            2 -> DEEP
            3 -> REM
            1, 4 -> LIGHT
            else -> AWAKE
        }

    }
}
