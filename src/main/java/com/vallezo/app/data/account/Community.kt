/*
 * Reads and changes team data through the Supabase client and turns each JSON row into a model
 * object. Most reads build a small JSON argument body, call rows, and map each object with lenient
 * field readers that default missing values. activeBoard, feed and members then append demo rows
 * when DemoData.enabled, and the first two sort the combined list. Membership changes go through
 * RPCs or through direct table inserts, updates and deletes filtered by PostgREST query strings. A
 * per-account memory cache holds values such as revealed offer codes; with no session its key
 * prefix is the text "null".
 */
package com.vallezo.app.data.account

import com.vallezo.app.data.DemoData
import com.vallezo.app.data.DemoTeam
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Teams: membership, the boards, the feed and club offers, all read through Supabase RPCs.
 * Values handed to [keep] live in an in-memory cache scoped per signed-in account.
 */
class Community(private val supabase: Supabase) {

    /**
     * Null when no session is open; the cache keys use this same id as their prefix.
     */
    val myId: String? get() = supabase.session?.userId

    /** Appends demo rows when DemoData.enabled; otherwise only the real rows are returned. */
    private fun <T> withDemo(real: List<T>, demo: () -> List<T>): List<T> =
        if (DemoData.enabled) real + demo() else real

    // --- cache: RAM only, scoped to the signed-in account -----------------------------------

    private val cache = ConcurrentHashMap<String, Any>()

    /** Look up from memory. Keys are namespaced by the signed-in userId. */
    @Suppress("UNCHECKED_CAST")
    fun <T> cached(key: String): T? = cache["${supabase.session?.userId}:$key"] as? T

    /** Store in memory and hand the value back. */
    fun <T : Any> keep(key: String, value: T): T =
        value.also { cache["${supabase.session?.userId}:$key"] = value }

    // --- the reads ---------------------------------------------------------------------------

    /** Calls an RPC and reads its result as an array of objects. */
    private suspend fun rows(function: String, body: String): List<JsonObject> =
        supabase.parse(supabase.rpc(function, body)).jsonArray.map { it.jsonObject }

    /**
     * Instant's toString gives an ISO-8601 UTC text, so since goes in as a quoted timestamp. A row
     * without user_id throws through !! and fails the whole call, while missing numbers read as 0.
     */
    suspend fun leaderboard(team: String, since: Instant): List<BoardRow> =
        rows("team_leaderboard", """{"t":${Supabase.q(team)},"since":"$since"}""").map {
            BoardRow(
                it.str("user_id")!!, it.str("name").orEmpty(), it.str("avatar_url"),
                it.int("workouts"), it.int("minutes"), it.dbl("volume_kg"), it.int("prs"),
            )
        }

    /**
     * A null active score sorts as 0.0, below every positive score. The sort is stable, so ties
     * keep their order with real rows ahead of demo rows.
     */
    suspend fun activeBoard(team: String, from: LocalDate, to: LocalDate): List<ActiveRow> =
        (withDemo(activeBoardReal(team, from, to)) { DemoTeam.board(from, to) })
            .sortedByDescending { it.active ?: 0.0 }

    /**
     * LocalDate's toString gives yyyy-MM-dd, which is the day form sent as from_day and to_day.
     */
    private suspend fun activeBoardReal(team: String, from: LocalDate, to: LocalDate) =
        rows("team_active_board", """{"t":${Supabase.q(team)},"from_day":"$from","to_day":"$to"}""").map {
            // Unlike int(), these three fields stay null when missing or non-numeric, and
            // intensity and steps are truncated, so an intensity of 72.6 becomes 72.
            ActiveRow(
                it.str("user_id")!!, it.str("name").orEmpty(), it.str("avatar_url"),
                it["active"]?.let { v -> v.jsonPrimitive.doubleOrNull },
                it.int("prs"),
                it["intensity"]?.let { v -> v.jsonPrimitive.doubleOrNull?.toInt() },
                it["steps"]?.let { v -> v.jsonPrimitive.doubleOrNull?.toInt() },
                it.int("days"), it.int("minutes"),
            )
        }

    /**
     * Newest first, so demo items are mixed in by start time rather than added at the end.
     */
    suspend fun feed(team: String): List<FeedItem> =
        (withDemo(feedReal(team)) { DemoTeam.feed() }).sortedByDescending { it.startedAt }

