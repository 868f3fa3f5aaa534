/*
 * Checks the intro activity: paging with Next and Back across its eight pages, which folders a
 * start deletes, and that a language picked on the last page drives Translator.
 */
package com.garmedor.dutch5000wordswithpictures

import android.view.View
import android.widget.ListView
import androidx.viewpager2.widget.ViewPager2
import com.garmedor.dutch5000wordswithpictures.app_introductions.AppIntroActivity
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.Translator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IntroTest {

    @Before
    fun setUp() = freshAppFolder()

    @Test
    fun nextAndBackMoveOnePageAndTheRowsFollow() {
        val activity = startIntro()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager2)
        val btnNext = activity.findViewById<View>(R.id.btnNext)
        // The indicator row must be hidden only on page 7, the last, and the back button must be
        // visible only on page 0.
        fun assertPage(page: Int) {
            assertEquals(page, pager.currentItem)
            assertEquals(if (page == 7) View.GONE else View.VISIBLE, activity.findViewById<View>(R.id.lvIndicator).visibility)
            assertEquals(if (page == 0) View.VISIBLE else View.GONE, activity.findViewById<View>(R.id.btnBack).visibility)
        }
        assertEquals(8, pager.adapter!!.itemCount)
        assertPage(0)
        // Eight clicks from page 0: the seventh reaches page 7, and the eighth must leave it
        // there.
        for (page in 1..8) {
            btnNext.performClick()
            idleMainLooper()
            assertPage(minOf(page, 7))
        }
        // Eight back presses from page 7: seven reach page 0, and the last must neither move the
        // pager nor finish the activity.
        for (page in 6 downTo -1) {
            activity.onBackPressed()
            idleMainLooper()
            assertPage(maxOf(page, 0))
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun eachStartDeletesTheListedFoldersOnly() {
        File(appFolder, "data_root").mkdirs()
        File(appFolder, "data_root/old.json").writeText("{}")
        File(appFolder, "data_languages").mkdirs()
        File(appFolder, "data_languages/kept.json").writeText("{}")

        // Built and set up directly, so the files above exist before onCreate runs.
        val intro = Robolectric.buildActivity(AppIntroActivity::class.java).setup()

        assertFalse(File(appFolder, "data_root/old.json").exists())
        assertTrue(File(appFolder, "data_languages/kept.json").exists())

        File(appFolder, "data_root").mkdirs()
        File(appFolder, "data_root/new.json").writeText("{}")
        // A recreated activity must leave the new file in place, so the deletion does not run
        // again on recreation.
        intro.recreate()
        assertTrue(File(appFolder, "data_root/new.json").exists())
    }

    @Test
    fun pickingALanguageGivesItsTranslations() {
        val activity = startIntro()
        File("stubs/bucket/app_translator_support").copyRecursively(File(appFolder, "app_translator_support"))
        // No language has been picked yet, so the lookup gives null even though the file exists.
        assertNull(Translator.getTranslator(FileNameTranslator.Confirm.fileName))

        activity.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 7
        idleMainLooper()
        val languages = activity.findViewById<ListView>(R.id.lvLanguages)
        // Position 1 picks the second language, whose code confirm.json maps to Bestätigen.
        languages.performItemClick(null, 1, 1)

        assertEquals("Bestätigen", Translator.getTranslator(FileNameTranslator.Confirm.fileName))
    }
}
