/*
 * Opens a maker's own auto-start screen. getAutoStartPermission looks up the phone's maker in a
 * fixed map and starts the screen the map names, but only when the system can resolve it. Every
 * caller gets the same single instance from getShareInstance.
 */
package com.garmedor.dutch5000wordswithpictures.notifications.foregroundservice.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

/**
 * Some makers stop apps from starting in the background unless the user allows it on a screen of
 * their own, which no standard intent opens. On such a phone this opens that screen, when the
 * phone has it; elsewhere it does nothing.
 */
class AutoStartHelper private constructor() {

    companion object {
        /**
         * Created with the companion, so every caller shares this one helper and its map.
         */
        private val shareInstance = AutoStartHelper()

        fun getShareInstance(): AutoStartHelper {
            return shareInstance
        }
    }

    /**
     * Build.MANUFACTURER in lower case, and the maker's auto-start settings screen.
     */
    private val autoStartScreens = mapOf(
        "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        "letv" to ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
        "honor" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
    )

    fun getAutoStartPermission(context: Context) {
        // Build.MANUFACTURER is lowered first, so a maker reported with capitals still matches its
        // key; a maker that is not in the map returns here with nothing started.
        val screen = autoStartScreens[Build.MANUFACTURER.lowercase()] ?: return
        // The new-task flag lets a context that is not an activity, such as a service, start the
        // screen.
        val intent = Intent().setComponent(screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Starting an intent that nothing resolves would throw, so a phone without that screen is
        // passed over silently.
        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            context.startActivity(intent)
        }
    }
}
