/*
 * Draws an alphabet section header for a list: the single letter, stretched to full width on the
 * card2 background, padded 20dp horizontally and 6dp vertically, in the body style recoloured to
 * mute at 15sp.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.body

@Composable
internal fun LetterHeaderContent(letter: Char) {
    Text(
        text = letter.toString(),
        modifier = Modifier
            .fillMaxWidth()
            .background(Onyx.card2)
            .padding(horizontal = 20.dp, vertical = 6.dp),
        style = body.copy(color = Onyx.mute, fontSize = 15.sp),
    )
}
