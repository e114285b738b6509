/*
 * Shows a BodyPart's label as plain text in the surrounding layout.
 */
package com.vallezo.app.ui.workout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vallezo.app.data.workout.BodyPart

internal class BodyPartItemLabel(private val part: BodyPart) {
    @Composable
    operator fun invoke() {
        Text(part.label)
    }
}
