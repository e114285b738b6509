/*
 * Keeps one account's health, workout, cardio and settings data in sync with a remote backup
 * table. start() launches two collectors on a shared IO scope: one restores when a new signed-in
 * user appears, the other uploads once that user's restore is marked done. restore and upload
 * share one mutex, so they never run at the same time. SharedPreferences holds the device id, the
 * per-user restore flags, the per-kind content hashes and the last upload time.
 */
package com.vallezo.app.data.account

import android.content.Context
import android.util.Log
import com.vallezo.app.data.CardioWorkoutManager
import com.vallezo.app.data.HealthStore
import com.vallezo.app.data.workout.WorkoutStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.time.Instant
import java.util.UUID

/**
 * Cloud backup for signed-in accounts.
 *  • At sign-in it pulls this account's backups and restores health, workouts, cardio
 *    and settings. Done once per (user, installation).
 *  • While signed in it uploads the health, workouts, cardio and settings backups
 *    whose content changed since the last upload.
 */
class BackupSync(
    context: Context,
    private val supabase: Supabase,
    private val account: AccountStore,
    private val health: HealthStore,
    private val workouts: WorkoutStore,
    private val cardio: CardioWorkoutManager,
) {
    private val prefs = context.getSharedPreferences("account-backup", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Mutex()
    /**
     * Generated once and saved, so it is stable for this installation. It is part of the upsert
     * conflict key, so each installation keeps its own row per kind.
     */
    private val deviceId: String = prefs.getString("device", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device", it).apply() }

    /**
     * Starts at the saved upload time, or 0 if nothing has ever been uploaded.
     */
    private val _lastBackupMs = MutableStateFlow(prefs.getLong("last", 0L))
    val lastBackupMs: StateFlow<Long> = _lastBackupMs

    fun start() {
        // Restore on sign-in (only when the signed-in user changes).
        scope.launch {
            // Signing out emits null. Signing back in as the same user emits that id again, but
            // the restored flag then skips the restore.
            account.state.map { if (it.signedIn) supabase.session?.userId else null }
                .distinctUntilChanged()
                .collect { uid ->
                    if (uid == null) return@collect
                    if (prefs.getBoolean("restored-$uid", false)) return@collect
                    runCatching { restore(uid) }.onFailure { Log.w(TAG, "restore failed", it) }
                }
        }
        // Upload while signed in, once this user's backups have been restored.
        scope.launch {
            // combine emits nothing until all five flows have emitted once. After that it pairs
            // the signed-in flag with the four data values, so distinctUntilChanged lets the
            // collector run when that flag or any of the data changes.
            combine(health.data, health.settings, workouts.db, cardio.history, account.state) { h, s, w, c, n -> n.signedIn to listOf(h, s, w, c) }
                .distinctUntilChanged()
                .collectLatest {
                    if (!it.first) return@collectLatest
                    val uid = supabase.session?.userId ?: return@collectLatest
                    // Uploads wait for the restore, which ends with its own upload.
                    if (!prefs.getBoolean("restored-$uid", false)) return@collectLatest
                    runCatching { upload(uid) }.onFailure { Log.w(TAG, "upload failed", it) }
                }
        }
    }

    /** Pull this account's backups, restore them locally, mark the restore done for this
     *  user and upload the local data. */
    suspend fun restore(userId: String) = lock.withLock {
        // Fetches every device's rows for this user, oldest updated_at first, so they are applied
        // in that order.
        val arr = supabase.parse(
            supabase.select("user_backups?user_id=eq.$userId&select=device_id,kind,data&order=updated_at.asc")
        ).jsonArray
        // Each settings row overwrites this variable, so the newest one by updated_at is the one
        // kept.
        var settings: String? = null
        // Settings are only restored when the device has none of its own.
        val hasLocalSettings = health.hasLocalSettings
        for (element in arr) {
            val o = element.jsonObject
            // Rows missing kind or data are skipped, and unknown kinds fall through the when.
            val kind = o["kind"]?.jsonPrimitive?.content ?: continue
            val dataJson = o["data"]?.toString() ?: continue
            // Caught per row, so one bad backup does not stop the others.
            runCatching {
                when (kind) {
                    "health" -> health.restoreFrom(dataJson)
                    "workouts" -> workouts.restoreFrom(dataJson)
                    "cardio" -> cardio.restoreFrom(dataJson)
                    "settings" -> settings = dataJson
                }
            }.onFailure { Log.w(TAG, "couldn't restore $kind", it) }
        }
        if (settings != null && !hasLocalSettings) {
            runCatching { health.restoreSettings(settings!!) }.onFailure { Log.w(TAG, "couldn't restore settings", it) }
        }
        // Set even if some kinds failed. If the select itself throws, the flag stays unset and the
        // next sign-in retries.
        prefs.edit().putBoolean("restored-$userId", true).apply()
        Log.i(TAG, "restored ${arr.size} backups")
        // Called directly because the lock is already held, and the coroutine Mutex is not
        // reentrant.
        uploadLocked(userId)
    }

    private suspend fun upload(userId: String) = lock.withLock {
        uploadLocked(userId)
    }

    /** Upsert every backup kind that changed since the last upload (compared by content
     *  hash). Must be called while holding [lock]. */
    private suspend fun uploadLocked(userId: String) {
        // Serializes all four kinds on every call, then sends only the ones that differ.
        val all = mapOf(
            "health" to health.backupJson(),
            "workouts" to workouts.backupJson(),
            "cardio" to cardio.backupJson(),
            "settings" to health.settingsBackupJson(),
        )
        // Compare against the hashes stored at the last upload.
        val changed = all.filter { (kind, json) ->
            prefs.getInt("hash-$userId-$kind", 0) != json.hashCode()
        }
        // When nothing changed, no request is sent and lastBackupMs stays the same.
        if (changed.isEmpty()) return
        // The data JSON is embedded raw, not as a string. For example, if only health and settings
        // changed, the array holds two row objects.
        val body = changed.entries.joinToString(",", "[", "]") { (kind, json) ->
            """{"user_id":"$userId","device_id":"$deviceId","kind":"$kind","app":"looplife","data":$json,"updated_at":"${Instant.now()}"}"""
        }
        supabase.upsert("user_backups", body, onConflict = "user_id,device_id,kind")
        val now = System.currentTimeMillis()
        val ed = prefs.edit()
        // Hashes are saved only after the upsert returns. If it throws, they stay old and the next
        // upload resends the same kinds.
        changed.forEach { (k, json) -> ed.putInt("hash-$userId-$k", json.hashCode()) }
        ed.putLong("last", now).apply()
        _lastBackupMs.value = now
        Log.i(TAG, "uploaded ${changed.keys.joinToString()}")
    }

    companion object {
        private const val TAG = "Backup"
    }
}
