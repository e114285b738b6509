/*
 * Runs as a foreground service that keeps the band connection up and syncs every fifteen minutes.
 * Each start command shows the ongoing notification, asks the band to reconnect to the saved
 * device, and launches the sync loop if none is running yet. The loop runs in a service-owned
 * scope, which onDestroy cancels.
 */
package com.vallezo.app.ble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.vallezo.app.MainActivity
import com.vallezo.app.OnyxApp
import compat.ForegroundCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Keeps the strap link alive in the background + drives a periodic sync. */
class BandService : Service() {
    /**
     * With SupervisorJob, a failing child does not cancel the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForegroundCompat()
        // The application must be an OnyxApp, or this cast throws.
        val band = (application as OnyxApp).band
        band.reconnectSaved()
        // Later start commands reuse the existing loop, so repeated starts never stack sync
        // timers.
        if (loop == null) {
            loop = scope.launch {
                while (isActive) {
                    // The wait comes before the sync, so the first sync runs fifteen minutes after
                    // start and not immediately.
                    delay(15 * 60_000L)
                    band.sync()
                }
            }
        }
        // The system may recreate the service after killing it, which runs this method again and
        // restores the loop.
        return START_STICKY
    }

    private fun startForegroundCompat() {
        val nm = getSystemService(NotificationManager::class.java)
        // Recreating the channel with the same id on each start does not make a duplicate.
        nm.createNotificationChannel(NotificationChannel(CHANNEL, "Band connection", NotificationManager.IMPORTANCE_MIN))
        val intent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        val notif = Notification.Builder(this, CHANNEL)
            .setContentTitle("LoopLife")
            .setContentText("Tracking with your band")
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentIntent(intent)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ForegroundCompat.startForeground(this, notif) else startForeground(1, notif)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "band"
        fun start(ctx: Context) {
            // The service must call startForeground soon after this, which is why onStartCommand
            // does that first.
            ctx.startForegroundService(Intent(ctx, BandService::class.java))
        }
    }
}
