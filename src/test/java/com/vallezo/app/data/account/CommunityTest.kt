/*
 * Teams and club offers through Community as OnyxApp builds it, against the backend stand-in: a
 * second member ("Bea") acts on the server side. Membership writes, the team reads computed from
 * the members' activities, offers per city and the member-only codes, with the refusals the
 * screens show.
 */
package com.vallezo.app.data.account

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.StandInTest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Exercises Community's team and club-offer calls as the signed-in user, while a second user acts
 * straight on the backend through rpcAs and insertAs. Each test signs in first, then mixes
 * Community calls with backend writes and checks what the next read returns. Refusals are caught
 * as exceptions and compared by their message. The board test inserts activity and daily_active
 * rows timed relative to now, so the sums, averages and feed order it asserts follow from those
 * inserts.
 */
@RunWith(AndroidJUnit4::class)
class CommunityTest : StandInTest() {
    private val community get() = app.community

    /**
     * Returns the second user's id. Each test that needs that user calls it.
     */
    private fun bea() = backend.user("bea@example.test", "Bea")
    /**
     * Joins as the given user through the join_team rpc, the way that user's own app would.
     */
    private fun join(uid: String, code: String?) = backend.rpcAs(uid, "join_team", """{"code":"$code"}""")
    /**
     * Gives the message of whatever the block throws, or null when it completes normally.
     */
    private fun refusal(block: () -> Unit) = runCatching(block).exceptionOrNull()?.message

    @Test
    fun ownerCreatesRemovesBansAndDeletesATeam() {
        signIn()
        // A team created here is private, and its creator holds the owner role.
        val team = run { community.create("Morning Crew", "Karachi", "running") }
        assertEquals("owner", team.myRole)
        assertFalse(team.isPublic)
        assertEquals("running", team.sport)
        val bea = bea()
        join(bea, team.inviteCode)
        // The owner is listed first, then the member who joined.
        assertEquals(listOf("Robin Runner", "Bea"), run { community.members(team.id) }.map { it.name })

        run { community.removeMember(team.id, bea, banned = false) }
        assertEquals(1, run { community.teamInfo(team.id) }!!.memberCount)
        // A removal without a ban lets the member join again with the same code.
        join(bea, team.inviteCode) // a removed member may come back
        run { community.removeMember(team.id, bea, banned = true) }
        assertEquals(listOf("Robin Runner"), run { community.members(team.id) }.map { it.name })
        // After a ban the same invite code is refused with "not allowed".
        assertEquals("not allowed", refusal { join(bea, team.inviteCode) })

        run { community.deleteTeam(team.id) }
        assertTrue(run { community.myTeams() }.isEmpty())
    }

    @Test
    fun joinByCodeAndLeave() {
        signIn()
        val bea = bea()
        // The second user creates the team, so the signed-in user is not yet a member. The invite
        // code is read from the rpc's JSON reply.
        val code = Json.parseToJsonElement(
            backend.rpcAs(bea, "create_team", """{"team_name":"Bea's Lifters","team_city":"Lahore","team_category":"strength"}""")
        ).jsonObject["invite_code"]!!.jsonPrimitive.content
        val found = run { community.teamByCode(code) }!!
        assertFalse(found.isMember)
        // join returns the id of the team it joined, which is the team teamByCode found.
        assertEquals(found.id, run { community.join(code) })
        val info = run { community.teamInfo(found.id) }!!
        assertEquals("member", info.myRole)
        assertEquals(2, info.memberCount)
        assertEquals(listOf("Bea's Lifters"), run { community.myTeams() }.map { it.name })

        run { community.leave(found.id) }
        assertTrue(run { community.myTeams() }.isEmpty())
        // Once the user has left, teamInfo gives null for that team.
        assertNull(run { community.teamInfo(found.id) })
        assertEquals("No team with that code.", refusal { run { community.join("ZZZZZZ") } })
    }

    @Test
    fun publicTeamsPerCityAndJoiningOne() {
        signIn()
        val karachi = run { community.publicTeams("Karachi") }
        assertEquals(setOf("Karachi Run Club", "Iron Works Karachi"), karachi.map { it.name }.toSet())
        // A null city lists the public teams of every city: four here, two of them in the city
        // above.
        assertEquals(4, run { community.publicTeams(null) }.size)
        val club = karachi.first { it.name == "Karachi Run Club" }
        run { community.joinPublic(club.id) }
        val mine = run { community.myTeams() }.single()
        assertEquals(club.id, mine.id)
        // The user is the only member of this public team after joining.
        assertEquals(1, mine.memberCount)
        assertTrue(mine.isPublic && mine.isMember)
        run { community.leave(club.id) }
        assertTrue(run { community.myTeams() }.isEmpty())
    }

