/*
 * Checks the intro's data setup end to end under Robolectric. A normal start must create the
 * folder tree, fetch the translation and credential files, unpack the data archive and report
 * progress up to 100. A bucket holding a crafted archive, or nothing at all, tests unpacking and
 * failure.
 */
package com.garmedor.dutch5000wordswithpictures

import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class DataSetupTest {

    /**
     * The last two tests set the firebase.storage.bucket property to this temporary folder, so the
     * setup reads from it.
     */
    @get:Rule
    val bucket = TemporaryFolder()

    @Before
    fun setUp() = freshAppFolder()

    @After
    fun tearDown() {
        // Cleared after each test so that a bucket set in one test does not carry over into the
        // next.
        System.clearProperty("firebase.storage.bucket")
    }

    @Test
    fun setupMakesTheFoldersAndFetchesAndUnpacksTheData() {
        val activity = startIntro()
        val setupData = activity.setupData()
        val progress = ArrayList<Int>()
        // observeForever records the current progress and every later value without needing a
        // lifecycle owner.
        setupData.dataViewModel.observeForever { progress.add(it) }
        // Requires both success and the last wallpaper file, so the checks below run only once
        // wallpaper_3.png exists as well.
        waitFor("the setup") {
            setupData.isDownloadFinished.value == true && File(appFolder, "data_wallpaper/image/wallpaper_3.png").exists()
        }

        val folders = "data data/audio data/image data/json data_languages data_languages/audio data_languages/json " +
                "data_conversation data_conversation/audio data_conversation/json data_conversation/image " +
                "data_sentences_examples data_sentences_examples/audio data_sentences_examples/json grammar " +
                "grammar/pdf data_saved topic_images app_translator_support words_dictionary dictionary_search " +
                "game_data game_data/data game_data/audio game_data/icon game_data/background data_wallpaper " +
                "data_wallpaper/image support_files book_data book_data/image book_data/json book_data/audio " +
                "progress_datetime progress_datetime_purchase vocabulary_review screenshot_lets_me_speak google_credentials"
        for (folder in folders.split(" ")) assertTrue(folder, File(appFolder, folder).isDirectory)
        for (translator in FileNameTranslator.values()) {
            assertTrue(File(appFolder, "app_translator_support/${translator.fileName}").isFile)
        }
        assertTrue(File(appFolder, "google_credentials/credential.json").isFile)
        assertTrue(File(appFolder, "data_root/words.json").isFile)
        // The last value must be 100, and no value may fall outside 0 to 100.
        assertEquals(100, progress.last())
        assertTrue(progress.all { it in 0..100 })

        // Page 7 is the language page, whose status line must show the success text.
        activity.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 7
        idleMainLooper()
        assertEquals("Your data is ready", activity.findViewById<TextView>(R.id.tvDataStatus).text.toString())
    }

    @Test
    fun unpackingKeepsEntriesThatLeaveTheAppFolderOut() {
        // An entry named ../x would land here, beside the app folder rather than inside it;
        // deleting the file first keeps a leftover from an earlier run from failing the check.
        val outside = File(appFolder.parentFile, "x")
        outside.delete()
        File(bucket.root, "data").mkdirs()
        ZipOutputStream(File(bucket.root, "data/data_root.zip").outputStream()).use { zip ->
            for (name in listOf("../x", "a/../b", "nested/c")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(name.toByteArray())
                zip.closeEntry()
            }
        }
        System.setProperty("firebase.storage.bucket", bucket.root.path)

        val setupData = startIntro().setupData()
        waitFor("the data archive") { setupData.isDownloadFinished.value == true }

        assertFalse(outside.exists())
        // a/../b resolves to b inside the app folder and is kept, with its own name as content.
        assertEquals("a/../b", File(appFolder, "b").readText())
        assertEquals("nested/c", File(appFolder, "nested/c").readText())
    }

    @Test
    fun aFailedDataDownloadIsShownOnTheLanguagePage() {
        // The temporary bucket is empty here, so the download fails and the setup must report
        // false.
        System.setProperty("firebase.storage.bucket", bucket.root.path)

        val activity = startIntro()
        val setupData = activity.setupData()
        waitFor("the failure") { setupData.isDownloadFinished.value == false }

        activity.findViewById<ViewPager2>(R.id.viewPager2).currentItem = 7
        idleMainLooper()
        assertEquals("Your data could not be downloaded", activity.findViewById<TextView>(R.id.tvDataStatus).text.toString())
    }
}
