/*
 * Holds fixed composable labels as object fields, so every caller gets one shared lambda instance
 * and no new one is built on recomposition.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal object WorkoutDetailLabels {
    internal val renameLabel = WorkoutDetailComposables.renameLabel

    internal val shareSelfieLabel: @Composable () -> Unit = {
        Text(
            text = "Share a selfie",
        )
    }

    internal val saveAsTemplateLabel: @Composable () -> Unit = {
        Text(
            text = "Save as template",
        )
    }

    internal val deleteWorkoutLabel: @Composable () -> Unit = {
        Text(
            text = "Delete workout",
            color = Onyx.red,
        )
    }

    /**
     * The RowScope receiver lets this fill a Material3 button's content slot, which runs inside a
     * Row.
     */
    internal val gotItLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Got it",
            color = Onyx.orange,
        )
    }
}
