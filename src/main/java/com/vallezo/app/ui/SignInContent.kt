/*
 * Renders the team sign-in prompt inside a column: a heading, explanatory text, then a button
 * whose busy flag follows the account state and whose click starts account sign-in.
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

/** The sign-in prompt for teams: explains why an account is needed and offers "Sign in with Google". */
@Composable
internal fun ColumnScope.SignInContent(
    app: OnyxApp,
    context: Context,
    acc: State<com.vallezo.app.data.account.AccountState>,
) {
    Text("Sign in to join teams", style = h2)
    Text(
        "Teams live on your Brightwave account, so they follow you to any phone.",
        style = muted, modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
    )
    // Reading acc.value here subscribes this composable, so the button redraws when busy
    // changes.
    GoogleSignInButton(
        signingIn = acc.value.busy,
        onClick = { signIn(app, context) },
    )
}

private fun signIn(app: OnyxApp, context: Context) {
    // The context must be an Activity; any other Context makes this cast throw.
    app.account.signInWithGoogle(context as Activity)
}
