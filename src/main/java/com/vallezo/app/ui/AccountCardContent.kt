/*
 * Renders the signed-out account card and starts Google sign-in from it. It lays out three
 * text lines and a sign-in button whose busy flag comes from the account state. Tapping the button
 * calls startGoogleSignIn, whose callback passes the result to navigateIfNotOnboarded; that
 * function reads the current profile and may call onEdit.
 */
package com.vallezo.app.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState

// Signed-out account card: a prompt to join the community and the Google sign-in button.
@Composable
internal fun ColumnScope.AccountCardContent(
    app: OnyxApp,
    context: Context,
    onEdit: () -> Unit,
    accState: State<AccountState>,
) {
    Text("LOOPLIFE ACCOUNT", style = kicker)
    Text(
        "Join the LoopLife community",
        style = h2,
        modifier = Modifier.padding(top = 4.dp)
    )
    Text(
        "Teams, leaderboards, shared plans and Club perks need an account.",
        style = muted,
        modifier = Modifier.padding(top = 2.dp, bottom = 12.dp)
    )
    // Reading accState.value during composition makes the button recompose when the account
    // state changes, so its busy flag stays current.
    GoogleSignInButton(accState.value.busy) { startGoogleSignIn(app, context, onEdit) }
}

/** Start the Google sign-in; once signed in, open the profile editor if onboarding isn't done. */
private fun startGoogleSignIn(app: OnyxApp, context: Context, onEdit: () -> Unit) {
    // The Context is cast to Activity, so this card must be hosted where its context is an
    // Activity; any other context throws ClassCastException here.
    app.account.signInWithGoogle(context as Activity) { signedIn ->
        navigateIfNotOnboarded(app, onEdit, signedIn)
    }
}

/** Open the profile editor only when the sign-in succeeded and the profile is not yet onboarded. */
private fun navigateIfNotOnboarded(app: OnyxApp, onEdit: () -> Unit, signedIn: Boolean) {
    if (signedIn) {
        // The profile is read from the account state when the callback runs, not when the card was
        // composed.
        val profile = app.account.state.value.profile
        // A null profile counts as not onboarded. For example, signedIn true with a null profile
        // calls onEdit, an onboarded profile skips it, and signedIn false does nothing.
        if (profile == null || !profile.onboarded) onEdit()
    }
}
