package com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data

/**
 * One reminder: the time of day it fires, what it shows, and the days it repeats on (seven
 * flags from Monday to Sunday, such as "1111100" for weekdays).
 */
data class Reminder(
    val hour: Int = 0,
    val minute: Int = 0,
    val name: String? = null,
    val type: Int = 0,
    val image: String? = null,
    val desc: String? = null,
    val note: String? = null,
    val days: String? = null,
    val administered: Boolean = false
)
