/*
 * Describes one team as the caller sees it: profile fields, the caller's role and membership, plus
 * flags derived from them. sport narrows the raw category to four known values, and isCardio and
 * the other flags read that narrowed value, so a null or unknown category counts as strength and
 * never as cardio.
 */
package com.vallezo.app.data.account

/** A team together with the caller's role and membership. */
data class TeamSummary(
    val id: String,
    val name: String,
    val kind: String, // "public" for a public community
    val city: String?,
    val photoUrl: String?,
    val description: String?,
    val inviteCode: String?,
    val verified: Boolean,
    val myRole: String?, // the caller's role, or null
    val memberCount: Int,
    val isMember: Boolean,
    /** Team sport; see [sport]. */
    val category: String? = null,
    /** Volume this week. */
    val weekVolume: Double = 0.0,
    val locationUrl: String? = null,
    val whatsapp: String? = null,
) {
    /**
     * Only the "owner" and "admin" roles grant management; a null or any other role yields false.
     */
    val canManage: Boolean get() = myRole == "owner" || myRole == "admin"

    /** The team's sport, limited to the four known ones; anything else is strength. */
    val sport: String get() = category?.takeIf { it in listOf("strength", "running", "padel", "cycling") } ?: "strength"

    /** Any sport other than strength. */
    val isCardio get() = sport != "strength"

    /** Public community team. */
    val isPublic get() = kind == "public"
}
