/*
 * Lays out the scrollable club screen from state the caller owns. Account state picks the header
 * card, and offers drives a loading, empty or list view. The category chips write the chosen
 * filter into category, and tapping an offer stores it in open. Offers is only read here, so
 * loading and refreshing happen elsewhere.
 */
package com.vallezo.app.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vallezo.app.OnyxApp
import com.vallezo.app.data.account.AccountState
import com.vallezo.app.data.account.ClubOffer

@Composable
fun ClubScreenContent(
    city: String?,
    acc: State<AccountState>,
    app: OnyxApp,
    context: Context,
    offers: MutableState<List<ClubOffer>?>,
    category: MutableState<String?>,
    open: MutableState<ClubOffer?>,
) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("LOOPLIFE CLUB", style = Kicker)
        Text("Perks where you train.", style = Title)
        Text(
            if (city != null) "Partner offers in $city for LoopLife members."
            else "Partner offers for LoopLife members.",
            style = Muted,
        )

        // The header has three cases. Signed out shows the sign-in prompt, and a member profile
        // shows the strip. Any other signed-in state, including a null profile, gets the
        // placeholder card.
        if (!acc.value.signedIn) {
            OnyxCard(highlight = true) { ClubSignInContent(app, context, acc) }
        } else if (acc.value.profile?.clubMember == true) {
            MemberStrip()
        } else {
            OnyxCard(highlight = true, content = ClubScreenComposables.clubCodesCardContent)
        }

        // Chips and offers appear only when signed in; signed-out users see just the header.
        if (acc.value.signedIn) {
            val list = offers.value
            // Categories keep their first-appearance order with duplicates removed; a null list,
            // meaning still loading, gives none.
            val categories = (list ?: emptyList()).map { it.category }.distinct()
            // Chips need at least two distinct categories, such as gym and padel; with one,
            // filtering would change nothing.
            if (categories.size > 1) {
                Row(
                    Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A leading null chip means All, and selecting it clears the filter because
                    // the list filter treats null as matching everything.
                    listOf<String?>(null).plus(categories).forEach { cat ->
                        val selected = category.value == cat
                        Text(
                            cat?.let { CATEGORY_LABEL[it] ?: it.replaceFirstChar { ch -> ch.uppercase() } }
                                ?: "All",
                            style = Body.copy(
                                color = if (selected) Onyx.black else Onyx.text,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            ),
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(if (selected) Onyx.orange else Onyx.card2)
                                .clickable { category.value = cat }
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                        )
                    }
                }
            }
            when {
                // Null offers means not loaded yet, shown as three placeholder cards, and an empty
                // list means loaded with nothing. Otherwise only offers matching the selected
                // category are drawn, so a selection absent from the list draws nothing.
                list == null -> repeat(3) { SkeletonCard(112.dp) }
                list.isEmpty() -> OnyxCard { ClubNoOffersContent(city) }
                else -> list
                    .filter { category.value == null || it.category == category.value }
                    .forEach { offer -> OfferCard(offer) { open.value = offer } }
            }
            Spacer(Modifier.height(80.dp))
        }
    }
}
