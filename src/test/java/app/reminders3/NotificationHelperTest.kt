/*
 * Checks NotificationHelper through Robolectric's shadow NotificationManager and PendingIntents. A
 * deep link notification is posted under its request code and opens its link, and
 * createPendingIntent packs a reminder's code, texts and link into extras of the intent it wraps.
 */
package app.reminders3

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aDeepLinkNotificationOpensItsLinkAndReplacesOneWithTheSameCode() {
        // The channel is created before anything is posted, so the notifications have a channel to
        // go to.
        NotificationHelper.createChannel(context, "com.pritelor.reminders", "Reminders", null)
        val link = Uri.parse("app://session/12")

        NotificationHelper.showDeepLinkNotification(context, 7, "First", "old", link)
        // The second call reuses code 7, so it replaces the first: only one notification remains,
        // with the second title and text.
        NotificationHelper.showDeepLinkNotification(context, 7, "Session starts", "In 10 minutes", link)

        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = manager.getNotification(7)
        assertEquals(1, manager.allNotifications.size)
        assertEquals("Session starts", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        // The body is read from EXTRA_BIG_TEXT, which the big text style sets.
        assertEquals("In 10 minutes", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        // Tapping the notification fires an ACTION_VIEW intent for the link itself.
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.data)
    }

    @Test
    fun theReminderBroadcastCarriesItsTexts() {
        // Any class does as the last argument here, since only the extras are read back.
        val pending = NotificationHelper.createPendingIntent(3, "Title", "Text", "app://x", NotificationHelperTest::class.java)

        val intent = shadowOf(pending).savedIntent
        // The request code is copied into the requestCode extra too; -1 would show only if that
        // extra were missing.
        assertEquals(3, intent.getIntExtra("requestCode", -1))
        assertEquals("Title", intent.getStringExtra("title"))
        assertEquals("Text", intent.getStringExtra("subtitle"))
        assertEquals("app://x", intent.getStringExtra("deeplink"))
    }
}
