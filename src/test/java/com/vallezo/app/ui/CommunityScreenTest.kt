/*
 * The Community tab through MainActivity, against the backend stand-in: the home lists, joining by
 * code and from a public card, creating a team, one team's board, feed and roster, the
 * owner's and a member's team actions, and the invite link with its QR code.
 */
package com.vallezo.app.ui

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.vallezo.app.AppHarness
import com.vallezo.app.MainActivity
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Instant
import java.time.LocalDate

/**
 * This opt-in lets the class use the experimental Compose test APIs it calls.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class CommunityScreenTest {
    /**
     * With order 0 the harness is ready before the compose rule launches MainActivity, and it
     * outlives the activity.
     */
    @get:Rule(order = 0) val harness = AppHarness()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = harness.app
    private val backend get() = harness.backend
    /**
     * This throws if no session exists, so read it only while signed in.
     */
    private val me get() = app.account.supabase.session!!.userId

    /** My profile's city is Karachi, which has two public communities. */
    @Before
    fun city() {
        // @Before runs inside both rules, so the activity is already up; runBlocking waits until
        // the profile save completes before the test body starts.
        runBlocking { app.account.saveProfile(city = "Karachi") }
    }

    /**
     * Polls up to 15 seconds for at least one node with this text, or containing it when substring
     * is true.
     */
    private fun see(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        see(text)
        // A node outside any scrollable container cannot be scrolled to, so that failure is
        // ignored before clicking; the exact match must find exactly one node.
        compose.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text would satisfy this
     * at once.
     */
    private fun toast(text: String) = compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() == text }

    private fun community() { tap("Community"); see("My teams") }

    /** A private team made by [owner], with [others] joined by its code; returns id and code. */
    private fun team(owner: String, name: String, vararg others: String): Pair<String, String> {
        // The team is created through the create_team RPC as [owner]; the returned object carries
        // the team's id and invite_code.
        val t = Json.parseToJsonElement(backend.rpcAs(owner, "create_team", """{"team_name":"$name","team_city":"Karachi","team_category":"strength"}""")).jsonObject
        val code = t["invite_code"]!!.jsonPrimitive.content
        // Each other user joins with the code, as a user typing it would.
        others.forEach { backend.rpcAs(it, "join_team", """{"code":"$code"}""") }
        return t["id"]!!.jsonPrimitive.content to code
    }

    /**
     * Returns null when the user has no row in that team, which the tests use to detect removal or
     * leaving.
     */
    private fun membership(team: String, user: String) = backend.rows("team_members")
        .find { it["team_id"]!!.jsonPrimitive.content == team && it["user_id"]!!.jsonPrimitive.content == user }

    @Test
    fun homeListsMyTeamsAndThePublicCommunitiesOfMyCity() {
        val sam = backend.user("sam@example.com", "Sam")
        // The signed-in user joins a team made by another user, so the team appears under My
        // teams.
        team(sam, "Iron Crew", me)
        community()
        see("Iron Crew")
        see("Public communities in Karachi")
        see("Iron Works Karachi")
        // The Lahore community is absent because the profile city is Karachi.
        compose.onAllNodesWithText("Lahore Riders").assertCountEquals(0)
    }

    @Test
    fun joinByCodeOpensTheTeamAndAWrongCodeIsTold() {
        val sam = backend.user("sam@example.com", "Sam")
        val (id, code) = team(sam, "Iron Crew")
        community()
        tap("Join with code")
        compose.onNode(hasSetTextAction()).performTextReplacement("zzz999")
        tap("Find team")
        toast("No team with that code.")
        // Typed in lower case, the code is taken as the links carry it.
        compose.onNode(hasSetTextAction()).performTextReplacement(code.lowercase())
        tap("Find team")
        // One member means only the owner so far.
        see("Gym · Karachi · 1 member")
        // Several nodes read exactly "Join"; the last one is clicked.
        compose.onAllNodesWithText("Join").onLast().performClick()
        see("Leave team")
        assertEquals("member", membership(id, me)!!["role"]!!.jsonPrimitive.content)
    }

    @Test
    fun joiningAPublicCommunityFromItsCard() {
        community()
        see("Iron Works Karachi")
        // The cards sit below the fold, in a horizontal pager: scroll the page itself down.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 10_000f) }
        compose.onAllNodesWithText("Join")[0].performClick()
        toast("Joined Iron Works Karachi")
        val id = backend.rows("teams").single { it["name"]!!.jsonPrimitive.content == "Iron Works Karachi" }["id"]!!.jsonPrimitive.content
        assertEquals("active", membership(id, me)!!["status"]!!.jsonPrimitive.content)

        // From a community's own screen, a join that fails is told, not taken as joined.
        tap("Karachi Run Club")
        see("+ Join community")
        // With the backend stopped, the join call fails.
        backend.stop()
        tap("+ Join community")
        // The wait ends once the latest toast differs from the earlier join message.
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() != "Joined Iron Works Karachi" }
        assertNotEquals("Joined community", ShadowToast.getTextOfLatestToast())
        // Restarted so the harness's teardown has a running backend to stop.
        backend.start() // for the harness to stop
    }

    @Test
    fun creatingATeamNeedsTwoCharactersThenOpensIt() {
        community()
        tap("+ Create team")
        compose.onNode(hasSetTextAction()).performTextReplacement("A")
        tap("Create")
        // A one-character name leaves the create dialog open and adds no team row.
        see("Create a team")
        assertTrue(backend.rows("teams").none { it["name"]!!.jsonPrimitive.content == "A" })

        compose.onNode(hasSetTextAction()).performTextReplacement("Road Crew")
        tap("Running")
        tap("Create")
        see("Delete team")
        val t = backend.rows("teams").single { it["name"]!!.jsonPrimitive.content == "Road Crew" }
        assertEquals("running", t["category"]!!.jsonPrimitive.content)
        // The city comes from the profile saved in @Before, not from the dialog.
        assertEquals("Karachi", t["city"]!!.jsonPrimitive.content)
        assertEquals("owner", membership(t["id"]!!.jsonPrimitive.content, me)!!["role"]!!.jsonPrimitive.content)

        // A create that fails is told, and creating can be tried again.
        compose.onNodeWithContentDescription("Back").performClick()
        tap("+ Create team")
        compose.onNode(hasSetTextAction()).performTextReplacement("Night Riders")
        backend.stop()
        tap("Create")
        // Any toast marks the failed create, since none was shown earlier in this test.
        compose.waitUntil(15_000) { ShadowToast.getTextOfLatestToast() != null }
        tap("+ Create team")
        // The Create button shows again, so a failed create has not left the dialog blocked.
        see("Create")
        backend.start() // for the harness to stop
    }

    @Test
    fun teamScreenShowsTheBoardTheFeedAndTheMembers() {
        val sam = backend.user("sam@example.com", "Sam")
        team(me, "Iron Crew", sam)
        // The rows use the local date, matching the day the board ranks.
        val today = LocalDate.now()
        backend.insertAs(sam, "daily_active", """{"user_id":"$sam","day":"$today","score":80,"steps":9000,"prs":2,"intensity":50}""")
        backend.insertAs(me, "daily_active", """{"user_id":"$me","day":"$today","score":40,"steps":12000,"prs":0,"intensity":90}""")
        backend.insertAs(sam, "activities", """{"user_id":"$sam","local_id":"1","kind":"strength","name":"Leg day","started_at":"${Instant.now()}","duration_s":3600,"volume_kg":5200,"prs":2}""")
        community()
        tap("Iron Crew")
        // Ranked by Active: Sam's 80 above my 40; by intensity my 90 above Sam's 50.
        val order = {
            compose.onAllNodes(hasText("Sam") or hasText("Robin Runner (you)")).fetchSemanticsNodes()
                .map { it.config[SemanticsProperties.Text].first().text }
        }
        // Ranked by Active, the other user's 80 comes before the signed-in user's 40.
        compose.waitUntil(15_000) { order() == listOf("Sam", "Robin Runner (you)") }
        tap("Intensity")
        // Ranked by intensity, the signed-in user's 90 comes before the other user's 50.
        compose.waitUntil(5_000) { order() == listOf("Robin Runner (you)", "Sam") }
        tap("Feed")
        see("Leg day")
        tap("Members")
        see("OWNER")
        see("Sam")
    }

    @Test
    fun ownerRemovesBansAndDeletes() {
        val sam = backend.user("sam@example.com", "Sam")
        val alex = backend.user("alex@example.com", "Alex")
        val (id, _) = team(me, "Iron Crew", sam, alex)
        community()
        tap("Iron Crew")
        tap("Members")
        tap("Sam")
        tap("Remove")
        // Remove deletes the membership row outright, so this polls for null.
        compose.waitUntil(15_000) { membership(id, sam) == null }
        tap("Alex")
        tap("Ban")
        // Ban keeps the row and sets its status to banned.
        compose.waitUntil(15_000) { membership(id, alex)?.get("status")?.jsonPrimitive?.content == "banned" }
        tap("Delete team")
        tap("Delete")
        see("Join with code")
        // Deleting the team removes its row from the teams table.
        assertTrue(backend.rows("teams").none { it["id"]!!.jsonPrimitive.content == id })
    }

    @Test
    fun memberLeaves() {
        val sam = backend.user("sam@example.com", "Sam")
        val (id, _) = team(sam, "Iron Crew", me)
        community()
        tap("Iron Crew")
        tap("Leave team")
        tap("Leave")
        see("Join with code")
        // Leaving removes the membership row.
        assertEquals(null, membership(id, me))
    }

    /**
     * Native graphics mode makes captureToImage yield real pixels for the QR decoder.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inviteSharesTheJoinLinkAndTheQrDialogCopiesIt() {
        val (_, code) = team(me, "Iron Crew")
        val link = "https://app-site.example/j/$code"
        community()
        tap("Iron Crew")
        tap("Invite")
        // The share goes out as a chooser started from the application; the send intent sits in
        // its EXTRA_INTENT.
        val chooser = shadowOf(app).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        tap("QR code")
        see(link)
        // The QR image reads back as the same link.
        val qr = compose.onNodeWithContentDescription("QR code").captureToImage().asAndroidBitmap()
        // getPixels fills one ARGB int per pixel, row by row, which is the layout
        // RGBLuminanceSource reads.
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        // QRCodeReader.decode throws if it finds no QR code in the image, so an unreadable image
        // fails the test there.
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text)
        tap("Copy link")
        // The copied link is read back from the system clipboard.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(link, clip.getItemAt(0).text)
    }
}
