/*
 * Checks the two download paths against the stub bucket: the shared DownloadManagerFirebase, and a
 * MyDownloadManager with its own listener. Both must copy the stub file to its folder under the
 * app folder, report a second request for a file that already exists as start and finish only, and
 * pass on a missing file's error.
 */
package com.garmedor.dutch5000wordswithpictures

import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.DataDownloadType
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.DownloadManagerFirebase
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.MyDownloadListener
import com.garmedor.dutch5000wordswithpictures.settings.helpers.download.MyDownloadManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /** What a download reported, in order: start, each progress, then finish or the failure. */
    private class Events : DownloadManagerFirebase.DownloadListener, MyDownloadListener {
        /**
         * Each callback appends one entry: start, finish, a percentage such as 100%, or fail
         * followed by the error.
         */
        val seen = ArrayList<String>()
        /**
         * True once a finish or failure entry has arrived, which is the condition the waits below
         * use.
         */
        val ended get() = seen.any { it == "finish" || it.startsWith("fail") }
        override fun onStartDownload() { seen.add("start") }
        override fun onFinishDownload() { seen.add("finish") }
        override fun onProgress(progress: Int) { seen.add("$progress%") }
        override fun onFail(errorInfo: String) { seen.add("fail $errorInfo") }
    }

    @Before
    fun setUp() = freshAppFolder()

    @Test
    fun sharedManagerFetchesAFileToItsPathOnce() {
        val events = Events()
        DownloadManagerFirebase.sharedInstance.download(DataDownloadType.GoogleCredentials, "credential.json", events)
        waitFor("the download") { events.ended }

        assertEquals("start", events.seen.first())
        // The last two entries are sorted before comparing, since 100% and finish may arrive in
        // either order.
        assertEquals(listOf("100%", "finish"), events.seen.takeLast(2).sorted())
        assertArrayEquals(
            File("stubs/bucket/google_credentials/credential.json").readBytes(),
            File(appFolder, "google_credentials/credential.json").readBytes()
        )

        val again = Events()
        // The file now exists, and this call must report only start and finish, with no progress
        // between them.
        DownloadManagerFirebase.sharedInstance.download(DataDownloadType.GoogleCredentials, "credential.json", again)
        idleMainLooper()
        assertEquals(listOf("start", "finish"), again.seen)
    }

    @Test
    fun managerReportsEveryDownloadToItsListenerAndPassesFailuresOn() {
        val events = Events()
        val manager = MyDownloadManager(events)
        manager.download(DataDownloadType.AppTranslatorSupport, "confirm.json")
        waitFor("the download") { events.ended }
        assertTrue(events.seen.contains("finish"))
        // Only the text up to the first comma is compared: the file's first entry must be the
        // English one.
        assertEquals("{\"en\": \"Confirm\"", File(appFolder, "app_translator_support/confirm.json").readText().substringBefore(','))

        events.seen.clear()
        manager.download(DataDownloadType.AppTranslatorSupport, "confirm.json")
        idleMainLooper()
        assertEquals(listOf("start", "finish"), events.seen)

        events.seen.clear()
        manager.download(DataDownloadType.AppTranslatorSupport, "missing.json")
        waitFor("the failure") { events.ended }
        // The failure text must come through unchanged, and no file may be left behind for the
        // missing name.
        assertEquals(
            "fail java.io.FileNotFoundException: Object does not exist at location: app_translator_support/missing.json",
            events.seen.last()
        )
        assertFalse(File(appFolder, "app_translator_support/missing.json").exists())
    }
}
