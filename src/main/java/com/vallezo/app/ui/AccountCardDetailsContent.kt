/*
 * Renders the signed-in account card: a header with avatar, name, location line and Club status,
 * then equal-width Edit profile and Sign out buttons, then a backup status line. Profile and photo
 * come from the caller. The email comes from the account state, and the backup time is
 * collected from app.backup.lastBackupMs, so those two also make the card recompose when they
 * change. Editing is delegated to the caller's onEdit, and sign-out goes through the signOutAccount
 * helper.
 */
package com.vallezo.app.ui

import android.graphics.Bitmap
import android.text.format.DateUtils
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState
import com.vallezo.app.data.account.Profile
import com.vallezo.app.ui.workout.WideButton

/** Signed-in account card: profile summary, edit / sign-out actions and backup status. */
@Composable
internal fun ColumnScope.AccountCardDetailsContent(
    app: OnyxApp,
    photo: Bitmap?,
    profile: Profile?,
    accState: State<AccountState>,
    onEdit: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A null profile passes an empty name to Avatar.
        Avatar(photo, profile?.name ?: "", 64.dp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives this column the width left after the 64dp avatar and the 14dp
        // spacer.
        Column(Modifier.weight(1f)) {
            // A blank name and a missing name both fall back to "Your profile".
            Text(profile?.name?.ifBlank { null } ?: "Your profile", style = h2)
            // Null parts are dropped before joining. City "A" with no gym gives "A", both set
            // give "A · B", and neither set gives an empty string.
            val line = listOfNotNull(profile?.city, profile?.homeGym).joinToString(" · ")
            // When the location line is empty, the account email is shown in its place.
            Text(line.ifEmpty { accState.value.email }, style = muted)
            // Only true matches here, so a null clubMember or a null profile gets the "Connect
            // your band" prompt.
            if (profile?.clubMember == true) {
                Text(
                    "LOOPLIFE CLUB MEMBER",
                    style = kicker.copy(color = Onyx.green),
                    modifier = Modifier.padding(top = 4.dp)
                )
            } else {
                Text(
                    "Connect your band to unlock Club perks",
                    style = muted.copy(fontSize = 11.sp),
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    // Edit profile and Sign out side by side, sharing the width equally.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Box(Modifier.weight(1f)) {
            WideButton(
                "Edit profile",
                containerColor = Onyx.card2,
                contentColor = Onyx.text,
                height = 42.dp,
                onClick = onEdit
            )
        }
        Box(Modifier.weight(1f)) {
            WideButton(
                "Sign out",
                containerColor = Onyx.card2,
                contentColor = Onyx.mute,
                height = 42.dp,
                onClick = { signOutAccount(app) }
            )
        }
    }
    // Collecting the flow as state recomposes the card whenever a new backup time is emitted.
    val last by app.backup.lastBackupMs.collectAsState()
    val backupLine = when {
        // A value of 0 is treated as no backup recorded yet.
        last == 0L -> "Your history backs up to your account once you're signed in."
        // A backup less than a minute old reads "just now". For example, 30 000 ms ago shows
        // "just now", while 5 minutes ago falls through to the relative phrase.
        System.currentTimeMillis() - last < DateUtils.MINUTE_IN_MILLIS ->
            "History backed up to your account just now."
        else -> {
            // With minute resolution this yields text like "5 minutes ago", which is
            // lowercased so it fits mid-sentence.
            val phrase = DateUtils.getRelativeTimeSpanString(last, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString().lowercase()
            "History backed up to your account $phrase."
        }
    }
    Text(backupLine, style = muted.copy(fontSize = 11.sp), modifier = Modifier.padding(top = 10.dp))
}

/** Sign the user out of the LoopLife account. */
private fun signOutAccount(app: OnyxApp) {
    app.account.signOut()
}
