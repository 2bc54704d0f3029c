/*
 * Posts the same activity notification twice under one id through NotificationHelper. It then
 * reads the result back from Robolectric's shadow NotificationManager: title, text, flags,
 * defaults, and the activity its content intent opens.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void activityNotificationOpensTheActivityAndReplacesOneWithTheSameId() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Both calls use id 7, so the second one replaces the first and only the "Hall C" text
        // should remain.
        NotificationHelper.showActivityNotification(context, "Session moved", "Now in Hall B", Activity.class, 7);
        NotificationHelper.showActivityNotification(context, "Session moved", "Now in Hall C", Activity.class, 7);

        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Session moved", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The second argument is stored as the notification's sub text, not its content text.
        assertEquals("Now in Hall C", notification.extras.getString(NotificationCompat.EXTRA_SUB_TEXT));
        // Auto-cancel means that tapping the notification dismisses it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Only the sound and vibrate bits are masked out, so other default bits don't affect the
        // check.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
                notification.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        // The content PendingIntent's saved intent targets the activity class that was passed in.
        assertEquals(Activity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