    private suspend fun feedReal(team: String): List<FeedItem> =
        rows("team_feed", """{"t":${Supabase.q(team)}}""").map {
            // intensity, kcal and steps use intOrNull, so a fractional value such as 72.5 becomes
            // null here instead of being truncated the way int() would.
            FeedItem(
                id = it.str("id")!!,
                userId = it.str("user_id")!!,
                name = it.str("name").orEmpty(),
                avatarUrl = it.str("avatar_url"),
                workout = it.str("workout").orEmpty(),
                // A space separator and a "+00:00" offset become ISO's "T" and "Z" for Instant.parse.
                startedAt = Instant.parse(
                    it.str("started_at")!!.replace(" ", "T")
                        .let { t -> if (t.endsWith("+00:00")) t.dropLast(6) + "Z" else t },
                ),
                durationS = it.int("duration_s"),
                volumeKg = it.dbl("volume_kg"),
                prs = it.int("prs"),
                intensityPct = it["intensity_pct"]?.jsonPrimitive?.intOrNull,
                kind = it.str("kind") ?: "strength",
                kcal = it["kcal"]?.jsonPrimitive?.intOrNull,
                steps = it["steps"]?.jsonPrimitive?.intOrNull,
                detail = parseDetail(it["detail"]),
            )
        }

    /** "detail" is a jsonb array of {"n": name, "s": [set, ...]}, each set an array of two or three values. */
    private fun parseDetail(element: JsonElement?): List<Pair<String, List<FeedSet>>>? = runCatching {
        (element as? JsonArray)?.map { exercise ->
            val ex = exercise.jsonObject
            // Any malformed entry, such as a missing "n" or "s" or a set with fewer than two
            // values, throws inside runCatching and makes the whole detail null. An empty array or
            // a non-array value also ends as null.
            Pair(
                ex["n"]!!.jsonPrimitive.content,
                ex["s"]!!.jsonArray.map { set ->
                    val pair = set.jsonArray
                    // The third value is optional; a missing one becomes "".
                    FeedSet(
                        pair[0].jsonPrimitive.content,
                        pair[1].jsonPrimitive.content,
                        pair.getOrNull(2)?.jsonPrimitive?.content.orEmpty(),
                    )
                },
            )
        }
    }.getOrNull()?.takeIf { it.isNotEmpty() }

    // --- membership --------------------------------------------------------------------------

    suspend fun members(team: String): List<Member> =
        (withDemo(membersReal(team)) { DemoTeam.members() })

    private suspend fun membersReal(team: String): List<Member> =
        rows("team_members_list", """{"t":${Supabase.q(team)}}""").map {
            // A missing role reads as "member"; a missing name becomes an empty string.
            Member(it.str("user_id")!!, it.str("name").orEmpty(), it.str("avatar_url"), it.str("city"), it.str("role") ?: "member")
        }

    /**
     * Every row is already the caller's team, so isMember is forced to true. In demo mode the name
     * is replaced and the member count is raised by the number of demo people.
     */
    suspend fun myTeams(): List<TeamSummary> =
        rows("my_teams", "{}").map { team(it, true) }.map { if (DemoData.enabled) it.copy(name = DemoTeam.TEAM_NAME, memberCount = DemoTeam.people.size + it.memberCount) else it }

    /**
     * Only the first row is used. The demo rename and the count increase apply only when the
     * caller is a member.
     */
    suspend fun teamInfo(id: String): TeamSummary? =
        rows("team_info", """{"t":${Supabase.q(id)}}""").firstOrNull()?.let { team(it) }
            ?.let { if (DemoData.enabled && it.isMember) it.copy(name = DemoTeam.TEAM_NAME, memberCount = DemoTeam.people.size + it.memberCount) else it }

    /**
     * A null city sends an empty object, so no in_city argument reaches the RPC.
     */
    suspend fun publicTeams(inCity: String?): List<TeamSummary> =
        rows("public_teams", if (inCity == null) "{}" else """{"in_city":${Supabase.q(inCity)}}""").map { team(it) }

    /**
     * Returns null when no row comes back for the code.
     */
    suspend fun teamByCode(code: String): TeamSummary? =
        rows("team_by_code", """{"code":${Supabase.q(code)}}""").firstOrNull()?.let { team(it) }

    /**
     * An explicit isMember wins; otherwise membership is inferred from a non-null my_role or a
     * true is_member. Blank location_url and whatsapp values become null, so callers only need a
     * null check.
     */
    private fun team(o: JsonObject, isMember: Boolean? = null) = TeamSummary(
        id = o.str("id")!!,
        name = o.str("name").orEmpty(),
        kind = o.str("kind") ?: "public",
        city = o.str("city"),
        photoUrl = o.str("photo_url"),
        description = o.str("description"),
        inviteCode = o.str("invite_code"),
        verified = o.bool("verified"),
        myRole = o.str("my_role"),
        memberCount = o.int("member_count"),
        isMember = isMember ?: (o.str("my_role") != null || o.bool("is_member")),
        category = o.str("category"),
        weekVolume = o.dbl("week_volume"),
        locationUrl = o.str("location_url")?.takeIf { it.isNotBlank() },
        whatsapp = o.str("whatsapp")?.takeIf { it.isNotBlank() },
    )

