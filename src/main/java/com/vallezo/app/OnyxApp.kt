/*
 * Builds the app's shared stores, band connection and sync services once per process in onCreate,
 * in dependency order, and exposes them as properties for the rest of the app. Each object is
 * constructed only after the objects it takes. Two closures break the cycle between the workout
 * heart-rate and cardio managers.
 */
package com.vallezo.app

import android.app.Application

import com.vallezo.app.ble.BandManager
import com.vallezo.app.data.AppUpdater
import com.vallezo.app.data.CardioWorkoutManager
import com.vallezo.app.data.DemoData
import com.vallezo.app.data.HealthStore
import com.vallezo.app.data.account.AccountStore
import com.vallezo.app.data.account.ActiveSync
import com.vallezo.app.data.account.ActivitySync
import com.vallezo.app.data.account.BackupSync
import com.vallezo.app.data.account.Community
import com.vallezo.app.data.workout.WorkoutHeartRate
import com.vallezo.app.data.workout.WorkoutStore

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** App-wide singletons. */
class OnyxApp : Application() {
    lateinit var band: BandManager
        private set
    lateinit var store: HealthStore
        private set
    lateinit var workouts: WorkoutStore
        private set
    lateinit var workoutHr: WorkoutHeartRate
        private set
    lateinit var cardio: CardioWorkoutManager
        private set
    lateinit var account: AccountStore
    lateinit var backup: BackupSync
        private set
    lateinit var updater: AppUpdater
        private set
    lateinit var community: Community
        private set

    val replayOnboarding = MutableStateFlow(0)

    /**
     * Starts null until a code is assigned.
     */
    val pendingTeamCode = MutableStateFlow<String?>(null)

    override fun onCreate() {
        super.onCreate()
        DemoData.init(this)
        store = HealthStore(this)
        band = BandManager(this, store)
        workouts = WorkoutStore(this)
        workoutHr = WorkoutHeartRate(band, store, workouts)
        // The lambda calls workoutHr, so workoutHr must already exist when this line runs.
        cardio = CardioWorkoutManager(this, band, store) { workoutHr.intensity(it) }
        // Closes the loop: workoutHr reads cardio's current history on each call, so this must
        // wait until cardio is built.
        workoutHr.cardioLogs = { cardio.history.value }
        // The band address is read from the latest settings on each call rather than captured
        // once.
        account = AccountStore(this) { store.settings.value.address }
        updater = AppUpdater(this, account.supabase)
        community = Community(account.supabase)
        // The activity and active syncs are started but not kept; only the backup sync is stored.
        ActivitySync(this, account.supabase, account, workouts, workoutHr, cardio).start()
        ActiveSync(this, account.supabase, account, store, workouts, workoutHr, cardio).start()
        backup = BackupSync(this, account.supabase, account, store, workouts, cardio)
        backup.start()
        // Push the paired band's address to the account whenever it changes.
        MainScope().launch {
            store.settings.map { it.address }.distinctUntilChanged().collect { account.syncBand(it) }
        }
    }
}
