/*
 * Holds one partner's discount offer as an immutable value.
 */
package com.vallezo.app.data.account

import java.time.Instant

/**
 * Logo, description, terms and expiresAt may be null.
 */
data class ClubOffer(
    val id: String, val partnerName: String, val partnerLogo: String?, val category: String,
    val title: String, val description: String?, val discount: String, val terms: String?,
    val expiresAt: Instant?, val revealed: Boolean,
)
