/*
 * Background work that loads every stored reminder event by id and hands them to the repository to
 * be scheduled again.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.reminders.ReminderComponent
import com.pritelor.core.model.Product

class RemindersRescheduleWorker(context: Context, workerParameters: WorkerParameters) :
    CoroutineWorker(context, workerParameters)
{
    override suspend fun doWork(): ListenableWorker.Result {
        val reminders = Product.getInstance().getComponent(ReminderComponent::class.java)
        val dataSource = reminders.createDataSource()
        val reminderData = dataSource.getEventIds()
        val reminderEvents = dataSource.findEventsByIds(reminderData)

        val repository = reminders.createRepository()

        repository.scheduleReminders(reminderEvents)

        // Success is returned without checks; an exception from any earlier step leaves doWork
        // before this line, and WorkManager then treats the work as failed.
        return ListenableWorker.Result.success()
    }
}
