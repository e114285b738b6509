/*
 * Holds fixed composable labels as object fields, so every caller gets one shared lambda instance
 * and no new one is built on recomposition.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal object ComposableSingletonsWorkoutDetailKt {
    internal val lambda_1 = WorkoutDetailComposables.lambda1

    internal val lambda_2: @Composable () -> Unit = {
        Text(
            text = "Share a selfie",
        )
    }

    internal val lambda_3: @Composable () -> Unit = {
        Text(
            text = "Save as template",
        )
    }

    internal val lambda_4: @Composable () -> Unit = {
        Text(
            text = "Delete workout",
            color = Onyx.red,
        )
    }

    /**
     * The RowScope receiver lets this fill a Material3 button's content slot, which runs inside a
     * Row.
     */
    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(
            text = "Got it",
            color = Onyx.orange,
        )
    }
}
