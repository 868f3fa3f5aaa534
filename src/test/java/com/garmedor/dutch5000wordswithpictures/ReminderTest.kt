/*
 * Checks that starting the intro writes the bundled sample reminders to the reminder database,
 * each at its own time.
 */
package com.garmedor.dutch5000wordswithpictures

import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.SampleDataHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    @Before
    fun setUp() = freshAppFolder()

    @Test
    fun startStoresTheSampleRemindersAtTheirTimes() {
        val samples = SampleDataHelper.loadSampleData(RuntimeEnvironment.getApplication())!!
        startIntro()
        waitFor("the sample reminders") { ReminderDbHelper().getAllReminders().size >= samples.size }
        // The extra real sleep lets a late background write land, so the equality check below
        // still catches a surplus row.
        Thread.sleep(200)

        val stored = ReminderDbHelper().getAllReminders()
        assertEquals(samples, stored)
        // Distinct hour-minute pairs must number as many as the samples: two samples at 8:30 would
        // give one pair fewer.
        assertEquals(samples.size, stored.map { it.hour to it.minute }.distinct().size)
    }
}
