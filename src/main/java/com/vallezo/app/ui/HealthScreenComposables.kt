/*
 * Provides the health screen's button texts as row-scoped lambdas matching Material3 button
 * content slots, each created once with the object.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Slot composables for the health screen. */
internal object HealthScreenComposables {
    /**
     * Like openSettingsButton and measureButton, it sets no color and takes the button's content
     * color; the other buttons fix theirs, with unpair in Onyx.red.
     */
    internal val allowBluetoothButton: @Composable RowScope.() -> Unit = {
        Text("Allow Bluetooth")
    }

    internal val openSettingsButton: @Composable RowScope.() -> Unit = {
        Text("Open settings")
    }

    internal val notNowButton: @Composable RowScope.() -> Unit = {
        Text("Not now", color = Onyx.mute)
    }

    internal val syncNowButton: @Composable RowScope.() -> Unit = {
        Text("Sync now", color = Onyx.text)
    }

    internal val findBandButton: @Composable RowScope.() -> Unit = {
        Text("Find band", color = Onyx.text)
    }

    internal val unpairBandButton: @Composable RowScope.() -> Unit = {
        Text("Unpair band", color = Onyx.red)
    }

    internal val measureButton: @Composable RowScope.() -> Unit = {
        Text("Measure")
    }
}
