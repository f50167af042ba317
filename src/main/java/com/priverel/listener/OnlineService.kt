package com.priverel.listener

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Держит слушателя на линии: foreground-сервис с постоянным уведомлением, пока слушатель
 * онлайн. Входящий звонок показывается отдельным уведомлением с полноэкранным интентом.
 */
class OnlineService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ONLINE, getString(R.string.status_online), NotificationManager.IMPORTANCE_LOW)
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, HomeActivity::class.java), PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ONLINE)
            .setSmallIcon(R.drawable.ic_status_call)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.status_online))
            .setContentIntent(open)
            .setOngoing(true)
            .build()
        startForeground(ID_ONLINE, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        return START_STICKY
    }

    companion object {
        private const val CHANNEL_ONLINE = "online"
        private const val CHANNEL_CALLS = "incoming_calls"
        private const val ID_ONLINE = 1
        private const val ID_CALL = 2

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, OnlineService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, OnlineService::class.java))
        }

        fun showIncomingCall(context: Context, callerName: String) {
            val manager = context.getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_CALLS, context.getString(R.string.incoming_calls_channel), NotificationManager.IMPORTANCE_HIGH,
                )
            )
            val screen = PendingIntent.getActivity(
                context, 1,
                Intent(context, IncomingCallActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE,
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_CALLS)
                .setSmallIcon(R.drawable.ic_status_call)
                .setContentTitle(context.getString(R.string.incoming_title))
                .setContentText(context.getString(R.string.incoming_from, callerName))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(screen)
                .setFullScreenIntent(screen, true)
                .setOngoing(true)
                .build()
            manager.notify(ID_CALL, notification)
        }

        fun cancelIncomingCall(context: Context) {
            context.getSystemService(NotificationManager::class.java).cancel(ID_CALL)
        }
    }
}
