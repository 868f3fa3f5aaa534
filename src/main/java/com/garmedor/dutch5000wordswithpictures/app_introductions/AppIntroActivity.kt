/*
 * Runs the app's introduction screen and first-run setup. On a fresh start it deletes a fixed set
 * of folders under the app's data directory, then shows a horizontal ViewPager2 of seven welcome
 * pages followed by SetLanguageFragment, with a page indicator and back and next buttons.
 * mFragmentList is shared by the pager adapter, the page-change callback and the next button, so
 * its size sets where the last page is. After the pager is set up, default reminders are seeded on
 * a background thread if none exist. The activity then checks notification and overlay
 * permissions, posts BeautifulDialog prompts to the main looper with translated labels or English
 * fallbacks, and finally calls AutoStartHelper.
 */
package com.garmedor.dutch5000wordswithpictures.app_introductions

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.garmedor.dutch5000wordswithpictures.R
import com.garmedor.dutch5000wordswithpictures.databinding.ActivityIntroBinding
import com.garmedor.dutch5000wordswithpictures.notifications.foregroundservice.utils.AutoStartHelper
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.MainModel
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.ReminderDbHelper
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.data.SampleDataHelper
import com.garmedor.dutch5000wordswithpictures.notifications.notificationreminder.reminder.Model
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.BeautifulDialog
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.body
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.hideNegativeButton
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.onNegative
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.onPositive
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.position
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.title
import com.garmedor.dutch5000wordswithpictures.settings.helpers.dialog.type
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.FileNameTranslator
import com.garmedor.dutch5000wordswithpictures.settings.helpers.translation.Translator
import com.garmedor.dutch5000wordswithpictures.vocabularies.language.fragments.SetLanguageFragment

import java.io.File

/**
 * The lateinit fields are assigned inside onCreate, so listeners and onBackPressed can rely on
 * them only because they run after onCreate has filled them in.
 */
class AppIntroActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate just before setContentView; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ActivityIntroBinding
    /**
     * The order of the list is the page order. With eight fragments, index 7 is the last page, and
     * that index is where the callback hides the indicator.
     */
    val mFragmentList = ArrayList<Fragment>()

    /**
     * Obtained through ViewModelProvider, so the instance is scoped to this activity and survives
     * configuration changes such as rotation.
     */
    private lateinit var mSetupDataViewModel: SetupDataViewModel

    /**
     * addToList fills it with the four strings "item 1" to "item 4" on each onCreate.
     */
    private val data = mutableListOf<String>()
    /**
     * Assigned only on API 33 and above, and only when notifications are off.
     * registerForActivityResult must run before the activity reaches STARTED, which holds because
     * the assignment happens on the onCreate path.
     */
    private lateinit var mActivityResultLauncher: ActivityResultLauncher<String>

    /**
     * If no insets controller is available the method returns without changing the bars.
     * Otherwise, with the swipe behavior, an edge swipe shows the bars for a short time and they
     * hide again by themselves.
     */
    private fun hideSystemBars() {
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(window.decorView) ?: return

        // Configure the behavior of the hidden system bars
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Hide both the status bar and the navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * On the first page the press is consumed and nothing happens, because super is never called,
     * so the back key cannot close the intro. From page 3 it moves to page 2.
     */
    override fun onBackPressed() {
        // Go to the previous intro page instead of leaving the activity
        if (mBinding.viewPager2.currentItem != 0) {
            mBinding.viewPager2.currentItem -= 1
        }
    }
    /**
     * The order is: wipe folders, build the pages and the pager, wire the buttons, start reminder
     * seeding, then queue the permission prompts. The dialogs are posted to the main looper, so
     * they appear only after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        hideSystemBars()
        // Keeps the display from sleeping for as long as this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mBinding = ActivityIntroBinding.inflate(layoutInflater)
        // The binding's root becomes the visible content, and the pager, indicator and buttons
        // used below all come from this binding.
        setContentView(mBinding.root)
        // Each start of the intro, but not a recreation with saved state such as a rotation,
        // removes each of these directories under the app's data folder with all its contents.
        // That includes databases and shared_prefs, so stored progress and settings do not survive
        // a return to the intro.
        val paths = arrayOf(
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data_root")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/topic_images")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data/audio")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data/image")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data/json")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data_root_book")
            ),File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/book_data")
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/book_images"))
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/book_data/json")
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/book_data/audio"))
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/game_data")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/game_data/data")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/game_data/audios")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/game_data/backgrounds")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/game_data/icons")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/app_translator_support")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/words_dictionary")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/databases")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/dictionary_search")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/shared_prefs")
            ),
            File(
                ("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/support_files")
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/data_saved"))
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/progress_datetime"))
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/progress_datetime_purchase"))
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/vocabulary_review"))
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/screenshot_lets_me_speak"))
            ),
            File(
                (("${Environment.getDataDirectory()}" + "/data/com.garmedor.dutch5000wordswithpictures/google_credentials"))
            ))
        // When the deletion runs, it runs before createDataReminder on the same thread, so the
        // reminder check below sees the state left after this wipe.
        if (savedInstanceState == null) for (path in paths) {
            // The list puts parent folders before their subfolders, such as data before
            // data/audio. Once a parent is gone, the later call for its child finds no directory,
            // and its delete returns false with no effect.
            deleteRecursive(path)
        }
        mSetupDataViewModel = ViewModelProvider(this).get(SetupDataViewModel::class.java)
        // Adds four strings to data on each call. It does nothing to the pages.
        addToList()
        // Welcome0 to Welcome6 take indexes 0 to 6 and SetLanguageFragment takes index 7. Adding,
        // removing or reordering pages shifts the index at which the indicator hides.
        mFragmentList.add(Welcome0Fragment())
        mFragmentList.add(Welcome1Fragment())
        mFragmentList.add(Welcome2Fragment())
        mFragmentList.add(Welcome3Fragment())
        mFragmentList.add(Welcome4Fragment())
        mFragmentList.add(Welcome5Fragment())
        mFragmentList.add(Welcome6Fragment())
        mFragmentList.add(SetLanguageFragment())
        mBinding.viewPager2.apply {
            // The adapter gets the same list instance, so the page count it reports matches
            // mFragmentList.size as used in the callback and in the next button.
            adapter = AppIntroViewPagerFragmentAdapter(this@AppIntroActivity, mFragmentList)
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                // With eight pages, the indicator is hidden only at position 7 and shown at
                // positions 0 to 6. btnBack is shown only at position 0 and hidden on every other
                // page.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    mBinding.lvIndicator.visibility =
                        if (position == mFragmentList.size - 1) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    if(position != 0){
                        mBinding.btnBack.visibility = View.GONE
                    }else{
                        mBinding.btnBack.visibility = View.VISIBLE
                    }
                }
            })
        }
        // Binds the indicator to the pager so that it follows the selected page. The pager's
        // adapter must already be set, which the apply block above has done.
        mBinding.indicator.setViewPager(mBinding.viewPager2)
        // The fake drag of 10 pixels nudges the pager. If the pager is not on page 0 it then jumps
        // to the previous page without animation. On page 0 only the nudge happens.
        mBinding.btnBack.setOnClickListener {
            mBinding.viewPager2.beginFakeDrag()
            mBinding.viewPager2.fakeDragBy(10f)
            mBinding.viewPager2.endFakeDrag()
            if (mBinding.viewPager2.currentItem != 0) {
                mBinding.viewPager2.setCurrentItem(mBinding.viewPager2.currentItem - 1, false)
            }
        }
        // On page 7 of 8 the check 7 < 8 passes and setCurrentItem(8) is called. ViewPager2 clamps
        // the index to itemCount - 1, so the pager stays on the last page.
        mBinding.btnNext.setOnClickListener {
            mBinding.viewPager2.beginFakeDrag()
            mBinding.viewPager2.fakeDragBy(-10f)
            mBinding.viewPager2.endFakeDrag()
            if (mBinding.viewPager2.currentItem < mFragmentList.size) {
                mBinding.viewPager2.setCurrentItem(mBinding.viewPager2.currentItem + 1, false)
            }
        }
        // The seeding thread runs alongside the permission checks that follow, and nothing waits
        // for it to finish.
        createDataReminder()
        checkPermissionNotification()
        checkPermissionDrawOverOtherApps()
        // Called last, after the permission dialogs have been queued, with this activity as its
        // argument.
        AutoStartHelper.getShareInstance().getAutoStartPermission(this)
    }

    /**
     * Works depth first: each child is deleted before its directory, because File.delete removes a
     * directory only when it is empty. For a missing path, isDirectory is false and delete returns
     * false. Each delete result is ignored.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) for (child in fileOrDirectory.listFiles()!!) deleteRecursive(
            child
        )
        fileOrDirectory.delete()
    }
    /**
     * On API 33 and above it checks only the app-level notification switch, and asks for
     * POST_NOTIFICATIONS when that switch is off. A dialog follows only if the user denies. Below
     * 33 there is no runtime permission to ask for, so the check that also looks at channels runs
     * instead.
     */
    private fun checkPermissionNotification() {
        // Check if notifications are enabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val notificationManager = NotificationManagerCompat.from(this)

            if (!notificationManager.areNotificationsEnabled()) {
                mActivityResultLauncher =
                    registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                        if (!isGranted) {
                            // Each label comes from Translator. When it returns null, the English
                            // text after ?: is used.
                            val confirmLabel = Translator.getTranslator(FileNameTranslator.Confirm.fileName) ?: "Confirm"
                            val cancelLabel = Translator.getTranslator(FileNameTranslator.Cancel.fileName) ?: "Cancel"
                            val reminderNotificationsHaveBeenTurnedOffLabel = Translator.getTranslator(FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.fileName) ?: "Reminder notifications have been turned off"
                            val pleaseEnableThisFunctionToGetMoreVocabularyLabel = Translator.getTranslator(FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.fileName) ?: "Please enable this function to get more vocabulary"
                            // The permission callback already runs on the main thread. Posting
                            // defers building the dialog to a later message on the main looper.
                            Handler(Looper.getMainLooper()).post {
                                // This code will run on the main thread
                                BeautifulDialog.build(this)
                                    .title(reminderNotificationsHaveBeenTurnedOffLabel, color = R.color.black)
                                    .body(pleaseEnableThisFunctionToGetMoreVocabularyLabel, color = R.color.black)
                                    .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                                    .position(BeautifulDialog.POSITIONS.CENTER)
                                    .onPositive(confirmLabel) {
                                        // Code to handle positive button click
                                        // This block will only be executed if the button is actually clicked
                                        val intent =
                                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        // Makes the settings screen start in a new task rather
                                        // than on top of this activity's task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        // The URI "package:<this app's package name>" makes the
                                        // details screen open for this app.
                                        val uri =
                                            Uri.fromParts("package", packageName, null)
                                        intent.data = uri
                                        startActivity(intent)
                                    }
                                    .onNegative(cancelLabel) {
                                        // No action on cancel
                                    }
                                    .hideNegativeButton(false)
                            }
                        }
                    }
                // Shows the system permission prompt. The callback registered above receives the
                // yes or no result.
                mActivityResultLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        } else {
            checkNotificationsEnabled()
        }
    }

    /**
     * Returns false if the app-level switch is off or if any channel has IMPORTANCE_NONE. For
     * example, with three channels and one of them blocked, the result is false. With no channels,
     * the result follows the app-level switch alone.
     */
    private fun areNotificationsEnabled(notificationManager: NotificationManagerCompat): Boolean {
        if (!notificationManager.areNotificationsEnabled()) {
            return false
        }
        val channels = notificationManager.notificationChannels
        for (channel in channels) {
            if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                return false
            }
        }
        return true
    }

    /**
     * Shows the same dialog and settings link as the denial path above, but without a permission
     * request. It is reached only below API 33.
     */
    private fun checkNotificationsEnabled() {
        val notificationManager = NotificationManagerCompat.from(this)
        if (!areNotificationsEnabled(notificationManager)) {
            val confirmLabel = Translator.getTranslator(FileNameTranslator.Confirm.fileName) ?: "Confirm"
            val cancelLabel = Translator.getTranslator(FileNameTranslator.Cancel.fileName) ?: "Cancel"
            val reminderNotificationsHaveBeenTurnedOffLabel = Translator.getTranslator(FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.fileName) ?: "Reminder notifications have been turned off"
            val pleaseEnableThisFunctionToGetMoreVocabularyLabel = Translator.getTranslator(FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.fileName) ?: "Please enable this function to get more vocabulary"
            Handler(Looper.getMainLooper()).post {
                // This code will run on the main thread
                BeautifulDialog.build(this)
                    .title(reminderNotificationsHaveBeenTurnedOffLabel, color = R.color.black)
                    .body(pleaseEnableThisFunctionToGetMoreVocabularyLabel, color = R.color.black)
                    .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                    .position(BeautifulDialog.POSITIONS.CENTER)
                    .onPositive(confirmLabel) {
                        // Code to handle positive button click
                        // This block will only be executed if the button is actually clicked
                        val intent =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val uri =
                            Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    .onNegative(cancelLabel) {
                        // No action on cancel
                    }
                    .hideNegativeButton(false)
            }
        }
    }

    /**
     * Uses the same translated title and body and the same dialog type as the notification
     * prompts. It runs on every onCreate whenever the overlay permission is missing, whatever the
     * notification outcome.
     */
    private fun checkPermissionDrawOverOtherApps() {
        // Check if drawing over other apps is allowed
        if (!drawOverOtherAppsEnabled(this)) {
            val confirmLabel = Translator.getTranslator(FileNameTranslator.Confirm.fileName) ?: "Confirm"
            val cancelLabel = Translator.getTranslator(FileNameTranslator.Cancel.fileName) ?: "Cancel"
            val reminderNotificationsHaveBeenTurnedOffLabel = Translator.getTranslator(FileNameTranslator.ReminderNotificationsHaveBeenTurnedOff.fileName) ?: "Reminder notifications have been turned off"
            val pleaseEnableThisFunctionToGetMoreVocabularyLabel = Translator.getTranslator(FileNameTranslator.PleaseEnableThisFunctionToGetMoreVocabulary.fileName) ?: "Please enable this function to get more vocabulary"
            Handler(Looper.getMainLooper()).post {
                // This code will run on the main thread
                BeautifulDialog.build(this)
                    .title(reminderNotificationsHaveBeenTurnedOffLabel, color = R.color.black)
                    .body(pleaseEnableThisFunctionToGetMoreVocabularyLabel, color = R.color.black)
                    .type(BeautifulDialog.TYPE.NOTIFICATION_PERMISSION)
                    .position(BeautifulDialog.POSITIONS.CENTER)
                    .onPositive(confirmLabel) {
                        // Confirm opens the system overlay-permission screen for this app. The
                        // dialog does not check again afterwards, so a change is noticed only on a
                        // later onCreate.
                        startPermissionActivity(this)
                    }
                    .onNegative(cancelLabel) {
                        // No action on cancel
                    }
                    .hideNegativeButton(false)
            }
        }
    }

    /**
     * Wraps Settings.canDrawOverlays, which reports whether this app currently holds the overlay
     * permission.
     */
    private fun drawOverOtherAppsEnabled(context: Context): Boolean {
        return Settings.canDrawOverlays(context)
    }

    /**
     * The "package:" URI scopes the overlay settings screen to the package of the given context
     * rather than to the whole list of apps.
     */
    fun startPermissionActivity(context: Context) {
        context.startActivity(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.packageName)
            )
        )
    }


    /**
     * Seeds the defaults only when loadAllReminders returns an empty list, so existing reminders
     * are never duplicated. For each sample item, the data and the hour and minute are set on the
     * model before createReminder reads them.
     */
    private fun createDataReminder() {
        val runnable = Runnable {
            val dataHelper = ReminderDbHelper()
            val mainModel = MainModel(dataHelper)
            if (mainModel.loadAllReminders().isEmpty()) {
                //Set data default
                val model = Model(dataHelper)
                // If loadSampleData returns null, ?.forEach skips the loop and no reminders are
                // created.
                val data = SampleDataHelper.loadSampleData(this)
                data?.forEach {
                    model.setReminderData(it)
                    model.setHourAndMinute(it.hour, it.minute)
                    model.createReminder(it.name!!, it.type, it.image!!, it.desc!!, it.note!!, it.days!!, it.administered)

                }
            }
        }
        // A plain thread with no handle kept: onCreate continues at once, and no result or error
        // is reported back to the activity.
        Thread(runnable).start()
    }

    /**
     * 1 until 5 excludes 5, so i takes the values 1 to 4 and four entries are added.
     */
    private fun addToList() {
        for (i in 1 until 5) {
            data.add("item $i")
        }
    }

}
