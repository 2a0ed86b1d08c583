/*
 * Posts an ongoing, low-importance notification with the app name as title and a string resource
 * as text, under an id that the caller picks and must reuse to cancel it.
 */
package com.m360.android.core.utils.notification

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.StringRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.m360.android.R

/**
 * Shows the app's own notifications, on one channel.
 */
class NotificationCenter(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)

    @SuppressLint("MissingPermission")
    fun notify(id: Int, @StringRes text: Int) {
        // The channel is created at every call; Android accepts an existing channel id and then
        // only updates its name.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.notification_channel_name)).build(),
        )
        // Being ongoing, the notification cannot be swiped away; notifying again with the same id
        // replaces it.
        manager.notify(
            id,
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setOngoing(true)
                .build(),
        )
    }

    fun cancel(id: Int) = manager.cancel(id)

    private companion object {
        const val CHANNEL_ID = "m360"
    }
}
