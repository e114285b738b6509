/*
 * Decorates the template-name field by drawing a muted "Template name" text under the field's
 * content while the shared Workout's name is empty.
 */
package com.vallezo.app.ui.workout

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import com.vallezo.app.data.workout.Workout
import com.vallezo.app.ui.Onyx
import com.vallezo.app.ui.title

internal class TemplateNameContent(
    private val wDelegate: MutableState<Workout>,
) {
    // Decoration for the name field: shows a placeholder while the name is empty.
    @Composable
    fun Content(inner: @Composable () -> Unit) {
        // Reading through the delegate ties this to the state, so the placeholder appears or
        // disappears as the name changes.
        val w by wDelegate
        Box {
            if (w.name.isEmpty()) {
                Text("Template name", style = title.copy(color = Onyx.mute))
            }
            // Drawn after the placeholder, so the field content lies on top of it.
            inner()
        }
    }
}