    @Test
    fun boardsAndFeedAreComputedFromTheMembersActivity() {
        val me = signIn()
        val team = run { community.create("Crew", null) }
        val bea = bea()
        join(bea, team.inviteCode)
        val now = Instant.now()
        val today = LocalDate.now(ZoneOffset.UTC)
        // Builds one activities row. kg = 0 makes it a running entry and anything else a strength
        // entry, started hoursAgo before now, with duration_s = minutes × 60.
        fun activity(uid: String, id: String, name: String, hoursAgo: Long, minutes: Int, kg: Int, prs: Int, detail: String = "null") =
            """{"user_id":"$uid","local_id":"$id","kind":"${if (kg == 0) "running" else "strength"}","name":"$name",
               "started_at":"${now.minusSeconds(hoursAgo * 3600)}","duration_s":${minutes * 60},"volume_kg":$kg,"prs":$prs,
               "intensity_pct":70,"kcal":null,"steps":null,"detail":$detail}"""
        backend.insertAs(bea, "activities", "[" + activity(bea, "1", "Push", 2, 60, 5000, 2, """[{"n":"Bench press","s":[["1","60 kg × 8","1RM"]]}]""") +
            "," + activity(bea, "c-2", "Running", 1, 30, 0, 0) + "]")
        backend.insertAs(me, "activities", activity(me, "7", "Legs", 3, 45, 3000, 1))
        // Two daily_active rows for the second user: today scores 80 with 9000 steps, and
        // yesterday scores 60 with 7000 steps and no intensity.
        backend.insertAs(bea, "daily_active", """[{"user_id":"$bea","day":"$today","score":80,"steps":9000,"prs":2,"intensity":75,"version":8},
            {"user_id":"$bea","day":"${today.minusDays(1)}","score":60,"steps":7000,"prs":0,"intensity":null,"version":8}]""")

        // Counts the last 24 hours. The second user has 2 workouts, 60 + 30 = 90 minutes, 5000 kg
        // and 2 PRs. The signed-in user has 1 workout, 45 minutes, 3000 kg and 1 PR.
        val board = run { community.leaderboard(team.id, now.minusSeconds(86_400)) }
        assertEquals(BoardRow(bea, "Bea", null, 2, 90, 5000.0, 2), board[0])
        assertEquals(BoardRow(me, "Robin Runner", null, 1, 45, 3000.0, 1), board[1])

        val active = run { community.activeBoard(team.id, today.minusDays(6), today) }
        // For the second user, 70.0 is (80 + 60) / 2, 8000 is (9000 + 7000) / 2, and 75 is the
        // only non-null intensity. The signed-in user has no daily rows, so only the 45 minutes
        // show.
        assertEquals(ActiveRow(bea, "Bea", null, 70.0, 2, 75, 8000, 2, 90), active[0])
        assertEquals(ActiveRow(me, "Robin Runner", null, null, 0, null, null, 0, 45), active[1])

        val feed = run { community.feed(team.id) }
        // Newest first: Running began 1 hour ago, Push 2 hours ago and Legs 3 hours ago.
        assertEquals(listOf("Running", "Push", "Legs"), feed.map { it.workout })
        // Push's detail JSON is decoded into exercise name and set pairs.
        assertEquals(listOf("Bench press" to listOf(FeedSet("1", "60 kg × 8", "1RM"))), feed[1].detail)
    }

    @Test
    fun clubOffersPerCityAndMemberOnlyCodes() {
        signIn()
        val offers = run { community.clubOffers("Karachi") }
        // The expired Recover Lab offer and Lahore's padel offer are not listed.
        assertEquals(setOf("Iron Works Gym", "Green Bowl", "Stride Apparel"), offers.map { it.partnerName }.toSet())
        assertTrue(run { community.clubOffers("Lahore") }.any { it.partnerName == "Smash Padel" })
        val gym = offers.first { it.partnerName == "Iron Works Gym" }
        assertEquals("20% OFF", gym.discount)
        assertFalse(gym.revealed)

        // Revealing a code is refused until the profile is a club member.
        assertEquals("Offer codes are for club members. Pair your band to join the club.", refusal { run { community.revealCode(gym.id) } })
        // Syncing a band makes the profile a club member once the update arrives.
        app.account.syncBand("C4:7F:51:0A:22:9B")
        waitFor { app.account.state.value.profile?.clubMember == true }
        val code = run { community.revealCode(gym.id) }
        assertTrue(code.startsWith("IRON-"))
        // The code is cached under "code:" plus the offer id, and a second reveal returns the same
        // code.
        assertEquals(code, community.cached<String>("code:${gym.id}"))
        assertEquals(code, run { community.revealCode(gym.id) })
        // After the reveal, the offer list marks this offer as revealed.
        assertTrue(run { community.clubOffers("Karachi") }.first { it.id == gym.id }.revealed)
    }
}
