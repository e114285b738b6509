/*
 * Draws the Track screen's top bar, which is a small top gap followed by a back button and the
 * shared header row.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp

internal class TrackHeaderContent(
    val onBack: () -> Unit,
    val app: OnyxApp,
) {
    @Composable
    fun Content() {
        Spacer(Modifier.height(4.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BackCircle(onBack)
            // Weight 1 gives the header all the width the back button leaves, so the button keeps
            // its natural size.
            Box(Modifier.weight(1f)) {
                Header(app, "Track your body")
            }
        }
    }
}
