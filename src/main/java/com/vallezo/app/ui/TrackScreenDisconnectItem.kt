/*
 * Renders a bottom-padded button that disconnects the strap through the app's band object. The
 * disconnect call sits in the companion, so it can be run without composing the item.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp

class TrackScreenDisconnectItem(
    private val app: OnyxApp
) {
    @Composable
    fun LazyItemScope.Content() {
        Button(
            onClick = { disconnectBand(app) },
            modifier = Modifier.padding(bottom = 24.dp)
        ) {
            Text("Disconnect strap")
        }
    }
    companion object {
        fun disconnectBand(app: OnyxApp) {
            app.band.disconnect(true)
        }
    }
}
