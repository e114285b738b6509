/*
 * STAND-IN, for tests and local tries only: the RPC functions of the backend stand-in
 * (BackendStandIn.kt), and the rows it starts with (a few public city communities and partner
 * offers). Each function computes its answer from the stored rows, the way the app's callers read
 * it: boards and the feed from activities and daily_active, the membership rules (bans, owners,
 * public teams), invite codes, offers per city and the member-only offer codes, shared plan codes.
 * Activation is a licence check: is_activated always answers false and redeem_activation_code
 * always refuses.
 */
package stubs.backend

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal fun BackendStandIn.callRpc(name: String, uid: String?, a: JsonObject): JsonElement {
    fun me() = uid ?: throw Refusal(401, "Not signed in")
    fun arg(k: String) = a.s(k) ?: throw Refusal(400, "Missing argument $k")
    return when (name) {
        // Licence check: nothing passes it here.
        "is_activated" -> JsonPrimitive(false)
        "redeem_activation_code" -> throw Refusal(400, "This activation code isn't valid.")
        "delete_my_account" -> { deleteUser(me()); JsonNull }
        "get_shared_plan" -> JsonArray(
            table("shared_plans").rows.filter { it.s("code") == arg("code").trim().uppercase() }.map {
                obj("name" to it["name"], "owner_name" to profile(it.s("owner")!!)?.s("name"), "templates" to it["templates"])
            }
        )
        "team_leaderboard" -> leaderboard(me(), arg("t"), instant(arg("since")))
        "team_active_board" -> activeBoard(me(), arg("t"), LocalDate.parse(arg("from_day")), LocalDate.parse(arg("to_day")))
        "team_feed" -> feed(me(), arg("t"))
        "team_members_list" -> JsonArray(
            members(visibleTeam(me(), arg("t"))).sortedWith(compareBy({ roleRank(it.s("role")) }, { profile(it.s("user_id")!!)?.s("name") }))
                .map { m ->
                    val p = profile(m.s("user_id")!!)
                    obj("user_id" to m["user_id"], "name" to p?.s("name"), "avatar_url" to p?.s("avatar_url"),
                        "city" to p?.s("city"), "role" to m["role"])
                }
        )
        "my_teams" -> JsonArray(
            table("teams").rows.filter { activeMember(it.s("id")!!, me()) != null }.sortedBy { it.s("name") }.map { teamRow(it, uid) }
        )
        "team_info" -> JsonArray(listOfNotNull(team(arg("t"))?.takeIf { table("teams").canRead(me(), it) }?.let { teamRow(it, uid) }))
        "public_teams" -> {
            val city = a.s("in_city")?.trim()
            JsonArray(
                table("teams").rows.filter { it.s("kind") == "public" && (city == null || it.s("city").equals(city, ignoreCase = true)) }
                    .map { teamRow(it, uid) }
                    .sortedWith(compareByDescending<JsonObject> { it.num("member_count") }.thenBy { it.s("name") })
            )
        }
        "team_by_code" -> JsonArray(listOfNotNull(byCode(arg("code"))?.let { teamRow(it, uid, showCode = true) }))
        "create_team" -> createTeam(me(), a)
        "join_team" -> {
            val team = byCode(arg("code")) ?: throw Refusal(404, "No team with that code.")
            val id = team.s("id")!!
            val old = membership(id, me())
            if (old?.s("status") == "banned") throw Refusal(403, "not allowed")
            if (old == null) table("team_members").rows += row(
                "team_id" to id, "user_id" to me(), "role" to "member", "status" to "active", "joined_at" to Instant.now().toString(),
            )
            teamRow(team, uid)
        }
        "club_offers" -> {
            me()
            val city = a.s("in_city")?.trim()
            JsonArray(
                liveOffers().filter { city == null || it.s("city") == null || it.s("city").equals(city, ignoreCase = true) }.map { o ->
                    obj("id" to o["id"], "partner_name" to o["partner_name"], "partner_logo" to o["partner_logo"],
                        "partner_category" to o["partner_category"], "title" to o["title"], "description" to o["description"],
                        "discount_label" to o["discount_label"], "terms" to o["terms"], "expires_at" to o["expires_at"],
                        "revealed" to (code(o.s("id")!!, me()) != null))
                }
            )
        }
        "reveal_offer_code" -> {
            val offer = liveOffers().find { it.s("id") == arg("offer") } ?: throw Refusal(404, "This offer has ended.")
            // Codes are for club members: users whose profile has a band linked.
            if (profile(me())?.s("band_id") == null) {
                throw Refusal(403, "Offer codes are for club members. Pair your band to join the club.")
            }
            val id = offer.s("id")!!
            JsonPrimitive(
                code(id, me()) ?: ("${offer.s("code_prefix")}-" + newCode { c -> table("offer_codes").rows.none { it.s("code")?.endsWith(c) == true } })
                    .also { table("offer_codes").rows += row("offer_id" to id, "user_id" to me(), "code" to it) }
            )
        }
        else -> throw Refusal(404, "Could not find the function public.$name in the schema cache")
    }
}

