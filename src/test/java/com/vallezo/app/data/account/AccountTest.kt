/*
 * The account jobs through AccountStore as OnyxApp builds it, against the backend and Google
 * sign-in stand-ins: sign-in, activation, session restore, sign-out, deletion, profile and photo,
 * and the messages users get when a call is refused or fails.
 */
package com.vallezo.app.data.account

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vallezo.app.StandInTest
import java.net.URL
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import stubs.google.GoogleSignInStandIn

/**
 * Signs in through the app's AccountStore against the test backend, then checks both the store's
 * state flow and the backend's rows and files. signIn() returns the user id that the server
 * lookups use, and waitFor covers the updates that arrive later. Several tests build a second
 * AccountStore on the same app to act as the next launch, which starts from what the first one
 * saved. Failure cases set the Google sign-in outcome or stop the backend, and they compare the
 * exact strings users see.
 */
@RunWith(AndroidJUnit4::class)
class AccountTest : StandInTest() {
    /**
     * A getter, so each access reads app.account again.
     */
    private val account get() = app.account

    /**
     * single throws when no row or more than one row has this id, so a missing or duplicated
     * profile fails the test.
     */
    private fun serverProfile(uid: String) = backend.rows("profiles").single { it["id"]!!.jsonPrimitive.content == uid }

    @Test
    fun googleSignInCreatesTheAccountAndNamesIt() {
        val uid = signIn()
        val s = account.state.value
        assertTrue(s.signedIn)
        assertEquals(GoogleSignInStandIn.DEFAULT.email, s.email)
        assertFalse(s.busy)
        assertNull(s.error)
        // The new profile takes its name from the Google account, on the server too.
        assertEquals("Robin Runner", s.profile!!.name)
        assertEquals("Robin Runner", serverProfile(uid)["name"]!!.jsonPrimitive.content)
        // A new account starts without activation.
        assertEquals(false, s.activated)
    }

    @Test
    fun activationIsRefused() {
        signIn()
        // A refused code returns its message, and the next checkActivation still reports false.
        assertEquals("This activation code isn't valid.", run { account.redeemActivationCode("LOOP-2024-ABCD") })
        run { account.checkActivation() }
        assertEquals(false, account.state.value.activated)
    }

    @Test
    fun nextLaunchRestoresTheSessionAndRefreshesTheProfile() {
        backend.accessTtlSeconds = 5 // every saved session is stale by the next launch
        val uid = signIn()
        run { account.savePhoto(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) }
        // Meanwhile renamed on another phone, and the cached avatar is gone.
        backend.user(GoogleSignInStandIn.DEFAULT.email, "Robin on tablet")
        // The avatar is removed so that the wait below can see it downloaded again.
        account.avatarFile.delete()
        val saved = account.supabase.session!!

        // A fresh store on the same app starts from what the first store saved, as a relaunch
        // would.
        val next = AccountStore(app) { null }
        // Signed in from the saved session with the cached profile, before any call returns.
        assertTrue(next.state.value.signedIn)
        assertEquals("Robin Runner", next.state.value.profile!!.name)
        // Waits for both the server's new name and the downloaded avatar file.
        waitFor { next.state.value.profile!!.name == "Robin on tablet" && next.avatarFile.exists() }
        assertEquals(uid, next.supabase.session!!.userId)
        assertNotEquals(saved.refreshToken, next.supabase.session!!.refreshToken)
    }

    @Test
    fun signOutEndsTheSession() {
        signIn()
        account.signOut()
        waitFor { !account.state.value.signedIn }
        assertNull(account.supabase.session)
        assertNull(account.state.value.profile)
        // A store built after sign-out also starts signed out, so no saved session is left for it
        // to read.
        assertFalse(AccountStore(app) { null }.state.value.signedIn)
    }

    @Test
    fun deleteAccountRemovesItFromTheServer() {
        val uid = signIn()
        run { account.savePhoto(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)) }
        // deleteAccount returns null on success. The profile row and the uploaded avatar are then
        // gone from the server.
        assertNull(run { account.deleteAccount() })
        assertFalse(account.state.value.signedIn)
        assertNull(account.supabase.session)
        assertTrue(backend.rows("profiles").none { it["id"]!!.jsonPrimitive.content == uid })
        assertNull(backend.file("avatars/$uid/avatar.jpg"))
    }

    @Test
    fun profileEditsAndPhotoAreSaved() {
        val uid = signIn()
        // The name is trimmed and the blank home gym is stored as JSON null, as the row checks
        // show.
        assertNull(run { account.saveProfile(name = " Robin R ", city = "Karachi", homeGym = " ", shareWorkouts = false) })
        val row = serverProfile(uid)
        assertEquals("Robin R", row["name"]!!.jsonPrimitive.content)
        assertEquals(JsonNull, row["home_gym"])
        assertEquals(false, account.state.value.profile!!.shareWorkouts)

        // An 800×600 bitmap is served back as a 512×512 image, so the saved photo is resized to
        // that square.
        assertNull(run { account.savePhoto(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)) })
        val url = account.state.value.profile!!.avatarUrl!!
        val bytes = URL(url).readBytes()
        val served = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(512, served.width)
        assertEquals(512, served.height)
        // A local copy of the avatar is kept after the upload.
        assertNotNull(account.localAvatar())
    }

    // --- refused and failing calls ---------------------------------------------------------------

    @Test
    fun signInFailuresBecomeMessages() {
        // With no Google account on the phone, sign-in fails and shows this message.
        GoogleSignInStandIn.account = null
        assertFalse(trySignIn())
        assertEquals("No Google account found on this phone. Add one in Settings, then try again.", account.state.value.error)

        GoogleSignInStandIn.failure = GetCredentialCancellationException("closed by user")
        assertFalse(trySignIn())
        // A cancelled sign-in shows no error and clears busy.
        assertNull(account.state.value.error)
        assertFalse(account.state.value.busy)

        GoogleSignInStandIn.failure = null
        GoogleSignInStandIn.account = GoogleSignInStandIn.Account("new@example.test", "New", emailVerified = false)
        assertFalse(trySignIn())
        // An unverified Google email is refused with the server's message, and the app stays
        // signed out.
        assertEquals("Unverified email with google", account.state.value.error)
        assertFalse(account.state.value.signedIn)
    }

    @Test
    fun aSessionTheServerEndedSignsTheAppOut() {
        val uid = signIn()
        backend.endSessionsOf(uid)
        val next = AccountStore(app) { null }
        // A relaunch with a session that the server ended ends up signed out.
        waitFor { !next.state.value.signedIn }
        assertNull(next.supabase.session)
        // The cached profile went with the session: the launch after shows none.
        assertNull(AccountStore(app) { null }.state.value.profile)
        // The old store's first call finds the session ended and reports it. After that it has no
        // session, so the next call is refused with "Not signed in".
        assertEquals("Your session expired. Sign in again.", run { account.saveProfile(city = "Karachi") })
        assertEquals("Not signed in", run { account.saveProfile(city = "Karachi") })
    }

    @Test
    fun deletingWhileTheServerIsDownKeepsTheAccount() {
        signIn()
        backend.stop()
        // When the delete call cannot reach the server, the account, the session and the signed-in
        // state stay as they were.
        assertEquals("Couldn't delete your account. Check your connection and try again.", run { account.deleteAccount() })
        assertTrue(account.state.value.signedIn)
        assertNotNull(account.supabase.session)
        backend.start() // for stopStandIns
    }
}
