/*
 * Shows the empty-offers message; city "Lyon" yields "...brands in Lyon.", while null drops the
 * location clause entirely.
 */
package com.vallezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ClubNoOffersContent(city: String?) {
    Text("No offers yet", style = H2)
    Text(
        "We're signing gyms, padel courts and brands${
            city?.let { " in $it" } ?: ""
        }. New perks show up here as soon as they go live.",
        style = Muted,
    )
}
