/*
 * Labels the confirm button in red: "Delete" for "delete", "Leave" for anything else.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun ConfirmButtonLabel(what: String) {
    Text(text = if (what == "delete") "Delete" else "Leave", color = Onyx.red)
}
