/*
 * Reads the bundled sample reminders. The asset is read whole, parsed as a JSON array, and each
 * object is turned into a Reminder, with its key desc filling the field of that name.
 */
package com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException

/**
 * The reminders that a new install starts with, read from assets/sample_reminders.json.
 */
object SampleDataHelper {

    /**
     * All or nothing: a missing asset, bad JSON, or any object that lacks one of the nine keys or
     * holds a value that cannot be read as its type gives null, never a partial list. An empty
     * array gives an empty list.
     */
    fun loadSampleData(context: Context): List<Reminder>? {
        return try {
            val json = context.assets.open("sample_reminders.json").bufferedReader().use { it.readText() }
            val array = JSONArray(json)
            (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                Reminder(
                    item.getInt("hour"),
                    item.getInt("minute"),
                    item.getString("name"),
                    item.getInt("type"),
                    item.getString("image"),
                    item.getString("desc"),
                    item.getString("note"),
                    item.getString("days"),
                    item.getBoolean("administered")
                )
            }
        } catch (e: IOException) {
            null
        } catch (e: JSONException) {
            null
        }
    }
}
