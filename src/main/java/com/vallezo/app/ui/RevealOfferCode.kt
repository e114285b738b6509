/*
 * Fetches the offer's code through revealCode. On success it stores the code and calls onRevealed;
 * on failure it shows a toast. busy is cleared after either outcome.
 */
package com.vallezo.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.ClubOffer

suspend fun revealOfferCode(
    app: OnyxApp,
    context: Context,
    offer: ClubOffer,
    busy: MutableState<Boolean>,
    onRevealed: () -> Unit,
    code: MutableState<String?>,
) {
    runCatching { app.community.revealCode(offer.id) }
        .onSuccess {
            code.value = it
            onRevealed()
        }
        .onFailure { Toast.makeText(context, clubError(it), Toast.LENGTH_LONG).show() }
    busy.value = false
}
