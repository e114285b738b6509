/*
 * STAND-IN, for tests and local tries only: not the app's real backend. A small HTTP server (the
 * JDK's com.sun.net.httpserver) on 127.0.0.1 that answers exactly the calls the app's client
 * data/account/Supabase makes, with all data in memory:
 *   - auth: POST /auth/v1/token?grant_type=id_token (the Google sign-in stand-in's unsigned ID
 *     tokens; creates or finds the user and its profile), grant_type=refresh_token, /auth/v1/logout;
 *   - tables under /rest/v1/{table} (GET, POST with upsert, PATCH, DELETE) with PostgREST's filters
 *     (eq, gt, in), select, order and on_conflict; each table lets a caller see and change only
 *     what its rules allow, like row-level security;
 *   - RPC functions under /rest/v1/rpc/{name}, each computing its answer from the stored rows
 *     (BackendRpc.kt);
 *   - storage: the avatars bucket (a user writes under its own id) and the releases bucket that
 *     AppUpdater downloads from, both readable at /storage/v1/object/public/....
 * Activation is a licence check that this stand-in never passes (BackendRpc.kt).
 * In-process: BackendStandIn(anonKey).start() listens on a free port and url tells where; tests set
 * the system property backend.url to it. From a shell: main() below (port 54321 unless given).
 */
package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/** The anon key of the app's local setting (res/values/backend.xml). */
const val DEV_ANON_KEY = "local-dev-anon-key"

/** Issuer of the unsigned ID tokens made by the Google sign-in stand-in (stubs/google). */
const val GOOGLE_STAND_IN_ISSUER = "google-sign-in-stand-in"

fun main(args: Array<String>) {
    val backend = BackendStandIn().start(args.firstOrNull()?.toInt() ?: 54321)
    println("Backend stand-in listening on ${backend.url}")
    Thread.currentThread().join()
}

internal typealias Row = MutableMap<String, JsonElement>

/** A refusal the client sees as an HTTP status with a JSON message. */
internal class Refusal(val status: Int, message: String) : Exception(message)

class BackendStandIn(val anonKey: String = DEV_ANON_KEY) {
    private lateinit var server: HttpServer
    private val random = SecureRandom()

    /** Lifetime of the access tokens it hands out. */
    @Volatile var accessTtlSeconds = 3600L

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start(port: Int = 0): BackendStandIn {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { handle(it) }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        (server.executor as ExecutorService).shutdownNow()
    }

    // --- data ----------------------------------------------------------------------------------

    internal class User(val id: String, val email: String, val sub: String)
    private class Grant(val uid: String, val expiresAtMs: Long, val refresh: String)

    internal val users = mutableMapOf<String, User>()
    private val grants = mutableMapOf<String, Grant>() // access token -> grant
    private val refreshTokens = mutableMapOf<String, String>() // refresh token -> user id
    /** "bucket/path" -> content type and bytes. */
    internal val files = mutableMapOf<String, Pair<String, ByteArray>>()
    internal val lock = Any()

    /** One table: its key, columns, and who may see, insert, change and delete which rows. */
    internal open inner class Table(val key: List<String>, val columns: Set<String>, val updatable: Set<String> = emptySet()) {
        val rows = mutableListOf<Row>()
        open fun canRead(uid: String?, r: Row) = false
        open fun canUpdate(uid: String?, r: Row) = false
        open fun canDelete(uid: String?, r: Row) = canUpdate(uid, r)
        /** Checks a row about to be inserted (or the merge of an upsert into [old]) and fills defaults. */
        open fun check(uid: String?, r: Row, old: Row?) {
            throw Refusal(403, "permission denied")
        }
        open fun deleted(r: Row) {}
    }

    /** A table whose rows belong to the user named in [owner]. */
    private open inner class Owned(key: List<String>, columns: Set<String>, val owner: String = "user_id") : Table(key, columns) {
        override fun canRead(uid: String?, r: Row) = uid != null && r.s(owner) == uid
        override fun canUpdate(uid: String?, r: Row) = canRead(uid, r)
        override fun check(uid: String?, r: Row, old: Row?) {
            if (uid == null) throw Refusal(401, "Not signed in")
            if (r.s(owner) != uid || (old != null && old.s(owner) != uid)) {
                throw Refusal(403, "new row violates row-level security policy")
            }
        }
    }

