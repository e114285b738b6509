/*
 * Holds a user's profile, with defaults on every field so partial data still decodes.
 */
package com.vallezo.app.data.account

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val id: String = "",
    val name: String = "",
    val avatarUrl: String? = null,
    val city: String? = null,
    val homeGym: String? = null,
    val bandId: String? = null,
    val shareWorkouts: Boolean = true,
) {
    /** Profile onboarding done: a name and a city. */
    val onboarded get() = name.isNotBlank() && city != null
    /**
     * True whenever any band id is set.
     */
    val clubMember get() = bandId != null
}