    // --- field readers -----------------------------------------------------------------------

    /** A string field, or null when it is missing or not a JSON string. */
    private fun JsonObject.str(key: String): String? =
        this[key]?.jsonPrimitive?.takeIf { it.isString }?.content

    /** An integer field; a fractional number is truncated, anything else reads as 0. */
    private fun JsonObject.int(key: String): Int =
        this[key]?.jsonPrimitive?.let { it.intOrNull ?: it.doubleOrNull?.toInt() } ?: 0

    /**
     * A missing field or a non-numeric value reads as 0.0.
     */
    private fun JsonObject.dbl(key: String): Double =
        this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0

    /**
     * A missing field or a non-boolean value reads as false.
     */
    private fun JsonObject.bool(key: String): Boolean =
        this[key]?.jsonPrimitive?.booleanOrNull ?: false

    /** A value encoded for use inside a PostgREST filter query string. */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** Creates a team; the caller comes back as its owner with a member count of one. */
    suspend fun create(name: String, city: String?, category: String = "strength"): TeamSummary =
        team(supabase.obj(supabase.rpc("create_team", """{"team_name":${Supabase.q(name)},"team_city":${if (city == null) "null" else Supabase.q(city)},"team_category":${Supabase.q(category)}}""")), isMember = true)
            .copy(myRole = "owner", memberCount = 1)

    /** Join by invite code; returns the team id. */
    suspend fun join(code: String): String {
        // The RPC's result must be a JSON object; it is read with the same str reader as the list
        // rows.
        val result = supabase.obj(supabase.rpc("join_team", """{"code":${Supabase.q(code)}}"""))
        // Throws if the object has no string id.
        return result.str("id")!!
    }

    /** Join a team directly, without a code, as the signed-in user. */
    suspend fun joinPublic(teamId: String) {
        // With no session the call returns without writing anything.
        val userId = supabase.session?.userId ?: return
        // upsert is set, so writing the same team and user pair again is not sent as a plain
        // insert.
        supabase.insert("team_members", """{"team_id":${Supabase.q(teamId)},"user_id":${Supabase.q(userId)}}""", upsert = true)
    }

    /** Leave a team as the signed-in user. */
    suspend fun leave(team: String) {
        val userId = supabase.session?.userId ?: return
        // Both values are URL-encoded before going into the filter, and the filter matches only
        // the caller's own membership row.
        supabase.delete("team_members", "team_id=eq.${enc(team)}&user_id=eq.${enc(userId)}")
    }

    /** Delete a team's row. */
    suspend fun deleteTeam(id: String) {
        // Only the teams row is targeted here; no team_members rows are touched by this call.
        supabase.delete("teams", "id=eq.${enc(id)}")
    }

    /** Remove a member; with banned, the membership stays with status "banned" instead of being deleted. */
    suspend fun removeMember(team: String, userId: String, banned: Boolean) {
        // Both branches select the same row by team and user, so a ban changes status in place
        // while a plain removal deletes the row.
        if (banned) {
            supabase.update("team_members", "team_id=eq.${enc(team)}&user_id=eq.${enc(userId)}", """{"status":"banned"}""")
        } else {
            supabase.delete("team_members", "team_id=eq.${enc(team)}&user_id=eq.${enc(userId)}")
        }
    }

    // --- club offers -------------------------------------------------------------------------

    suspend fun clubOffers(city: String?): List<ClubOffer> =
        rows("club_offers", if (city == null) "{}" else """{"in_city":${Supabase.q(city)}}""").map {
            // A missing category reads as "other". An expiry that OffsetDateTime cannot parse,
            // including one without an offset, becomes null instead of failing the list.
            ClubOffer(
                id = it.str("id")!!,
                partnerName = it.str("partner_name").orEmpty(),
                partnerLogo = it.str("partner_logo"),
                category = it.str("partner_category") ?: "other",
                title = it.str("title").orEmpty(),
                description = it.str("description"),
                discount = it.str("discount_label").orEmpty(),
                terms = it.str("terms"),
                expiresAt = it.str("expires_at")?.let { s -> runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull() },
                revealed = it.bool("revealed"),
            )
        }

    /** The member's code for this offer, also kept in memory under "code:<offerId>". */
    suspend fun revealCode(offerId: String): String {
        // The key is namespaced again by keep with the current user id, so the same offer id maps
        // to a different entry for each signed-in account.
        val key = "code:$offerId"
        val r = supabase.rpc("reveal_offer_code", """{"offer":${Supabase.q(offerId)}}""")
        // The RPC result is read as a single JSON primitive, and its content is stored and
        // returned. It can be read back through cached under the same key while the same account
        // is signed in.
        return keep(key, supabase.parse(r).jsonPrimitive.content)
    }
}