    internal val tables: Map<String, Table> = mapOf(
        "profiles" to object : Table(
            listOf("id"), setOf("id", "name", "avatar_url", "city", "home_gym", "band_id", "share_workouts"),
            updatable = setOf("name", "avatar_url", "city", "home_gym", "band_id", "share_workouts"),
        ) {
            override fun canRead(uid: String?, r: Row) = uid != null && r.s("id") == uid
            override fun canUpdate(uid: String?, r: Row) = canRead(uid, r)
            override fun canDelete(uid: String?, r: Row) = false
        },
        "daily_active" to Owned(
            listOf("user_id", "day"), setOf("user_id", "day", "score", "steps", "prs", "intensity", "version"),
        ),
        "activities" to object : Owned(
            listOf("user_id", "local_id"),
            setOf("id", "user_id", "local_id", "kind", "name", "started_at", "duration_s", "volume_kg", "prs",
                "intensity_pct", "kcal", "steps", "detail"),
        ) {
            override fun check(uid: String?, r: Row, old: Row?) {
                super.check(uid, r, old)
                r.getOrPut("id") { JsonPrimitive(UUID.randomUUID().toString()) }
            }
        },
        "user_backups" to Owned(
            listOf("user_id", "device_id", "kind"), setOf("user_id", "device_id", "kind", "app", "data", "updated_at"),
        ),
        "shared_plans" to object : Owned(listOf("id"), setOf("id", "owner", "code", "name", "templates", "created_at"), "owner") {
            /** The server sets the id, owner, code and time. */
            override fun check(uid: String?, r: Row, old: Row?) {
                if (uid == null) throw Refusal(401, "Not signed in")
                if (old != null) throw Refusal(409, "duplicate key value violates unique constraint \"shared_plans_pkey\"")
                if (r.s("name").isNullOrBlank()) throw Refusal(400, "Give the plan a name.")
                if (r["templates"] !is JsonObject) throw Refusal(400, "The plan has no templates.")
                r["id"] = JsonPrimitive(UUID.randomUUID().toString())
                r["owner"] = JsonPrimitive(uid)
                r["code"] = JsonPrimitive(newCode { c -> rows.none { it.s("code") == c } })
                r["created_at"] = JsonPrimitive(Instant.now().toString())
            }
        },
        "teams" to object : Table(
            listOf("id"),
            setOf("id", "name", "kind", "city", "photo_url", "description", "invite_code", "verified", "owner",
                "category", "location_url", "whatsapp", "created_at"),
        ) {
            override fun canRead(uid: String?, r: Row) = r.s("kind") == "public" || activeMember(r.s("id")!!, uid) != null
            // Only the owner of a team may delete it; nobody edits teams through the table.
            override fun canDelete(uid: String?, r: Row) = uid != null && r.s("owner") == uid
            override fun deleted(r: Row) {
                table("team_members").rows.removeAll { it.s("team_id") == r.s("id") }
            }
        },
        "team_members" to object : Table(
            listOf("team_id", "user_id"), setOf("team_id", "user_id", "role", "status", "joined_at"),
            updatable = setOf("status", "role"),
        ) {
            override fun canRead(uid: String?, r: Row) = activeMember(r.s("team_id")!!, uid) != null
            /** Managers (owner, admin) may ban or change the others' rows. */
            override fun canUpdate(uid: String?, r: Row) = manages(r.s("team_id")!!, uid) && r.s("role") != "owner"

            /** A member may leave (a banned one may not, or the ban would be gone); a manager may
             *  remove the others. The owner cannot leave its own team. */
            override fun canDelete(uid: String?, r: Row): Boolean {
                if (uid != null && r.s("user_id") == uid) {
                    if (r.s("role") == "owner") throw Refusal(400, "The owner can't leave the team. Delete it instead.")
                    return r.s("status") == "active"
                }
                return canUpdate(uid, r)
            }

            /** Joining without a code: only public teams, only as oneself, never when banned. */
            override fun check(uid: String?, r: Row, old: Row?) {
                if (uid == null) throw Refusal(401, "Not signed in")
                val team = team(r.s("team_id")) ?: throw Refusal(404, "Team not found")
                if (r.s("user_id") != uid || team.s("kind") != "public") throw Refusal(403, "not allowed")
                if (old != null) {
                    if (old.s("status") == "banned") throw Refusal(403, "not allowed")
                    r["role"] = old["role"]!!
                    r["status"] = old["status"]!!
                    return
                }
                r["role"] = JsonPrimitive("member")
                r["status"] = JsonPrimitive("active")
                r["joined_at"] = JsonPrimitive(Instant.now().toString())
            }
        },
        "app_releases" to object : Table(listOf("version_code"), setOf("version_code", "version_name", "notes", "required", "apk_url")) {
            override fun canRead(uid: String?, r: Row) = true
        },
        // Read only through the RPCs.
        "club_offers" to Table(listOf("id"), emptySet()),
        "offer_codes" to Table(listOf("offer_id", "user_id"), emptySet()),
    )

