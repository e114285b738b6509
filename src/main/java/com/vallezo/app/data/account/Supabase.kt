/*
 * The app's client for its backend: auth (Google ID-token sign-in, token refresh, logout), tables
 * and RPC functions under /rest/v1, and file storage under /storage/v1, over HttpURLConnection with
 * JSON bodies. The session is kept in SharedPreferences, so a later launch starts signed in, and is
 * renewed with its refresh token once it has expired or the server turns its access token away.
 * Every network call is a suspend function that moves to Dispatchers.IO itself, and a reply outside
 * 2xx becomes a SupabaseException carrying the server's own message. The base URL and anon key are
 * settings (res/values/backend.xml); the system property backend.url, read on each request, wins
 * over the URL setting.
 */
package com.vallezo.app.data.account

import android.content.Context
import com.vallezo.app.R
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** Backend client shared by the account store, the syncs, Community and AppUpdater. */
class Supabase(private val context: Context) {

    private val prefs = context.getSharedPreferences("supabase", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }
    private val anonKey = context.getString(R.string.backend_anon_key)
    /** One refresh at a time; a caller that waited finds the session already renewed. */
    private val refreshLock = Mutex()

    /** The signed-in session, or null. Read from any thread. */
    @Volatile
    var session: Session? = prefs.getString("session", null)?.let {
        runCatching { json.decodeFromString(Session.serializer(), it) }.getOrNull()
    }
        private set

    /** False when this build has no backend address or key. */
    val configured: Boolean get() = baseUrl().isNotBlank() && anonKey.isNotBlank()

    private fun baseUrl(): String =
        (System.getProperty("backend.url") ?: context.getString(R.string.backend_url)).trimEnd('/')

    // --- auth --------------------------------------------------------------------------------

    /** Exchanges a Google ID token (with the raw nonce whose hash it carries) for a session. */
    suspend fun signInWithGoogle(idToken: String, nonce: String): Session =
        token("id_token", """{"provider":"google","id_token":${q(idToken)},"nonce":${q(nonce)}}""")

    /** Ends the session on the server if it can; the local session is cleared in any case. */
    suspend fun signOut() {
        if (session != null) runCatching { send("POST", "/auth/v1/logout", null) }
        clearSession()
    }

    fun clearSession() {
        session = null
        prefs.edit().remove("session").apply()
    }

    private suspend fun token(grant: String, body: String): Session {
        val o = obj(send("POST", "/auth/v1/token?grant_type=$grant", body.toByteArray(), user = false))
        val user = o["user"]!!.jsonObject
        // expires_at is in seconds; without it, expires_in counts from now.
        val expiresAtMs = o["expires_at"]?.jsonPrimitive?.longOrNull?.times(1000)
            ?: (System.currentTimeMillis() + (o["expires_in"]?.jsonPrimitive?.longOrNull ?: 3600) * 1000)
        val s = Session(
            accessToken = o["access_token"]!!.jsonPrimitive.content,
            refreshToken = o["refresh_token"]!!.jsonPrimitive.content,
            expiresAtMs = expiresAtMs,
            userId = user["id"]!!.jsonPrimitive.content,
            email = (user["email"] as? JsonPrimitive)?.takeIf { it.isString }?.content.orEmpty(),
        )
        session = s
        prefs.edit().putString("session", json.encodeToString(Session.serializer(), s)).apply()
        return s
    }

    /**
     * Renews [stale] with its refresh token. A refused refresh ends the session and is reported
     * as a 401, which callers treat as "signed out".
     */
    private suspend fun renew(stale: Session): Session = refreshLock.withLock {
        session?.takeIf { it.accessToken != stale.accessToken }?.let { return it }
        try {
            token("refresh_token", """{"refresh_token":${q(stale.refreshToken)}}""")
        } catch (e: SupabaseException) {
            if (e.status !in 400..499) throw e
            clearSession()
            throw SupabaseException(401, e.message ?: "Session expired")
        }
    }

    // --- tables, RPC and storage -------------------------------------------------------------

    suspend fun rpc(function: String, body: String = "{}"): String =
        send("POST", "/rest/v1/rpc/$function", body.toByteArray())

    /** GET on "table?query". */
    suspend fun select(pathAndQuery: String): String = send("GET", "/rest/v1/$pathAndQuery", null)

    /** Inserts a row (or an array of rows) and returns the stored rows; with [upsert] a row that
     *  already exists is merged instead. */
    suspend fun insert(table: String, body: String, upsert: Boolean = false): String =
        send(
            "POST", "/rest/v1/$table", body.toByteArray(),
            "Prefer" to if (upsert) "return=representation,resolution=merge-duplicates" else "return=representation",
        )

