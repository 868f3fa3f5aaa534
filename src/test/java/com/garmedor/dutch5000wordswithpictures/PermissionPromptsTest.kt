/*
 * Checks the prompts the intro raises when permissions are missing: the overlay dialog, the
 * notification-denied dialog in a picked language, and a maker's auto-start screen. Each test sets
 * Robolectric's shadows (overlay setting, notification manager, maker, package manager) before
 * startIntro, then reads the latest dialog by view id, clicks a button and checks the intent
 * started next.
 */
package com.garmedor.dutch5000wordswithpictures

import android.Manifest
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.Translator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PermissionPromptsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshAppFolder()

    /**
     * Reads a dialog view's text by id; it throws if the id is not in the dialog's layout.
     */
    private fun android.app.Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun overlayNotAllowedAsksInEnglishAndConfirmOpensTheOverlaySetting() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = startIntro()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Reminder notifications have been turned off", dialog.text(R.id.tvDialogTitle))
        assertEquals("Please enable this function to get more vocabulary", dialog.text(R.id.tvDialogBody))
        assertEquals("Cancel", dialog.text(R.id.btnDialogNegative))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btnDialogNegative).visibility)
        dialog.findViewById<View>(R.id.btnDialogPositive).performClick()

        // nextStartedActivity removes the oldest intent not yet read, so each call moves on by
        // one.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        assertEquals(Uri.parse("package:" + context.packageName), intent.data)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deniedNotificationsAskInThePickedLanguageAndConfirmOpensAppSettings() {
        ShadowSettings.setCanDrawOverlays(false)
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val activity = startIntro()
        // The first intent is the notification permission request; reading it off here lets the
        // null check below show that the overlay's cancel started nothing.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        val overlayDialog = ShadowDialog.getLatestDialog()
        overlayDialog.findViewById<View>(R.id.btnDialogNegative).performClick()
        assertFalse(overlayDialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Copied in only after startup; the German strings asserted below rely on these files
        // together with the language switch.
        File("stubs/bucket/app_translator_support").copyRecursively(File(appFolder, "app_translator_support"))
        Translator.setLanguage("de")
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // The denial is fed back by hand with the request's own code, as Robolectric does not
        // answer permission requests itself.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling lets anything the result handler posted to the main looper run before the dialog
        // is read.
        idleMainLooper()

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Erinnerungen sind ausgeschaltet", dialog.text(R.id.tvDialogTitle))
        assertEquals("Bestätigen", dialog.text(R.id.btnDialogPositive))
        dialog.findViewById<View>(R.id.btnDialogPositive).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", context.packageName, null), intent.data)
    }

    @Test
    fun autoStartScreenOpensOnlyForAListedMakerThatHasIt() {
        ShadowSettings.setCanDrawOverlays(true)
        val screen = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // The screen must be known to the package manager, as the test expects it to open only for
        // a maker that has it.
        shadowOf(context.packageManager).addActivityIfNotPresent(screen)

        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals(screen, shadowOf(startIntro()).nextStartedActivity.component)

        ShadowBuild.setManufacturer("Google")
        // A second startIntro gives a new activity with its own started list, so null means this
        // start alone opened nothing.
        assertNull(shadowOf(startIntro()).nextStartedActivity)
    }
}
