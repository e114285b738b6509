/*
 * Shows a modal update dialog driven by the updater's state flow. It draws nothing while the state
 * is None; otherwise it takes the release from whichever state is active to build the title,
 * message, notes, version and progress. The buttons call back into the updater: download runs in a
 * coroutine scoped to this composition, the permission state opens install settings, and Later
 * dismisses. A required release or an active download keeps the dialog open by turning off
 * back-press, outside taps and the Later button.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.AppUpdater
import kotlinx.coroutines.launch

@Composable
fun UpdatePrompt(app: OnyxApp) {
    // collectAsState recomposes the dialog every time the updater emits a new state.
    val state by app.updater.state.collectAsState()
    // This scope is tied to the composition, so a download launched from it is cancelled if the
    // prompt leaves composition.
    val scope = rememberCoroutineScope()

    // Every state except None carries a release, and None returns early so no dialog is drawn.
    val release = when (val s = state) {
        is AppUpdater.State.Available -> s.release
        is AppUpdater.State.Downloading -> s.release
        is AppUpdater.State.NeedsPermission -> s.release
        is AppUpdater.State.Failed -> s.release
        AppUpdater.State.None -> return
    }
    // An optional release shown as Available gives true, but the same release while Downloading
    // gives false, as does any required release.
    val canDismiss = !release.required && state !is AppUpdater.State.Downloading

    AlertDialog(
        onDismissRequest = { if (canDismiss) app.updater.later() },
        title = {
            Text(
                text = if (release.required) "Update required" else "Update available",
                style = h2,
            )
        },
        text = {
            Column {
                // The message depends on state: install-permission instructions, the failure
                // message, or default text with wording that changes for required releases.
                Text(
                    text = when (val s = state) {
                        is AppUpdater.State.NeedsPermission ->
                            "To install updates, allow LoopLife to install apps. Turn on \"Allow from this source\", then come back."
                        is AppUpdater.State.Failed -> s.message
                        else -> (if (release.required)
                            "This version of LoopLife is no longer supported. Update to keep using the app."
                        else "A new version of LoopLife is ready.") +
                            " Your data stays on your phone."
                    },
                    style = body.copy(color = Onyx.mute),
                )
                // Release notes are only shown before the download starts
                val notes = release.notes?.takeIf { state is AppUpdater.State.Available }
                if (notes != null) {
                    Text(notes, style = body, modifier = Modifier.padding(top = 12.dp))
                }
                // A blank versionName falls back to the numeric versionCode, so a blank name with
                // code 42 reads "Version 42".
                Text(
                    text = "Version ${if (release.versionName.isBlank()) release.versionCode.toString() else release.versionName}",
                    style = muted,
                    modifier = Modifier.padding(top = 12.dp),
                )
                if (state is AppUpdater.State.Downloading) {
                    // The cast is needed because state is a delegated property, which Kotlin
                    // cannot smart cast.
                    val progress = (state as AppUpdater.State.Downloading).progress
                    // A non-null progress draws a bar filled to that fraction, and a null one
                    // draws an indeterminate bar.
                    if (progress != null) {
                        LinearProgressIndicator(
                            progress = { progress },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 14.dp),
                            color = Onyx.orange,
                        )
                    } else {
                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 14.dp),
                            color = Onyx.orange,
                        )
                    }
                }
            }
        },
        confirmButton = {
            when (state) {
                is AppUpdater.State.Downloading -> {
                    val p = (state as AppUpdater.State.Downloading).progress
                    // The button keeps the confirm slot filled during a download, but its click
                    // does nothing.
                    TextButton(onClick = { /* in progress */ }) {
                        // Progress 0.375 becomes 37 because toInt truncates, and a null progress
                        // leaves only the label with a trailing space.
                        Text("Downloading… ${if (p != null) "${(p * 100).toInt()}%" else ""}")
                    }
                }
                is AppUpdater.State.NeedsPermission -> {
                    TextButton(onClick = { app.updater.openInstallPermission() }) {
                        Text("Allow install from LoopLife")
                    }
                }
                else -> {
                    // Available and Failed both end up here, and Failed only relabels the button
                    // so it retries the same release.
                    TextButton(onClick = {
                        scope.launch { app.updater.download(release) }
                    }) {
                        Text(
                            if (state is AppUpdater.State.Failed) "Try again" else "Update",
                            color = Onyx.orange,
                        )
                    }
                }
            }
        },
        dismissButton = {
            if (canDismiss) {
                TextButton(onClick = { app.updater.later() }) { Text("Later") }
            }
        },
        containerColor = Onyx.card,
        properties = DialogProperties(dismissOnBackPress = canDismiss, dismissOnClickOutside = canDismiss),
    )
}
