/*
 * Renders the member-action dialog's Cancel text button, passing a remembered callback built
 * around the member-action state as its click and the Cancel label as content. The helper
 * below clears the member action, which closes the dialog.
 */
package com.vallezo.app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.vallezo.app.data.account.Member

@Composable
internal fun MemberActionCancelButton(actionMember: MutableState<Member?>) {
    // The callback is built once per slot: later passes read it back from remember instead of
    // allocating a new one each time.
    // Remembered callback that clears the selected member action
    val onDismiss = remember(actionMember) { { clearMemberAction(actionMember) } }
    TextButton(onClick = onDismiss, content = CommunityScreenComposables.cancelBanButton)
}

private fun clearMemberAction(actionMember: MutableState<Member?>) {
    actionMember.value = null
}
