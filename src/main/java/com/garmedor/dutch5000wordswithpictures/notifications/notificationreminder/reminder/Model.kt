/*
 * Builds one reminder in steps and stores it. The reminder is replaced by a copy at each step, so
 * each step keeps what the earlier steps set.
 */
package com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.reminder

import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.Reminder
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper

/**
 * Holds the reminder being edited: its data, then its time, then createReminder stores it with
 * the given fields.
 */
class Model(private val dataHelper: ReminderDbHelper) {

    private var reminder = Reminder()

    fun setReminderData(reminder: Reminder) {
        this.reminder = reminder
    }

    fun setHourAndMinute(hour: Int, minute: Int) {
        // Only the time changes here. This call must come after setReminderData, because that call
        // replaces the whole reminder, time included.
        reminder = reminder.copy(hour = hour, minute = minute)
    }

    fun createReminder(
        name: String,
        type: Int,
        image: String,
        desc: String,
        note: String,
        days: String,
        administered: Boolean
    ) {
        // Every field except hour and minute is overwritten here, so those two are all that
        // survive from the earlier steps.
        reminder = reminder.copy(
            name = name,
            type = type,
            image = image,
            desc = desc,
            note = note,
            days = days,
            administered = administered
        )
        // Each call inserts a new row, so calling it twice stores the reminder twice.
        dataHelper.insertReminder(reminder)
    }
}
