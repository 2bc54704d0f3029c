/*
 * Builds and posts notifications through the system notification manager. createChannel registers
 * a channel and showNotification posts a notification on defaultChannelId with sound and vibration
 * added, under the caller's id. showActivityNotification wraps an activity launch in a pending
 * intent and hands it to showNotification, reusing the notification id as the request code.
 * buildBroadcastIntent separately makes a broadcast pending intent carrying the request code,
 * title and subtitle as extras. On Android O and later the platform does not show a notification
 * whose channel does not exist, so a channel with defaultChannelId must be created before
 * showNotification is called.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;

import app.res.DrawableResIds;

/**
 * Build notifications.
 */
public class NotificationHelper {

    /**
     * Public and not final, and showNotification reads it on every call, so reassigning it sends
     * later notifications to another channel, which must also be created first.
     */
    public static String defaultChannelId = "com.pritelor.notifications.default";

    /**
     * Create a notification channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(final Context context, final String channelId, final String channelName,
                                     final String channelDescription,
                                     final int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // NotificationChannel exists only from API 26; @TargetApi does not guard at run time,
            // so callers must check the SDK version before calling this method.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                    importance);

            notificationChannel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Create and show a notification for the given context.
     */
    public static void showNotification(final Context context, final String title, final String message, final PendingIntent intent,
                                        final int notificationId) {

        // The message is passed as sub text and no content text is set; auto-cancel removes the
        // notification when the user taps it.
        Notification notification = new NotificationCompat.Builder(context, defaultChannelId)
                .setSmallIcon(DrawableResIds.notificationIcon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSubText(message)
                .setContentIntent(intent)
                .build();

        // play the default sound
        notification.defaults |= Notification.DEFAULT_SOUND;

        // and vibrate
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Dismiss and show a new one
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A null manager means nothing is posted and no error is raised.
        if (null != notificationManager) {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Create a notification to start an activity.
     *
     * @param context        - the context.
     * @param title          - The title.
     * @param message        - The message.
     * @param activityToStart - The activity to start on click.
     */
    public static void showActivityNotification(final Context context, final String title, final String message,
                                                final Class activityToStart, final int notificationId) {

        Intent intent = new Intent(context, activityToStart);
        // Needed because the pending intent starts the activity from outside any existing activity
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Using notificationId as the request code keeps pending intents for different
        // notifications distinct; with the same id and intent the existing pending intent is
        // returned, since no update flag is given.
        PendingIntent displayIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE);

        showNotification(context, title, message, displayIntent, notificationId);
    }

    /**
     * Build a pending intent for a broadcast.
     */
    public static PendingIntent buildBroadcastIntent(final int requestCode, final String title, final String subtitle, final Class intentType) {
        Intent intent = new Intent(Controller.getContext(), intentType);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent with the
        // same requestCode, so title and subtitle reflect the latest call.
        return PendingIntent.getBroadcast(Controller.getContext(),
                requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
