/*
 * Creates a community team through app.community. On success it clears the creating flag,
 * increments refreshKey and stores the new team in open. Any exception from the create call
 * becomes a long Toast showing errorText(e) and clears the creating flag too, so it can be tried
 * again.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.TeamSummary

internal suspend fun createCommunityTeam(
    app: OnyxApp,
    name: String,
    city: String,
    type: String,
    creating: MutableState<Boolean>,
    refreshKey: MutableIntState,
    open: MutableState<TeamSummary?>,
    context: Context,
) {
    runCatching { app.community.create(name, city, type) }
        .onSuccess { created ->
            creating.value = false
            refreshKey.intValue++
            open.value = created
        }
        .onFailure { e ->
            creating.value = false
            Toast.makeText(context, errorText(e), Toast.LENGTH_LONG).show()
        }
}
