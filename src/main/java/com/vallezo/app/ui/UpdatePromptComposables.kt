/*
 * Provides the update prompt's two action texts as row-scoped lambdas built once with the object:
 * Open settings in Onyx.orange and Later in Onyx.mute.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Slot composables for the update prompt. */
internal object UpdatePromptComposables {
    internal val openSettingsButton: @Composable RowScope.() -> Unit = {
        Text("Open settings", color = Onyx.orange)
    }

    internal val laterButton: @Composable RowScope.() -> Unit = {
        Text("Later", color = Onyx.mute)
    }
}
