/*
 * The Cancel button closes the confirmation dialog by setting confirmState to null, the same as an
 * outside dismiss.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DismissConfirmDialog(confirmState: MutableState<String?>) {
    TextButton(onClick = { confirmState.value = null }) {
        Text("Cancel")
    }
}
