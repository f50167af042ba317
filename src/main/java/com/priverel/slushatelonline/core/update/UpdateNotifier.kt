package com.priverel.slushatelonline.core.update

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.priverel.slushatelonline.protocol.SignalingMessage

/** Уведомление о новой версии: один раз на versionCode и только если она новее установленной. */
object UpdateNotifier {
    private const val PREFS = "updates"
    private const val KEY_NOTIFIED = "notified_version"
    private const val CHANNEL = "updates"
    private const val NOTIFICATION_ID = 3

    fun maybeNotify(context: Context, info: SignalingMessage.UpdateInfo) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (info.versionCode <= Updater.currentVersionCode(context)) return
        if (info.versionCode <= prefs.getInt(KEY_NOTIFIED, 0)) return
        prefs.edit().putInt(KEY_NOTIFIED, info.versionCode).apply()

        // The host app's own string and icon: this library serves more than one app.
        val title = context.getString(
            context.resources.getIdentifier("update_available", "string", context.packageName), info.versionName,
        )
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT))
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(info.notes)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }
}
