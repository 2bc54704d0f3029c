/*
 * Handles a reminder alarm broadcast: reads the request code, title, subtitle and deep link from
 * the intent extras, shows a notification that opens that link, then records an event count for
 * the request code through the reminder data source.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.reminders.ReminderComponent
import app.reminders3.NotificationHelper
import app.util.LogUtil
import com.pritelor.core.model.Product
import kotlinx.coroutines.runBlocking

class RemindersAlarmReceiver : BroadcastReceiver() {

    companion object {}


    override fun onReceive(ctx: Context, intent: Intent) {

        try {
            val bundle = intent?.extras
            // Missing extras fall back to request code 0, title "Reminder" and an empty subtitle
            // and link; an empty link parses to an empty Uri.
            val requestCode = bundle?.getInt("requestCode") ?: 0
            val title = bundle?.getString("title") ?: "Reminder"
            val subtitle = bundle?.getString("subtitle") ?: ""
            val deeplink = bundle?.getString("deeplink") ?: ""
            val deepLinkUri = Uri.parse(deeplink)
            val context = ctx

            if(context != null) {
                NotificationHelper.showDeepLinkNotification(
                    context,
                    requestCode,
                    title,
                    subtitle,
                    deepLinkUri)
            }

            // runBlocking keeps onReceive from returning before countEvents completes.
            runBlocking {
                val dataSource = Product.getInstance().getComponent(ReminderComponent::class.java).createDataSource()

                dataSource.countEvents(requestCode)
            }
        } catch (e:Exception) {
            LogUtil.logWarning("RemindersAlarmReceiver", e.toString())
        }

    }
}
