/*
 * Keeps reminders in an SQLite file. Each call opens the database, makes sure the folder and the
 * reminder table exist, does its one insert or query and then closes the database. Reminder fields
 * map to columns of the same name, except desc, which is stored as description, and administered,
 * which is stored as 1 or 0.
 */
package com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import java.io.File

/**
 * Stores reminders in the app's databases folder. The intro deletes that folder at each start,
 * so it is made again here when it is missing.
 */
class ReminderDbHelper {

    /**
     * A fixed path under the system data directory, built from the package name written out in
     * full rather than taken from a context.
     */
    private val databaseFile = File(
        "${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures/databases",
        "reminders.db"
    )

    private fun openDatabase(): SQLiteDatabase {
        // The folder may have been deleted since the last call, and the database file cannot be
        // created while its parent folder is missing.
        databaseFile.parentFile?.mkdirs()
        val database = SQLiteDatabase.openOrCreateDatabase(databaseFile, null)
        // Runs on every open, so a database file made afresh gets its table before the first
        // insert or query.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS reminder (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "hour INTEGER, minute INTEGER, name TEXT, type INTEGER, image TEXT, " +
                    "description TEXT, note TEXT, days TEXT, administered INTEGER)"
        )
        return database
    }

    fun insertReminder(reminder: Reminder) {
        val values = ContentValues().apply {
            put("hour", reminder.hour)
            put("minute", reminder.minute)
            put("name", reminder.name)
            put("type", reminder.type)
            put("image", reminder.image)
            put("description", reminder.desc)
            put("note", reminder.note)
            put("days", reminder.days)
            put("administered", if (reminder.administered) 1 else 0)
        }
        // use closes the database after the single insert, so every call opens its own connection.
        openDatabase().use { it.insert("reminder", null, values) }
    }

    fun getAllReminders(): List<Reminder> {
        // Rows are sorted by the autoincrement id, so reminders come back in insert order; an
        // empty table gives an empty list.
        openDatabase().use { database ->
            database.query("reminder", null, null, null, null, null, "id").use { cursor ->
                val reminders = ArrayList<Reminder>()
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws when a column is missing; administered reads
                    // back as true for any nonzero value.
                    reminders.add(
                        Reminder(
                            cursor.getInt(cursor.getColumnIndexOrThrow("hour")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("minute")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                            cursor.getString(cursor.getColumnIndexOrThrow("image")),
                            cursor.getString(cursor.getColumnIndexOrThrow("description")),
                            cursor.getString(cursor.getColumnIndexOrThrow("note")),
                            cursor.getString(cursor.getColumnIndexOrThrow("days")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("administered")) != 0
                        )
                    )
                }
                return reminders
            }
        }
    }
}
