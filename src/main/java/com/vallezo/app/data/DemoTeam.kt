/*
 * Supplies a fixed offline team with seven seeded people. Its leaderboard, feed and roster are all
 * built from that seed list, or from fixed feed entries, and nothing is fetched. Only the
 * leaderboard depends on its input: the length of the selected date window scales PR counts and
 * caps active days.
 */
package com.vallezo.app.data

import com.vallezo.app.data.account.ActiveRow
import com.vallezo.app.data.account.FeedItem
import com.vallezo.app.data.account.Member
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * Demo team data: one hardcoded team ("Clifton Lifters") with 7 seeded members. Team-board,
 * feed and roster are built offline from them.
 *
 * Ids are stable ("demo-1".."demo-7").
 */
object DemoTeam {
    /**
     * Display name of the single demo team.
     */
    const val TEAM_NAME = "Clifton Lifters"

    /**
     * One seeded member's profile and baseline stats, which board() scales to the selected window.
     */
    data class DemoPerson(
        val id: String,
        val name: String,
        val city: String,
        val active: Double,
        val intensity: Int,
        val steps: Int,
        val prs: Int,
        val days: Int,
    ) {
        /**
         * Prints every field under the short prefix P.
         */
        override fun toString(): String =
            "P(id=$id, name=$name, city=$city, active=$active, intensity=$intensity, steps=$steps, prs=$prs, days=$days)"
    }

    /**
     * Listed in descending order of active, and all in one city, so board() returns its rows in
     * that order.
     */
    val people = listOf(
        DemoPerson("demo-1", "Zayan Malik", "Karachi", 82.0, 78, 11240, 4, 6),
        DemoPerson("demo-2", "Kamil Shah", "Karachi", 76.0, 71, 12880, 2, 6),
        DemoPerson("demo-3", "Rehan Javed", "Karachi", 69.0, 74, 8930, 3, 5),
        DemoPerson("demo-4", "Imad Haider", "Karachi", 61.0, 62, 10410, 1, 5),
        DemoPerson("demo-5", "Nabil Latif", "Karachi", 54.0, 66, 7620, 2, 4),
        DemoPerson("demo-6", "Danish Mirza", "Karachi", 47.0, 55, 9150, 0, 4),
        DemoPerson("demo-7", "Yasir Khan", "Karachi", 39.0, 58, 6480, 1, 3),
    )

    /**
     * Leaderboard rows for the selected window; PR and active-day counts depend on the
     * window length (at least one day).
     */
    fun board(from: LocalDate, to: LocalDate): List<ActiveRow> {
        // DAYS.between excludes the end date, so adding 1 counts both ends: a Monday to Sunday
        // window gives 6 + 1 = 7. A window where to falls before from goes negative and is raised
        // to 1.
        val dayCount = (ChronoUnit.DAYS.between(from, to) + 1).toInt().coerceAtLeast(1)
        // A one-day window caps PRs at 1. Longer windows add prs * dayCount / 7 with integer
        // division: prs 4 gives 8 over 7 days and 4 + 12/7 = 5 over 3 days. Days is capped by the
        // window, while minutes use the seeded days, so 6 days always give 300.
        return people.map { p ->
            ActiveRow(
                userId = p.id,
                name = p.name,
                avatarUrl = null,
                active = p.active,
                prs = if (dayCount == 1) minOf(p.prs, 1) else p.prs + p.prs * dayCount / 7,
                intensity = p.intensity,
                steps = p.steps,
                days = minOf(p.days, dayCount),
                minutes = p.days * 50,
            )
        }
    }

    /** A small activity feed of recent demo workouts. */
    fun feed(): List<FeedItem> {
        // Timestamps are offsets from the current time, so each call moves the whole feed forward.
        val now = Instant.now()
        // Entries run newest first, from 2 to 30 hours ago. Cardio entries carry volume 0.0, zero
        // PRs and the cardio fields, and lifting entries carry volume and PRs instead.
        return listOf(
            FeedItem(
                id = "df-1", userId = "demo-1", name = "Zayan Malik", avatarUrl = null,
                workout = "Push", startedAt = now.minusSeconds(2 * 3600), durationS = 3480,
                volumeKg = 6420.0, prs = 2, intensityPct = 81,
            ),
            FeedItem(
                id = "df-2", userId = "demo-2", name = "Kamil Shah", avatarUrl = null,
                workout = "Running", startedAt = now.minusSeconds(5 * 3600), durationS = 2700,
                volumeKg = 0.0, prs = 0, intensityPct = 76, kind = "running",
                kcal = 410, steps = 6850,
            ),
            FeedItem(
                id = "df-3", userId = "demo-3", name = "Rehan Javed", avatarUrl = null,
                workout = "Full Body A", startedAt = now.minusSeconds(9 * 3600), durationS = 3900,
                volumeKg = 8150.0, prs = 3, intensityPct = 74,
            ),
            FeedItem(
                id = "df-4", userId = "demo-4", name = "Imad Haider", avatarUrl = null,
                workout = "Padel", startedAt = now.minusSeconds(26 * 3600), durationS = 4200,
                volumeKg = 0.0, prs = 0, intensityPct = 68, kind = "padel",
                kcal = 560, steps = 5900,
            ),
            FeedItem(
                id = "df-5", userId = "demo-5", name = "Nabil Latif", avatarUrl = null,
                workout = "Pull", startedAt = now.minusSeconds(30 * 3600), durationS = 3300,
                volumeKg = 5870.0, prs = 1, intensityPct = 70,
            ),
        )
    }

    /** The demo team's roster. */
    fun members(): List<Member> =
        people.map { p -> Member(userId = p.id, name = p.name, avatarUrl = null, city = p.city, role = "member") }
}
