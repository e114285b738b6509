package compat

import android.app.Notification
import android.app.Service
import android.content.pm.ServiceInfo

/** Starts a service in the foreground as a connected-device service (API 29+). */
object ForegroundCompat {
    fun startForeground(service: Service, notif: Notification) {
        // Same notification id as the pre-Q startForeground(1, …) call in BandService.
        service.startForeground(1, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
    }
}
