/*
 * Holds the fixed texts for the account screen's buttons and delete dialog as lambdas. Each is
 * built once when the object is first accessed, so callers pass the same instance on every
 * recomposition.
 */
package com.vallezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Slot composables for the account screen. */
internal object AccountScreenComposables {
    /**
     * Sets no color, so the text inherits the content color of the button it is placed in;
     * saveBodyProfileButton and cancelButton behave the same way.
     */
    internal val replayOnboardingButton: @Composable RowScope.() -> Unit = {
        Text("Replay onboarding")
    }

    internal val loadDemoDataButton: @Composable RowScope.() -> Unit = {
        Text("Load demo data", color = Onyx.text)
    }

    internal val saveBodyProfileButton: @Composable RowScope.() -> Unit = {
        Text("Save body profile")
    }

    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * Has no receiver scope, unlike the button slots, so it fits dialog title and text parameters
     * that expect a plain composable.
     */
    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text("Delete your account?")
    }

    internal val deleteAccountMessage: @Composable () -> Unit = {
        Text(
            "This permanently deletes your Vantaro account: your profile, photo, team memberships, " +
                "workouts shared to teams, Club codes and the history backed up to your account. It can't " +
                "be undone. Data already on this phone stays until you uninstall the app.",
        )
    }
}
