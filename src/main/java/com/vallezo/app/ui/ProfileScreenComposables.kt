/*
 * Holds receiver-less label lambdas for the profile form's fields, created once with the object so
 * each field reuses one instance.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Slot composables for the profile screen. */
internal object ProfileScreenComposables {
    internal val nameLabel: @Composable () -> Unit = {
        Text("Name")
    }

    internal val cityLabel: @Composable () -> Unit = {
        Text("Your city")
    }

    internal val homeGymLabel: @Composable () -> Unit = {
        Text("Home gym (optional)")
    }
}
