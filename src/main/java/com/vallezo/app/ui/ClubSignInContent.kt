/*
 * Shows the club sign-in prompt: a heading, a muted explanation and a Google sign-in button whose
 * spinner follows the shared busy flag.
 */
package com.vallezo.app.ui

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState

@Composable
fun ClubSignInContent(app: OnyxApp, context: Context, acc: State<AccountState>) {
    Text("Sign in to see offers", style = H2)
    Text(
        "Club offers live on your LoopLife account.",
        style = Muted,
        modifier = Modifier.padding(top = 2.dp, bottom = 12.dp),
    )
    // The click lambda is remembered per app and context. The cast means context must be an
    // Activity, or a click throws ClassCastException.
    GoogleSignInButton(
        signingIn = acc.value.busy,
        onClick = remember(app, context) {
            { app.account.signInWithGoogle(context as Activity) }
        },
    )
}
