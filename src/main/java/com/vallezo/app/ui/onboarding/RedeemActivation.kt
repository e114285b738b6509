/*
 * Sends the typed activation code to the account, stores the returned message as the error, then
 * clears busy.
 */
package com.vallezo.app.ui.onboarding

import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp

private suspend fun redeemActivation(
    app: OnyxApp,
    code: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    error.value = app.account.redeemActivationCode(code.value)
    busy.value = false
}
