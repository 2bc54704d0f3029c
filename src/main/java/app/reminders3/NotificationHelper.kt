package app.reminders3

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.res.DrawableResIds
import com.selbero.azimov.Controller

/**
 * Helper for creating Android NotificationChannels and for
 * building the two PendingIntents used by the reminder flow:
 *
 * 1. **Broadcast PendingIntent** (`createPendingIntent`) — wraps an explicit
 *    receiver class and carries the title, subtitle and deeplink as extras.
 *
 * 2. **Activity PendingIntent** (`showDeepLinkNotification`) —
 *    attached to the notification. It fires `Intent.ACTION_VIEW` with the
 *    deeplink URI.
 */
object NotificationHelper {

    /**
     * Creates a new [NotificationChannel] for API 26+.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        description: String?,
        importance: Int = NotificationManager.IMPORTANCE_HIGH,
    ) {
        // If channelId already exists, the system updates only some fields, such as name and
        // description, instead of replacing the channel.
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            importance,
        )
        notificationChannel.description = description
        notificationChannel.enableLights(true)
        notificationChannel.enableVibration(true)

        val notificationManager =
            context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Builds and posts a notification whose tap action is a deeplink.
     *
     * The [deepLink] [Uri] is delivered as [Intent.ACTION_VIEW] data.
     *
     * @param context [Context] used to post the notification.
     * @param requestCode ID of the notification and request code of its PendingIntent.
     * @param title notification content title.
     * @param subtitle notification content text / body.
     * @param deepLink [Uri] passed to [Intent.ACTION_VIEW].
     */
    fun showDeepLinkNotification(
        context: Context,
        requestCode: Int,
        title: String,
        subtitle: String,
        deepLink: Uri,
    ) {
        // Opens the deep link with ACTION_VIEW when the notification is tapped.
        val notificationIntent = Intent(Intent.ACTION_VIEW, deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The deep link is the intent data, so different links give distinct PendingIntents even
        // with the same requestCode. FLAG_IMMUTABLE is required when targeting API 31 or higher.
        val pendingIntent = android.app.PendingIntent.getActivity(
            context,
            requestCode,
            notificationIntent,
            android.app.PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat
            .Builder(context, "com.pritelor.reminders")
            .setSmallIcon(DrawableResIds.notification_icon)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(subtitle),
            )
            .setContentIntent(pendingIntent)
            .setCategory("msg")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        val notificationManager = NotificationManagerCompat.from(context)
        // requestCode is the notification id, so posting again with the same value replaces the
        // earlier notification.
        notificationManager.notify(requestCode, notification)
    }

    /**
     * Builds a [android.app.PendingIntent] that targets the broadcast receiver [receiver].
     *
     * This intent is handed to [android.app.AlarmManager] for scheduled reminders.
     *
     * @param requestCode     request code; also embedded as the `requestCode` extra.
     * @param title           notification title forwarded to the receiver.
     * @param subtitle        notification text forwarded to the receiver.
     * @param deeplink        URI string forwarded to the receiver for the tap action.
     * @param receiver        the receiver class the broadcast is delivered to.
     */
    fun createPendingIntent(
        requestCode: Int,
        title: String = "",
        subtitle: String? = null,
        deeplink: String? = null,
        receiver: Class<*>,
    ): android.app.PendingIntent? {
        val notificationIntent = Intent(
            Controller.getContext(),
            receiver,
        )

        // The receiver reads these keys by name. A null subtitle or deeplink is stored as a null
        // extra.
        notificationIntent.putExtra("requestCode", requestCode)
        notificationIntent.putExtra("title", title)
        notificationIntent.putExtra("subtitle", subtitle)
        notificationIntent.putExtra("deeplink", deeplink)

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, meaning the same
        // receiver and requestCode. Rescheduling therefore refreshes the title, subtitle and
        // deeplink. Calling this with default arguments overwrites them the same way.
        return android.app.PendingIntent.getBroadcast(
            Controller.getContext(),
            requestCode,
            notificationIntent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
