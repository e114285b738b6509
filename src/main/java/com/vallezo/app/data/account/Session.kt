/*
 * Serializable record of a user's access and refresh tokens, expiry and identity.
 */
package com.vallezo.app.data.account

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val accessToken: String,
    val refreshToken: String,
    val expiresAtMs: Long,
    val userId: String,
    val email: String = "",
)