private fun roleRank(role: String?) = when (role) { "owner" -> 0; "admin" -> 1; else -> 2 }

private fun instant(s: String): Instant =
    runCatching { Instant.parse(s) }.getOrElse { OffsetDateTime.parse(s.replace(' ', 'T')).toInstant() }

private fun BackendStandIn.byCode(code: String) =
    table("teams").rows.find { it.s("invite_code") == code.trim().uppercase() }

/** The team, if [uid] may see it (a public team, or one it belongs to). */
private fun BackendStandIn.visibleTeam(uid: String, id: String): Row =
    team(id)?.takeIf { table("teams").canRead(uid, it) } ?: throw Refusal(403, "not allowed")

private fun BackendStandIn.members(team: Row) =
    table("team_members").rows.filter { it.s("team_id") == team.s("id") && it.s("status") == "active" }

private fun BackendStandIn.activitiesOf(uid: String) = table("activities").rows.filter { it.s("user_id") == uid }

/** A team as the caller sees it: its role, membership, member count and this week's volume. */
private fun BackendStandIn.teamRow(t: Row, uid: String?, showCode: Boolean = false): JsonObject {
    val mine = activeMember(t.s("id")!!, uid)
    val ids = members(t).map { it.s("user_id")!! }
    val weekStart = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        .atStartOfDay().toInstant(ZoneOffset.UTC)
    val weekVolume = ids.flatMap { activitiesOf(it) }.filter { instant(it.s("started_at")!!) >= weekStart }.sumOf { it.num("volume_kg") }
    return JsonObject(
        t.filterKeys { it != "owner" && it != "invite_code" } + mapOf(
            "invite_code" to json(if (mine != null || showCode) t.s("invite_code") else null),
            "my_role" to json(mine?.s("role")),
            "member_count" to json(ids.size),
            "is_member" to json(mine != null),
            "week_volume" to json(weekVolume),
        )
    )
}

private fun BackendStandIn.leaderboard(uid: String, t: String, since: Instant) = JsonArray(
    members(visibleTeam(uid, t)).map { m ->
        val id = m.s("user_id")!!
        val p = profile(id)
        val acts = activitiesOf(id).filter { instant(it.s("started_at")!!) >= since }
        obj("user_id" to id, "name" to p?.s("name"), "avatar_url" to p?.s("avatar_url"), "workouts" to acts.size,
            "minutes" to acts.sumOf { it.num("duration_s") }.toInt() / 60, "volume_kg" to acts.sumOf { it.num("volume_kg") },
            "prs" to acts.sumOf { it.num("prs") }.toInt())
    }.sortedWith(compareByDescending<JsonObject> { it.num("volume_kg") }.thenByDescending { it.num("workouts") })
)

/** Per member over the days: mean Active score, PRs, mean intensity and steps, active days and
 *  activity minutes; a member with no day in the window has no score. */
private fun BackendStandIn.activeBoard(uid: String, t: String, from: LocalDate, to: LocalDate) = JsonArray(
    members(visibleTeam(uid, t)).map { m ->
        val id = m.s("user_id")!!
        val p = profile(id)
        val days = table("daily_active").rows.filter { it.s("user_id") == id && LocalDate.parse(it.s("day")!!) in from..to }
        val minutes = activitiesOf(id).filter { instant(it.s("started_at")!!).atOffset(ZoneOffset.UTC).toLocalDate() in from..to }
            .sumOf { it.num("duration_s") }.toInt() / 60
        val intensities = days.mapNotNull { it.s("intensity")?.toDouble() }
        obj("user_id" to id, "name" to p?.s("name"), "avatar_url" to p?.s("avatar_url"),
            "active" to days.takeIf { it.isNotEmpty() }?.map { it.num("score") }?.average(),
            "prs" to days.sumOf { it.num("prs") }.toInt(),
            "intensity" to intensities.takeIf { it.isNotEmpty() }?.average(),
            "steps" to days.takeIf { it.isNotEmpty() }?.let { d -> d.sumOf { it.num("steps") } / d.size },
            "days" to days.size, "minutes" to minutes)
    }
)

/** The newest 50 activities of the members who share their workouts. */
private fun BackendStandIn.feed(uid: String, t: String): JsonArray {
    val team = visibleTeam(uid, t)
    val sharing = members(team).map { it.s("user_id")!! }.filter { profile(it)?.get("share_workouts") != JsonPrimitive(false) }
    return JsonArray(
        sharing.flatMap { activitiesOf(it) }.sortedByDescending { instant(it.s("started_at")!!) }.take(50).map { a ->
            val p = profile(a.s("user_id")!!)
            obj("id" to a["id"], "user_id" to a["user_id"], "name" to p?.s("name"), "avatar_url" to p?.s("avatar_url"),
                "workout" to a["name"], "started_at" to a["started_at"], "duration_s" to a["duration_s"],
                "volume_kg" to a["volume_kg"], "prs" to a["prs"], "intensity_pct" to a["intensity_pct"], "kind" to a["kind"],
                "kcal" to a["kcal"], "steps" to a["steps"], "detail" to a["detail"])
        }
    )
}

