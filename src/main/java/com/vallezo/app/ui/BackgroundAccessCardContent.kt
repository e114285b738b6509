/*
 * Renders the body of a card inside a column that asks the user to let the app run in the
 * background. It shows a kicker heading, an explanatory paragraph and a row with two buttons. The
 * filled button launches the app's system details screen through the caller's context. The text
 * button writes to a flag that the caller owns.
 */
package com.vallezo.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The caller owns hidden. This function only ever writes true to it and never reads it, so the
 * card disappears only if the caller checks the flag.
 */
@Composable
internal fun ColumnScope.BackgroundAccessCardContent(
    context: Context,
    hidden: MutableState<Boolean>,
) {
    Text("KEEP YOUR BAND CONNECTED", style = kicker)
    Text(
        text =
            "Allow LoopLife to run in the background so your phone doesn't cut the band's Bluetooth. " +
                "This keeps workout heart-rate checks from dropping. In settings, open Battery and choose Unrestricted.",
        style =
            muted.copy(
                color = Onyx.text,
                lineHeight = 17.sp,
            ),
        modifier = Modifier.padding(top = 4.dp),
    )
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 10.dp)) {
        Button(
            onClick = { openAppSettings(context = context) },
            colors = ButtonDefaults.buttonColors(containerColor = Onyx.orange),
            content = HealthScreenComposables.openSettingsButton,
        )
        TextButton(onClick = { dismissBackgroundCard(hidden = hidden) }, content = HealthScreenComposables.notNowButton)
    }
}

private fun dismissBackgroundCard(hidden: MutableState<Boolean>) {
    hidden.value = true
}

// Opens this app's system details screen; failures to launch it are ignored.
private fun openAppSettings(context: Context) {
    runCatching {
        // The details-settings action with a "package:" URI built from this context's packageName
        // opens this app's own entry rather than a general settings list.
        context.startActivity(
            Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:" + context.packageName),
            ),
        )
    }
}
