/*
 * Helpers the intro tests share: they reset the app folder, start AppIntroActivity through
 * Robolectric's full lifecycle, fetch its SetupDataViewModel, and drive the main looper and
 * Robolectric's clock until background work has landed.
 */
package com.garmedor.dutch5000wordswithpictures

import android.os.Environment
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.garmedor.dutch5000wordswithpictures.app_introductions.AppIntroActivity
import com.garmedor.dutch5000wordswithpictures.app_introductions.SetupDataViewModel
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The app folder that Android makes at install; Robolectric does not. */
val appFolder: File
    get() = File("${Environment.getDataDirectory()}/data/com.garmedor.dutch5000wordswithpictures")

/** A new install: the app folder exists and is empty. */
fun freshAppFolder() {
    // Deleting first drops whatever an earlier test left, so every test starts from the same empty
    // folder.
    appFolder.deleteRecursively()
    appFolder.mkdirs()
}

fun startIntro(): AppIntroActivity = Robolectric.buildActivity(AppIntroActivity::class.java).setup().get()

fun AppIntroActivity.setupData(): SetupDataViewModel = ViewModelProvider(this).get(SetupDataViewModel::class.java)

fun idleMainLooper() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Moves Robolectric's clock on and runs what the main looper holds until the condition holds:
 * the setup's thread waits 500 ms, and the stand-in's callbacks come on the main looper.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    // 300 rounds of 100 ms give up to 30 s of Robolectric time; the 10 ms real sleep lets the
    // setup's own thread move on between rounds.
    repeat(300) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    if (!condition()) fail("timed out waiting for $what")
}
