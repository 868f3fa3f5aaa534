/*
 * Passes reads of the stored reminders through to ReminderDbHelper; loadAllReminders returns them
 * in the order they were inserted, or an empty list when there are none.
 */
package com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder

import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.Reminder
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper

/**
 * Reads the stored reminders.
 */
class MainModel(private val dataHelper: ReminderDbHelper) {

    fun loadAllReminders(): List<Reminder> {
        return dataHelper.getAllReminders()
    }
}
