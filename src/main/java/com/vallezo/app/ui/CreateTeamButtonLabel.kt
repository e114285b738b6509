/*
 * Shows the create button label, switching to a progress word while the shared busy flag is set.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun CreateTeamButtonLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) "Creating…" else "Create", color = Onyx.orange)
}
