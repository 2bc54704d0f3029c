/*
 * On the boot-completed broadcast, enqueues a one-time RemindersRescheduleWorker to schedule
 * reminders again; any other action is ignored.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker

class RemindersAlarmSetter : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                // No constraints are set, so WorkManager may run the work as soon as it can.
                val workRequest = OneTimeWorkRequestBuilder<RemindersRescheduleWorker>().build()

                WorkManager.getInstance(context).enqueue(workRequest)
            }
        }
    }
}
