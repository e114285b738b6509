/*
 * Keeps the signed-in account, its cached profile and its activation flag in one StateFlow that
 * the UI observes. On construction the state is seeded from the Supabase session and from
 * SharedPreferences, and a background refresh runs if a session exists. Sign-in obtains a Google
 * ID token through Credential Manager, exchanges it with Supabase, then loads the profile, links
 * the band and checks activation, in that order. Every profile write goes through setProfile,
 * which updates the preferences cache and the flow together, so a later launch can show the same
 * profile offline.
 */
package com.vallezo.app.data.account

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.security.MessageDigest
import java.security.SecureRandom

// OAuth web client ID used for Google sign-in.
private const val GOOGLE_WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"

/**
 * Width and height in pixels of the square JPEG that savePhoto uploads and caches.
 */
private const val AVATAR_SIDE = 512

/**
 * Owns the local session and the user's profile, and exposes the account surface to the UI.
 *
 * Google sign-in goes through Credential Manager: it yields an ID token that is handed to
 * [Supabase.signInWithGoogle].
 *
 * The session lives in [Supabase]; this store picks it up on launch and keeps the cached
 * profile + avatar around for offline display.
 */
class AccountStore(
    private val context: Context,
    private val bandAddress: () -> String?,
) {
    val supabase = Supabase(context)
    /**
     * Shares the same Supabase instance, and so the same session, as this store.
     */
    val plans = PlanShare(supabase)

    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Because the scope runs on
     * Main, blocking file and network work below is wrapped in withContext.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val prefs = context.getSharedPreferences("onyx-account", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets a cached profile JSON that has extra fields still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Locally cached avatar so it still shows offline. */
    val avatarFile = File(context.filesDir, "avatar.jpg")

    /**
     * Cached activation can only make the initial value true; without a cached true it starts as
     * null (unknown), never false, until checkActivation answers.
     */
    private val _state = MutableStateFlow(
        AccountState(
            signedIn = supabase.session != null,
            email = supabase.session?.email.orEmpty(),
            profile = prefs.getString("profile", null)?.let {
                // A corrupt or undecodable cached profile becomes null instead of throwing during
                // construction.
                runCatching { json.decodeFromString(Profile.serializer(), it) }.getOrNull()
            },
            // Optimistic from the per-user cache, then re-verified server-side in the background.
            activated = supabase.session?.userId?.let {
                if (prefs.getBoolean("activated-$it", false)) true else null
            },
        )
    )

    /**
     * Read-only view; all changes go through _state inside this class.
     */
    val state: StateFlow<AccountState> = _state

    init {
        // Refresh the profile for the saved session, then re-check activation.
        if (supabase.session != null) scope.launch {
            // The profile is loaded first, so activation is checked against a session that
            // refreshProfile has not just dropped on a 401.
            refreshProfile()
            checkActivation()
        }
    }

    /** Google sign-in; [onDone] reports whether it succeeded. */
    fun signInWithGoogle(activity: Activity, onDone: (Boolean) -> Unit = {}) {
        // Fails before any loading flag is set, so the UI never shows a spinner for an
        // unconfigured build.
        if (!supabase.configured || GOOGLE_WEB_CLIENT_ID.isBlank()) {
            fail("Accounts aren't set up in this build yet.")
            return
        }
        _state.update { it.copy(busy = true, error = null) }
        scope.launch {
            try {
                // 24 random bytes become a 48-character hex string, which is the raw nonce.
                val rawNonce = ByteArray(24).also { SecureRandom().nextBytes(it) }
                    .joinToString("") { "%02x".format(it) }
                // The SHA-256 hex of the raw nonce (64 characters) goes into the Google request,
                // while the raw value is passed to supabase.signInWithGoogle with the token.
                val hashedNonce = MessageDigest.getInstance("SHA-256")
                    .digest(rawNonce.toByteArray())
                    .joinToString("") { "%02x".format(it) }

                val option = GetSignInWithGoogleOption.Builder(GOOGLE_WEB_CLIENT_ID)
                    .setNonce(hashedNonce)
                    .build()
                val result = CredentialManager.create(activity).getCredential(
                    context = activity,
                    request = GetCredentialRequest(listOf(option)),
                )
                val credential = result.credential
                // Only a CustomCredential of the Google ID-token type can be parsed below; any
                // other credential ends the flow with an error.
                if (credential !is CustomCredential ||
                    credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                ) {
                    fail("That account type isn't supported.")
                    onDone(false)
                    return@launch
                }
                val googleCredential = GoogleIdTokenCredential.createFrom(credential.data)
                val session = supabase.signInWithGoogle(googleCredential.idToken, rawNonce)
                // Signed-in is published before the profile loads, but loading stays true until
                // the whole sequence finishes.
                _state.update { it.copy(signedIn = true, email = session.email) }
                // The profile must be loaded before the name check below and before syncBand,
                // which compares against profile.bandId.
                refreshProfile()
                // Seed the display name from the Google account if there's no profile name yet.
                if (_state.value.profile?.name?.isBlank() == true &&
                    !googleCredential.displayName.isNullOrBlank()
                ) {
                    saveProfile(name = googleCredential.displayName)
                }
                // Links the current band now that a session and profile exist; syncBand itself
                // launches and returns at once.
                syncBand(bandAddress())
                checkActivation()
                // Loading is cleared only on full success; every failure path clears it through
                // fail or the cancellation branch.
                _state.update { it.copy(busy = false) }
                onDone(true)
            } catch (e: GetCredentialCancellationException) {
                Log.w("Account", "sign in cancelled: ${e.message}", e)
                // A cancellation mentioning status 16 or reauth means sign-in isn't configured;
                // anything else is the user backing out, so just turn loading off.
                val message = e.message.orEmpty()
                val misconfigured = "16" in message ||
                    message.contains("reauth", ignoreCase = true)
                // A misconfiguration sets an error message, while a plain user cancel only clears
                // loading and shows no error.
                if (misconfigured) {
                    fail("Google sign-in isn't set up for this app yet.")
                } else {
                    _state.update { it.copy(busy = false) }
                }
                onDone(false)
            } catch (e: NoCredentialException) {
                // Raised when the device has no Google account available for the request.
                fail("No Google account found on this phone. Add one in Settings, then try again.")
                onDone(false)
            } catch (e: Exception) {
                Log.w("Account", "sign in failed", e)
                fail(friendly(e))
                onDone(false)
            }
        }
    }

    /**
     * Clears the server session, the avatar file and the cached profile, then replaces the state
     * with a fresh default. That last step also drops activated and any error.
     */
    fun signOut() {
        scope.launch {
            supabase.signOut()
            avatarFile.delete()
            setProfile(null)
            _state.value = AccountState()
        }
    }

    /** Asks the server whether this account is activated and applies the answer. */
    suspend fun checkActivation() {
        if (supabase.session == null) return
        runCatching {
            // A non-boolean result reads as null and is ignored, leaving the current activated
            // value as it was.
            supabase.parse(supabase.rpc("is_activated")).jsonPrimitive.booleanOrNull
        }.onSuccess { if (it != null) setActivated(it) }
            .onFailure { Log.w("Account", "activation check failed", it) }
    }

    /** Redeem an activation code. Returns null on success or a user-facing error. */
    suspend fun redeemActivationCode(code: String): String? =
        try {
            // Any exception, including a server rejection of the code, is turned into a message by
            // friendly and leaves activation unchanged.
            supabase.rpc("redeem_activation_code", """{"raw":${Supabase.q(code)}}""")
            setActivated(true)
            null
        } catch (e: Exception) {
            Log.w("Account", "activation failed", e)
            friendly(e)
        }

    /** Updates the activation state; a positive answer is also cached per user. */
    private fun setActivated(v: Boolean) {
        supabase.session?.userId?.let {
            // Only true is written to the per-user key; a false answer changes the state but does
            // not touch the preferences.
            if (v) prefs.edit().putBoolean("activated-$it", true).apply()
        }
        _state.update { it.copy(activated = v) }
    }

    suspend fun refreshProfile() {
        // With no session there is nothing to refresh, and the avatar step below is skipped as
        // well.
        val uid = supabase.session?.userId ?: return
        runCatching {
            // An empty result array leaves the current profile untouched.
            supabase.parse(supabase.select("profiles?id=eq.$uid&select=*")).jsonArray
                .firstOrNull()?.let { setProfile(it.jsonObject.toProfile()) }
        }
        // A 401 here means the session is dead - drop back to signed-out, and clear the saved
        // session and the cached profile and avatar as signOut does.
            .onFailure {
                // After this reset the profile is null, so the avatar step below returns early.
                if (it is SupabaseException && it.status == 401) {
                    supabase.clearSession(); avatarFile.delete(); setProfile(null)
                    _state.value = AccountState()
                }
                Log.w("Account", "profile refresh failed", it)
            }
        // Ensure the avatar is cached locally for offline display.
        val remote = _state.value.profile?.avatarUrl ?: return
        // A download happens only when no avatar file exists. An existing file, including one
        // written by savePhoto, is never replaced here.
        if (!avatarFile.exists()) {
            withContext(Dispatchers.IO) {
                // Download failures are swallowed; the UI keeps falling back to no avatar. A
                // partial file is removed, so the next refresh downloads it again.
                runCatching {
                    URL(remote).openStream().use { input ->
                        FileOutputStream(avatarFile).use { input.copyTo(it) }
                    }
                }.onFailure { avatarFile.delete() }
            }
        }
    }

    /** Last-known locally cached avatar, or null. */
    fun localAvatar(): Bitmap? =
        if (avatarFile.exists()) BitmapFactory.decodeFile(avatarFile.path) else null

    /** Save profile field edits in one update. Each null argument leaves that field alone;
     *  a blank homeGym clears it to null. The cache is updated only on success. Returns null on
     *  success or a user-facing error. */
    suspend fun saveProfile(
        name: String? = null,
        city: String? = null,
        homeGym: String? = null,
        shareWorkouts: Boolean? = null,
    ): String? {
        // The guard returns the message directly instead of throwing, matching the null-or-error
        // contract.
        val uid = supabase.session?.userId ?: return "Not signed in"
        val fields = buildList {
            if (name != null) add(""""name":${Supabase.q(name.trim())}""")
            if (city != null) add(""""city":${Supabase.q(city)}""")
            // A blank homeGym is sent as a JSON null, while a non-blank one is trimmed first.
            if (homeGym != null) add(""""home_gym":${if (homeGym.isBlank()) "null" else Supabase.q(homeGym.trim())}""")
            if (shareWorkouts != null) add(""""share_workouts":$shareWorkouts""")
        }
        return try {
            // For example, name "Ann " with shareWorkouts false gives
            // {"name":…,"share_workouts":false}. With every argument null, the body is {}.
            val body = "{${fields.joinToString(",")}}"
            val row = supabase.parse(
                supabase.update("profiles", "id=eq.$uid", body)
            ).jsonArray.firstOrNull()
            // If the update returns no row, the cache stays unchanged but the call still reports
            // success.
            if (row != null) setProfile(row.jsonObject.toProfile())
            null
        } catch (e: Exception) {
            friendly(e)
        }
    }

    /** Crop to a centered square, downscale, cache locally, upload to the `avatars` bucket and
     *  save the public URL on the profile. Returns null on success or a user-facing error. */
    suspend fun savePhoto(bitmap: Bitmap): String? {
        val uid = supabase.session?.userId ?: return "Not signed in"
        return try {
            val bytes = withContext(Dispatchers.Default) {
                // For a 4000×3000 image, side is 3000, the crop starts at x 500 and y 0, and the
                // result is then scaled to 512×512 and saved as JPEG at quality 88.
                val side = minOf(bitmap.width, bitmap.height)
                val cropped = Bitmap.createBitmap(
                    bitmap,
                    (bitmap.width - side) / 2,
                    (bitmap.height - side) / 2,
                    side, side,
                )
                val scaled = Bitmap.createScaledBitmap(cropped, AVATAR_SIDE, AVATAR_SIDE, true)
                ByteArrayOutputStream().also { scaled.compress(Bitmap.CompressFormat.JPEG, 88, it) }
                    .toByteArray()
            }

            // The local file is written before the upload, so it holds the new photo even if the
            // upload or profile update then fails.
            withContext(Dispatchers.IO) { avatarFile.outputStream().use { it.write(bytes) } }

            // The path is fixed per user, so each upload overwrites the previous avatar object.
            val url = supabase.uploadPublic("avatars", "$uid/avatar.jpg", bytes)

            val body = """{"avatar_url":${Supabase.q(url)}}"""
            val row = supabase.parse(
                supabase.update("profiles", "id=eq.$uid", body)
            ).jsonArray.firstOrNull()
            if (row != null) setProfile(row.jsonObject.toProfile())
            null
        } catch (e: Exception) {
            friendly(e)
        }
    }

    /** Account deletion: best-effort avatar cleanup, then delete_my_account.
     *  Returns an error string, or null on success (state cleared, user signed out). */
    suspend fun deleteAccount(): String? {
        val uid = supabase.session?.userId ?: return "Not signed in"
        return try {
            // A failed avatar delete is ignored so it cannot block deleting the account itself.
            runCatching { supabase.deleteFile("avatars", "$uid/avatar.jpg") }
            // If this call throws, nothing local has been cleared yet and the user stays signed
            // in.
            supabase.rpc("delete_my_account")
            // The account is gone on the server, so only the local session is cleared.
            supabase.clearSession()
            avatarFile.delete()
            setProfile(null)
            _state.value = AccountState()
            null
        } catch (e: Exception) {
            Log.w("Account", "delete failed", e)
            "Couldn't delete your account. Check your connection and try again."
        }
    }

    /** Link the band address to the signed-in account as the profile `band_id` (a hash of the
     *  address). No-op when signed out, no address, or already linked. */
    fun syncBand(address: String?) {
        address ?: return
        if (supabase.session == null) return
        // The address is uppercased before hashing, so "aa:bb" and "AA:BB" give the same id. The
        // first 12 digest bytes become a 24-character hex string.
        val bandId = MessageDigest.getInstance("SHA-256")
            .digest("onyx-band:${address.uppercase()}".toByteArray())
            .take(12)
            .joinToString("") { "%02x".format(it) }
        // This comparison uses the cached profile, so with no profile loaded the update is always
        // attempted.
        if (_state.value.profile?.bandId == bandId) return  // already linked
        scope.launch {
            // The session is read again inside the coroutine because it may have ended between
            // scheduling and running.
            val uid = supabase.session?.userId ?: return@launch
            runCatching {
                val body = """{"band_id":${Supabase.q(bandId)}}"""
                supabase.parse(
                    supabase.update("profiles", "id=eq.$uid", body)
                ).jsonArray.firstOrNull()?.let { row -> setProfile(row.jsonObject.toProfile()) }
            }  // best-effort
        }
    }

    // --- internals ---------------------------------------------------------

    private fun fail(message: String) {
        // Always clears loading together with setting the message, so no failure path leaves a
        // spinner running.
        _state.update { it.copy(busy = false, error = message) }
    }

    fun clearError() { _state.update { it.copy(error = null) } }

    /**
     * Network lookup and timeout failures and a 401 get fixed wording; anything else shows the
     * exception's own message or a generic fallback.
     */
    private fun friendly(e: Exception): String = when {
        e is UnknownHostException || e is SocketTimeoutException -> "No internet connection. Try again."
        e is SupabaseException && e.status == 401 -> "Your session expired. Sign in again."
        else -> e.message ?: "Something went wrong. Try again."
    }

    /**
     * This is the single place the preferences cache and the flow's profile are changed together,
     * which keeps them in step.
     */
    private fun setProfile(profile: Profile?) {
        prefs.edit().apply {
            if (profile == null) remove("profile")
            else putString("profile", json.encodeToString(Profile.serializer(), profile))
        }.apply()
        _state.update { it.copy(profile = profile) }
    }

    /**
     * A missing id or name becomes an empty string; the other text fields stay null when absent or
     * not strings.
     */
    private fun JsonObject.toProfile() = Profile(
        id = str("id").orEmpty(),
        name = str("name").orEmpty(),
        avatarUrl = str("avatar_url"),
        city = str("city"),
        homeGym = str("home_gym"),
        bandId = str("band_id"),
        // A missing or null column reads as ON.
        shareWorkouts = get("share_workouts")?.jsonPrimitive?.booleanOrNull ?: true,
    )

    /**
     * Numbers, booleans and JSON null all read as null because only string primitives are
     * accepted.
     */
    private fun JsonObject.str(key: String): String? =
        get(key)?.jsonPrimitive?.takeIf { it.isString }?.content
}
