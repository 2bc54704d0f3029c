/*
 * Reacts to notification events from the Urban Airship SDK. Posted and dismissed notifications are
 * only logged, while an opened notification goes to handleDeepLink. That method reads a "deeplink"
 * string from the push bundle and passes it through Nav. If that gives a URI, it launches the
 * app's launch activity as a VIEW intent carrying it. Its Boolean result is returned to the SDK as
 * whether the open was handled. Action button callbacks do nothing, and foreground actions always
 * return false.
 */
package app.push

import com.urbanairship.push.NotificationListener
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.events2.Nav
import app.util.AndroidUtils
import app.util.LogUtil
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.selbero.azimov.Loader

class PushNotificationListener(private val context: Context) : NotificationListener {

    /**
     * Handles deep link actions
     */
    private fun handleDeepLink(context: Context, notificationInfo: NotificationInfo) : Boolean {
        val deepLink = notificationInfo.message.pushBundle.getString("deeplink")
        if (AndroidUtils.hasText(deepLink)) {
            val uri = Nav(Uri.parse(deepLink)).toUri()
            // When Nav gives no URI, the code falls through to the action-name check and launches
            // nothing.
            if (uri != null) {
                val intent = Intent(context, Loader.getLaunchActivityClass())
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                // This flag is required when startActivity is called from a context that is not an
                // Activity, and the constructor's context may be one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            }
        }
        // the notification counts as handled when it carries one of these actions
        val actionNames = notificationInfo.message.actions.keys
        return actionNames.contains("open_mc_action")
            || actionNames.contains("^mc")
            || actionNames.contains("deep_link_action")
            || actionNames.contains("^d")
            || actionNames.contains("open_external_url_action")
            || actionNames.contains("^u")
    }

    companion object

    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
        LogUtil.logInfo("UANotificationListener", "onNotificationPosted: " + notificationInfo.message.alert)
    }

    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        LogUtil.logInfo("UANotificationListener", "onNotificationOpened: " + notificationInfo.message.alert)
        return handleDeepLink(context, notificationInfo)
    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
        LogUtil.logInfo("UANotificationListener", "onNotificationDismissed: " + notificationInfo.message.alert)
    }

    override fun onNotificationBackgroundAction(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo) {
    }

    override fun onNotificationForegroundAction(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo): Boolean {
        return false
    }
}
