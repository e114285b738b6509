/*
 * Saves the form's name and city as the account store's profile.
 */
package com.vallezo.app.ui.onboarding

import androidx.compose.runtime.MutableState
import com.vallezo.app.data.account.AccountStore

private suspend fun saveProfileFromForm(
    store: AccountStore,
    name: MutableState<String>,
    city: MutableState<String>,
) {
    // Only the name is trimmed; the city goes through as typed.
    store.saveProfile(name.value.trim(), city.value)
}