    /** Inserts rows, merging those that clash on the [onConflict] columns. */
    suspend fun upsert(table: String, body: String, onConflict: String) {
        send(
            "POST", "/rest/v1/$table?on_conflict=$onConflict", body.toByteArray(),
            "Prefer" to "return=minimal,resolution=merge-duplicates",
        )
    }

    /** PATCH on the rows matching [filter]; returns the updated rows. */
    suspend fun update(table: String, filter: String, body: String): String =
        send("PATCH", "/rest/v1/$table?$filter", body.toByteArray(), "Prefer" to "return=representation")

    suspend fun delete(table: String, filter: String) {
        send("DELETE", "/rest/v1/$table?$filter", null)
    }

    /** Uploads (or replaces) a file in a public bucket and returns its public URL. The URL carries
     *  the upload time, because a user's avatar keeps the same path. */
    suspend fun uploadPublic(bucket: String, path: String, bytes: ByteArray): String {
        val type = URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream"
        send("POST", "/storage/v1/object/$bucket/$path", bytes, "x-upsert" to "true", "Content-Type" to type)
        return "${baseUrl()}/storage/v1/object/public/$bucket/$path?v=${System.currentTimeMillis()}"
    }

    suspend fun deleteFile(bucket: String, path: String) {
        send("DELETE", "/storage/v1/object/$bucket/$path", null)
    }

    // --- JSON ----------------------------------------------------------------------------------

    fun parse(text: String): JsonElement = Json.parseToJsonElement(text)

    /** A JSON object, or the first object of an array. */
    fun obj(text: String): JsonObject =
        parse(text).let { if (it is JsonArray) it.first().jsonObject else it.jsonObject }

    // --- transport -----------------------------------------------------------------------------

    /**
     * One request, authorised by the session's access token ([user]) or else the anon key. An
     * expired session is renewed first; a 401 on a token the client still thought valid is renewed
     * once and the request sent again.
     */
    private suspend fun send(
        method: String,
        path: String,
        body: ByteArray?,
        vararg headers: Pair<String, String>,
        user: Boolean = true,
    ): String = withContext(Dispatchers.IO) {
        var s = if (user) session else null
        if (s != null && System.currentTimeMillis() >= s.expiresAtMs - 10_000) s = renew(s)
        try {
            exchange(method, path, body, s?.accessToken ?: anonKey, headers)
        } catch (e: SupabaseException) {
            if (e.status != 401 || s == null) throw e
            exchange(method, path, body, renew(s).accessToken, headers)
        }
    }

    private fun exchange(
        method: String,
        path: String,
        body: ByteArray?,
        bearer: String,
        headers: Array<out Pair<String, String>>,
    ): String {
        val conn = URL(urlSafe(baseUrl() + path)).openConnection() as HttpURLConnection
        try {
            try {
                conn.requestMethod = method
            } catch (e: ProtocolException) {
                // The JVM's HttpURLConnection (the Robolectric host) has no PATCH, Android's does:
                // there the method travels as an override header on a POST.
                conn.requestMethod = "POST"
                conn.setRequestProperty("X-HTTP-Method-Override", method)
            }
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            conn.setRequestProperty("apikey", anonKey)
            conn.setRequestProperty("Authorization", "Bearer $bearer")
            conn.setRequestProperty("Content-Type", "application/json")
            headers.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            if (body != null) {
                conn.doOutput = true
                conn.outputStream.use { it.write(body) }
            }
            val status = conn.responseCode
            val text = (if (status in 200..299) conn.inputStream else conn.errorStream)
                ?.use { it.readBytes().decodeToString() }.orEmpty()
            if (status !in 200..299) throw SupabaseException(status, messageOf(text) ?: "Server error ($status)")
            return text
        } finally {
            conn.disconnect()
        }
    }

    /** The human text of an error body: PostgREST's message, or auth's msg / error_description. */
    private fun messageOf(text: String): String? {
        val o = runCatching { parse(text) as? JsonObject }.getOrNull()
            ?: return text.takeIf { it.isNotBlank() && it.length < 200 }
        return listOf("message", "msg", "error_description", "error")
            .firstNotNullOfOrNull { k -> (o[k] as? JsonPrimitive)?.takeIf { it.isString }?.content }
    }

    /** Percent-encodes what a URL may not carry raw (quotes in in.(…) filters, spaces, non-ASCII),
     *  as Android's own HttpURLConnection does; escapes already present stay as they are. */
    private fun urlSafe(url: String): String = buildString {
        for (b in url.toByteArray()) {
            val c = b.toInt() and 0xff
            if (c <= 0x20 || c >= 0x7f || c.toChar() in "\"<>\\^`{|}") append("%%%02X".format(c))
            else append(c.toChar())
        }
    }

    companion object {
        /** [s] as a JSON string literal, quotes and escapes included. */
        fun q(s: String): String = JsonPrimitive(s).toString()
    }
}