    init {
        seed()
    }

    internal fun table(name: String) = tables.getValue(name)
    internal fun team(id: String?) = table("teams").rows.find { it.s("id") == id }
    internal fun profile(uid: String) = table("profiles").rows.find { it.s("id") == uid }
    internal fun membership(teamId: String, uid: String?) =
        table("team_members").rows.find { it.s("team_id") == teamId && it.s("user_id") == uid }
    internal fun activeMember(teamId: String, uid: String?) = membership(teamId, uid)?.takeIf { it.s("status") == "active" }
    internal fun manages(teamId: String, uid: String?) = activeMember(teamId, uid)?.s("role") in setOf("owner", "admin")

    /** A new 6-character code (no 0/O or 1/I) that [free] accepts. */
    internal fun newCode(free: (String) -> Boolean): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        while (true) {
            val code = (1..6).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
            if (free(code)) return code
        }
    }

    // --- HTTP ----------------------------------------------------------------------------------

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json") {
        constructor(status: Int, json: JsonElement?) : this(status, json?.toString()?.toByteArray() ?: ByteArray(0))
    }

    internal class Request(
        val method: String,
        val path: String,
        val query: List<Pair<String, String>>,
        val header: (String) -> String?,
        val body: ByteArray,
    ) {
        fun param(name: String) = query.firstOrNull { it.first == name }?.second
        fun json(): JsonElement = Json.parseToJsonElement(body.decodeToString().ifBlank { "{}" })
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val raw = ex.requestURI.rawQuery.orEmpty()
            val query = raw.split('&').filter { it.isNotEmpty() }.map {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val override = ex.requestHeaders.getFirst("X-HTTP-Method-Override")
            val method = if (ex.requestMethod == "POST" && override != null) override.uppercase() else ex.requestMethod
            val req = Request(method, ex.requestURI.rawPath, query, { ex.requestHeaders.getFirst(it) }, ex.requestBody.readBytes())
            synchronized(lock) { route(req) }
        } catch (e: Refusal) {
            Reply(e.status, JsonObject(mapOf("message" to JsonPrimitive(e.message))))
        } catch (e: Exception) {
            Reply(400, JsonObject(mapOf("message" to JsonPrimitive(e.message ?: e.toString()))))
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        if (reply.body.isEmpty()) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.size.toLong())
            ex.responseBody.use { it.write(reply.body) }
        }
        ex.close()
    }

    private fun route(req: Request): Reply {
        val path = URLDecoder.decode(req.path.replace("+", "%2B"), "UTF-8")
        if (path.startsWith("/storage/v1/object/public/")) return publicFile(path.removePrefix("/storage/v1/object/public/"))
        if (req.header("apikey") != anonKey) throw Refusal(401, "Invalid API key")
        return when {
            path == "/auth/v1/token" -> Reply(200, token(req))
            path == "/auth/v1/logout" -> logout(req)
            path.startsWith("/storage/v1/object/") -> storage(req, caller(req), path.removePrefix("/storage/v1/object/"))
            path.startsWith("/rest/v1/rpc/") -> Reply(200, callRpc(path.removePrefix("/rest/v1/rpc/"), caller(req), req.json().jsonObject))
            path.startsWith("/rest/v1/") -> rest(req, caller(req), path.removePrefix("/rest/v1/"))
            else -> throw Refusal(404, "Not found")
        }
    }

    /** The signed-in user behind the request, or null for the anon key. */
    private fun caller(req: Request): String? {
        val bearer = req.header("Authorization")?.removePrefix("Bearer ") ?: return null
        if (bearer == anonKey) return null
        val grant = grants[bearer]
        if (grant == null || grant.expiresAtMs < System.currentTimeMillis()) throw Refusal(401, "JWT expired")
        return grant.uid
    }

    // --- auth ----------------------------------------------------------------------------------

    private fun token(req: Request): JsonObject {
        val body = req.json().jsonObject
        val uid = when (req.param("grant_type")) {
            "id_token" -> googleUser(body)
            "refresh_token" -> refreshTokens.remove(body.s("refresh_token"))
                ?: throw Refusal(400, "Invalid Refresh Token: Refresh Token Not Found")
            else -> throw Refusal(400, "Unsupported grant type")
        }
        return issue(uid)
    }

    private fun issue(uid: String): JsonObject {
        val access = secret()
        val refresh = secret()
        val expiresAtMs = System.currentTimeMillis() + accessTtlSeconds * 1000
        grants[access] = Grant(uid, expiresAtMs, refresh)
        refreshTokens[refresh] = uid
        val user = users.getValue(uid)
        return obj(
            "access_token" to access, "token_type" to "bearer", "expires_in" to accessTtlSeconds,
            "expires_at" to expiresAtMs / 1000, "refresh_token" to refresh,
            "user" to obj("id" to uid, "email" to user.email, "aud" to "authenticated", "role" to "authenticated"),
        )
    }

    private fun secret() = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    /**
     * Checks an ID token from the sign-in stand-in: unsigned (alg "none") from its issuer, not
     * expired, for a verified email, and carrying the SHA-256 of the raw nonce sent with it.
     */
    private fun googleUser(body: JsonObject): String {
        if (body.s("provider") != "google") throw Refusal(400, "Unsupported provider")
        val parts = body.s("id_token").orEmpty().split('.')
        val claims = runCatching {
            val header = Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[0]).decodeToString()).jsonObject
            require(parts.size == 3 && header.s("alg") == "none")
            Json.parseToJsonElement(Base64.getUrlDecoder().decode(parts[1]).decodeToString()).jsonObject
        }.getOrNull()
        if (claims == null || claims.s("iss") != GOOGLE_STAND_IN_ISSUER) throw Refusal(400, "Bad ID token")
        if ((claims["exp"] as? JsonPrimitive)?.longOrNull?.let { it * 1000 < System.currentTimeMillis() } != false) {
            throw Refusal(400, "ID token has expired")
        }
        val nonce = claims.s("nonce")
        if (nonce != null && nonce != sha256(body.s("nonce").orEmpty())) throw Refusal(400, "Nonces mismatch")
        if ((claims["email_verified"] as? JsonPrimitive)?.booleanOrNull != true) throw Refusal(400, "Unverified email with google")
        val email = claims.s("email") ?: throw Refusal(400, "Bad ID token")
        val sub = claims.s("sub") ?: throw Refusal(400, "Bad ID token")
        return (users.values.find { it.sub == sub } ?: users.values.find { it.email == email })?.id
            ?: newUser(email, sub)
    }

    private fun sha256(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A new user and its profile row; the app fills in the name. */
    private fun newUser(email: String, sub: String): String {
        val id = UUID.randomUUID().toString()
        users[id] = User(id, email, sub)
        table("profiles").rows += row(
            "id" to id, "name" to "", "avatar_url" to null, "city" to null, "home_gym" to null,
            "band_id" to null, "share_workouts" to true,
        )
        return id
    }

    private fun logout(req: Request): Reply {
        val bearer = req.header("Authorization")?.removePrefix("Bearer ")
        grants.remove(bearer)?.let { refreshTokens.remove(it.refresh) }
        return Reply(204, null)
    }

    /** Ends every session of [uid]: its tokens stop working. */
    internal fun endSessions(uid: String) {
        grants.values.removeAll { it.uid == uid }
        refreshTokens.values.removeAll { it == uid }
    }

    // --- storage -------------------------------------------------------------------------------

    private val publicBuckets = setOf("avatars", "releases")

    private fun publicFile(key: String): Reply {
        val file = files[key]?.takeIf { key.substringBefore('/') in publicBuckets }
            ?: throw Refusal(404, "Object not found")
        return Reply(200, file.second, file.first)
    }

    /** Writes and deletes: only in avatars, and only under the caller's own id. */
    private fun storage(req: Request, uid: String?, key: String): Reply {
        if (uid == null) throw Refusal(401, "Not signed in")
        val (bucket, path) = key.substringBefore('/') to key.substringAfter('/', "")
        if (bucket != "avatars" || path.substringBefore('/') != uid) {
            throw Refusal(403, "new row violates row-level security policy")
        }
        return when (req.method) {
            "POST" -> {
                if (key in files && req.header("x-upsert") != "true") throw Refusal(409, "The resource already exists")
                files[key] = (req.header("Content-Type") ?: "application/octet-stream") to req.body
                Reply(200, obj("Key" to key))
            }
            "DELETE" -> {
                files.remove(key) ?: throw Refusal(404, "Object not found")
                Reply(200, obj("message" to "Successfully deleted"))
            }
            else -> throw Refusal(405, "Method not allowed")
        }
    }

    // --- tables --------------------------------------------------------------------------------

    private val controls = setOf("select", "order", "on_conflict")

    private fun rest(req: Request, uid: String?, name: String): Reply {
        val t = tables[name]?.takeIf { it.columns.isNotEmpty() }
            ?: throw Refusal(404, "Could not find the table 'public.$name' in the schema cache")
        val filters = req.query.filter { it.first !in controls }
        val prefer = req.header("Prefer").orEmpty()
        fun answer(rows: List<Row>) =
            if ("return=representation" in prefer) Reply(if (req.method == "POST") 201 else 200, JsonArray(rows.map { JsonObject(it) }))
            else Reply(if (req.method == "POST") 201 else 204, null)
        return when (req.method) {
            "GET" -> Reply(200, JsonArray(select(t, uid, filters, req.param("order")).map { project(it, req.param("select")) }))
            "POST" -> {
                val body = req.json()
                val rows = (if (body is JsonArray) body else JsonArray(listOf(body))).map { it.jsonObject.toMutableMap() }
                val key = req.param("on_conflict")?.split(',') ?: t.key
                answer(rows.map { insert(t, uid, it, key, "resolution=merge-duplicates" in prefer) })
            }
            "PATCH" -> {
                val changes = req.json().jsonObject
                changes.keys.forEach { col ->
                    if (col !in t.columns) throw Refusal(400, "Could not find the '$col' column of '$name' in the schema cache")
                    if (col !in t.updatable) throw Refusal(403, "permission denied for table $name")
                }
                val hit = t.rows.filter { matches(it, filters) && t.canUpdate(uid, it) }
                hit.forEach { it.putAll(changes) }
                answer(hit)
            }
            "DELETE" -> {
                val hit = t.rows.filter { matches(it, filters) && t.canDelete(uid, it) }
                t.rows.removeAll(hit)
                hit.forEach { t.deleted(it) }
                answer(hit)
            }
            else -> throw Refusal(405, "Method not allowed")
        }
    }

    internal fun select(t: Table, uid: String?, filters: List<Pair<String, String>>, order: String?): List<Row> {
        var rows = t.rows.filter { matches(it, filters) && t.canRead(uid, it) }
        order?.split(',')?.reversed()?.forEach { term ->
            val col = term.substringBefore('.')
            val cmp = Comparator<Row> { a, b -> compare(a[col].text(), b[col].text()) }
            rows = rows.sortedWith(if (term.endsWith(".desc")) cmp.reversed() else cmp)
        }
        return rows
    }

    private fun insert(t: Table, uid: String?, row: Row, key: List<String>, merge: Boolean): Row {
        row.keys.forEach { if (it !in t.columns) throw Refusal(400, "Could not find the '$it' column in the schema cache") }
        val old = t.rows.find { r -> key.all { r[it].text() == row[it].text() } }
        if (old != null && !merge) throw Refusal(409, "duplicate key value violates unique constraint")
        val merged = (old ?: mutableMapOf()).toMutableMap().apply { putAll(row) }
        t.check(uid, merged, old)
        if (old != null) old.putAll(merged) else t.rows += merged
        return old ?: merged
    }

    private fun project(r: Row, select: String?): JsonObject =
        if (select == null || select == "*") JsonObject(r)
        else JsonObject(select.split(',').associateWith { r[it] ?: JsonNull })

    private fun matches(r: Row, filters: List<Pair<String, String>>) = filters.all { (col, f) ->
        val v = r[col].text()
        val op = f.substringBefore('.')
        val arg = f.substringAfter('.')
        when (op) {
            "eq" -> v == arg
            "gt" -> v != null && compare(v, arg) > 0
            "in" -> v in inList(arg)
            else -> throw Refusal(400, "Unknown operator $op")
        }
    }

    /** The items of "(a,b,\"c-2\")". */
    private fun inList(arg: String): List<String> =
        Regex("\"([^\"]*)\"|([^,()]+)").findAll(arg.trim().removePrefix("(").removeSuffix(")")).map {
            it.groupValues[1].ifEmpty { it.groupValues[2].trim() }
        }.toList()

    private fun compare(a: String?, b: String?): Int {
        if (a == null || b == null) return if (a == b) 0 else if (a == null) 1 else -1
        val x = a.toDoubleOrNull()
        val y = b.toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    // --- fixtures: what a test or a try sets up on the server side --------------------------------

    /** Finds or creates the user of [email] with that profile name; returns its id. */
    fun user(email: String, name: String): String = synchronized(lock) {
        val id = users.values.find { it.email == email }?.id ?: newUser(email, "fixture:$email")
        profile(id)!!["name"] = JsonPrimitive(name)
        id
    }

    /** Calls an RPC as [uid]; the answer as JSON text. */
    fun rpcAs(uid: String, name: String, args: String = "{}"): String = synchronized(lock) {
        callRpc(name, uid, Json.parseToJsonElement(args).jsonObject).toString()
    }

    /** Inserts rows (a JSON object or array) into [table] as [uid], under the table's rules. */
    fun insertAs(uid: String, table: String, rows: String): Unit = synchronized(lock) {
        val body = Json.parseToJsonElement(rows)
        (if (body is JsonArray) body else JsonArray(listOf(body))).forEach {
            insert(table(table), uid, it.jsonObject.toMutableMap(), table(table).key, merge = false)
        }
    }

    /** A copy of every row of [table]. */
    fun rows(table: String): List<JsonObject> = synchronized(lock) { table(table).rows.map { JsonObject(it) } }

    fun file(key: String): ByteArray? = synchronized(lock) { files[key]?.second }

    fun endSessionsOf(uid: String): Unit = synchronized(lock) { endSessions(uid) }

    /** Publishes a build: its APK goes to the releases bucket and a row to app_releases. */
    fun publishRelease(versionCode: Long, versionName: String, notes: String?, required: Boolean, apk: ByteArray?): Unit =
        synchronized(lock) {
            val key = "releases/app-$versionCode.apk"
            if (apk != null) files[key] = "application/vnd.android.package-archive" to apk
            table("app_releases").rows += row(
                "version_code" to versionCode, "version_name" to versionName, "notes" to notes,
                "required" to required, "apk_url" to "$url/storage/v1/object/public/$key",
            )
        }
}

// --- JSON helpers --------------------------------------------------------------------------------

internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    else -> error("no JSON for $v")
}

internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { (k, v) -> k to json(v) })
internal fun row(vararg pairs: Pair<String, Any?>): Row = pairs.associate { (k, v) -> k to json(v) }.toMutableMap()

/** The text of a scalar (null for JSON null), or the JSON of an object or array. */
internal fun JsonElement?.text(): String? = when (this) {
    null, JsonNull -> null
    is JsonPrimitive -> content
    else -> toString()
}

internal fun Map<String, JsonElement>.s(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
internal fun Map<String, JsonElement>.num(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