private val CATEGORIES = setOf("strength", "running", "padel", "cycling")

/** A private team with an invite code; the caller becomes its owner. */
private fun BackendStandIn.createTeam(uid: String, a: JsonObject): JsonObject {
    val name = a.s("team_name")?.trim().orEmpty()
    if (name.isEmpty()) throw Refusal(400, "Give your team a name.")
    if (name.length > 40) throw Refusal(400, "Keep the team name under 40 characters.")
    val category = a.s("team_category") ?: "strength"
    if (category !in CATEGORIES) throw Refusal(400, "Unknown team type.")
    val id = UUID.randomUUID().toString()
    val team = row(
        "id" to id, "name" to name, "kind" to "private", "city" to a.s("team_city")?.trim()?.ifEmpty { null },
        "photo_url" to null, "description" to null,
        "invite_code" to newCode { c -> table("teams").rows.none { it.s("invite_code") == c } },
        "verified" to false, "owner" to uid, "category" to category, "location_url" to null, "whatsapp" to null,
        "created_at" to Instant.now().toString(),
    )
    table("teams").rows += team
    table("team_members").rows += row(
        "team_id" to id, "user_id" to uid, "role" to "owner", "status" to "active", "joined_at" to Instant.now().toString(),
    )
    return teamRow(team, uid)
}

private fun BackendStandIn.liveOffers() =
    table("club_offers").rows.filter { o -> o.s("expires_at")?.let { OffsetDateTime.parse(it).toInstant() > Instant.now() } ?: true }

private fun BackendStandIn.code(offerId: String, uid: String) =
    table("offer_codes").rows.find { it.s("offer_id") == offerId && it.s("user_id") == uid }?.s("code")

/** Removes the user and everything it owns: rows, memberships, its teams, files and sessions. */
private fun BackendStandIn.deleteUser(uid: String) {
    endSessions(uid)
    users.remove(uid)
    table("profiles").rows.removeAll { it.s("id") == uid }
    listOf("daily_active", "activities", "user_backups", "offer_codes").forEach { t -> table(t).rows.removeAll { it.s("user_id") == uid } }
    table("shared_plans").rows.removeAll { it.s("owner") == uid }
    table("team_members").rows.removeAll { it.s("user_id") == uid }
    val owned = table("teams").rows.filter { it.s("owner") == uid }
    table("teams").rows.removeAll(owned)
    owned.forEach { t -> table("team_members").rows.removeAll { it.s("team_id") == t.s("id") } }
    files.keys.removeAll { it.startsWith("avatars/$uid/") }
}

/** The rows the server starts with: public city communities and partner offers. */
internal fun BackendStandIn.seed() {
    fun community(name: String, city: String, category: String, description: String) {
        table("teams").rows += row(
            "id" to UUID.randomUUID().toString(), "name" to name, "kind" to "public", "city" to city, "photo_url" to null,
            "description" to description, "invite_code" to newCode { c -> table("teams").rows.none { it.s("invite_code") == c } },
            "verified" to true, "owner" to null, "category" to category, "location_url" to null, "whatsapp" to null,
            "created_at" to Instant.now().toString(),
        )
    }
    community("Karachi Run Club", "Karachi", "running", "Group runs on Sea View every Saturday at 6. All paces welcome.")
    community("Iron Works Karachi", "Karachi", "strength", "The lifters of Iron Works gym. Log your sessions and climb the board.")
    community("Lahore Padel Society", "Lahore", "padel", "Weekly mixers and ladder matches across Lahore's courts.")
    community("Lahore Riders", "Lahore", "cycling", "Sunday rides from Liberty roundabout, 40 to 80 km.")

    val ends = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")
    fun offer(partner: String, category: String, title: String, discount: String, city: String?, days: Long, prefix: String) {
        table("club_offers").rows += row(
            "id" to UUID.randomUUID().toString(), "partner_name" to partner, "partner_logo" to null,
            "partner_category" to category, "title" to title, "description" to "Show your code at the counter or enter it at checkout.",
            "discount_label" to discount, "terms" to "One use per member.", "city" to city, "code_prefix" to prefix,
            "expires_at" to OffsetDateTime.now(ZoneOffset.UTC).plusDays(days).withNano(0).format(ends),
        )
    }
    offer("Iron Works Gym", "gym", "First month of membership", "20% OFF", "Karachi", 30, "IRON")
    offer("Recover Lab", "recovery", "Sports massage, 60 minutes", "25% OFF", "Karachi", -1, "RLAB")
    offer("Smash Padel", "padel", "Court bookings before 5 pm", "15% OFF", "Lahore", 14, "SMASH")
    offer("Green Bowl", "nutrition", "Any salad bowl", "Rs 300 OFF", null, 60, "GREEN")
    offer("Stride Apparel", "apparel", "Running shoes", "10% OFF", null, 90, "STRIDE")
}
