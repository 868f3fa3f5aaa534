/*
 * Asserts nothing: the run fails only when a step throws. Its result is the printed listing and
 * the PNG, which show the page, every visible text, any open dialog and the app folder tree.
 */
package com.garmedor.dutch5000wordswithpictures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app: AppIntroActivity launched in Robolectric, as its host. It does the system's
 * part (the app folder made at install), lets the data setup run, presses Next as often as the
 * property start.next says (0 by default), then prints what the screen shows and writes
 * target/intro.png. Run with: mvn -B test -Dtest=AppStart [-Dstart.next=7]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        appFolder.mkdirs()
        val activity = startIntro()
        // Done when the setup reports failure, or when it reports success and at least one
        // wallpaper image has been unpacked, so a success is not read before those files exist.
        waitFor("the data setup") {
            val finished = activity.setupData().isDownloadFinished.value
            finished == false || finished == true && File(appFolder, "data_wallpaper/image").list()?.isNotEmpty() == true
        }
        val nextPresses = System.getProperty("start.next", "0").toInt()
        // idleMainLooper runs after each click so that the page change settles before the next
        // click.
        repeat(nextPresses) {
            activity.findViewById<View>(R.id.btnNext).performClick()
            idleMainLooper()
        }

        val decorView = activity.window.decorView
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager2)
        // currentItem counts from 0, so the first page prints as Page 1.
        println("Page ${pager.currentItem + 1} of ${pager.adapter!!.itemCount}")
        printTexts(decorView)
        // Only the newest dialog is reported, and only while it is still showing.
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("Dialog:")
            printTexts(dialog.window!!.decorView)
        }
        println("App folder ${appFolder}:")
        // drop(1) leaves out the folder itself; the entries are sorted by path and printed
        // relative to it, folders with a slash and files with their size.
        appFolder.walkTopDown().drop(1).sorted().forEach {
            println("  " + it.relativeTo(appFolder) + if (it.isDirectory) "/" else " (${it.length()} bytes)")
        }

        val screen = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        decorView.draw(canvas)
        if (dialog != null && dialog.isShowing) {
            val dialogView = dialog.window!!.decorView
            // The dialog's decor view is drawn separately, so the canvas is shifted to center it:
            // a 1080 by 1920 screen with a 900 by 600 dialog draws the dialog at 90, 660.
            canvas.translate(
                (decorView.width - dialogView.width) / 2f,
                (decorView.height - dialogView.height) / 2f
            )
            dialogView.draw(canvas)
        }
        File("target/intro.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/intro.png")
    }

    private fun printTexts(view: View) {
        // Views that are hidden or entirely off screen are skipped, along with all their children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) {
            println("  ${view.javaClass.simpleName}: ${view.text}")
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}
