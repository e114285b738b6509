/*
 * Supplies a "Save" label in Onyx.orange with the default text style, unlike the styled body copy
 * in templateSaveLabel.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.ui.Onyx

internal val plainSaveLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "Save",
        color = Onyx.orange,
    )
}
