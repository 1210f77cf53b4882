/*
 * Supplies the default Android actions behind the consumer's lambdas. areNotificationsEnabled
 * checks the application context. showNotificationPermissionDialog moves to the main dispatcher
 * and takes the top activity from PageStack. It builds a SureCenterDialog from the material texts,
 * and that dialog's submit callback opens the app's notification settings.
 */
@file:JvmName("OpenNotificationConsumerKt")

package com.briretec.llm.assistant.main.notice

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat

import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.main.views.SureCenterDialog
import com.taobao.selvodor.GlobalConfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun areNotificationsEnabled(): Boolean {
    return NotificationManagerCompat.from(GlobalConfig.getApplication()).areNotificationsEnabled()
}

internal fun openNotificationSettings(activity: Activity) {
    val intent = Intent()
    val sdkInt = Build.VERSION.SDK_INT
    // From API 26 on, the package travels in EXTRA_APP_PACKAGE.
    if (sdkInt >= Build.VERSION_CODES.O) {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
    } else {
        // Older releases read the package and uid from these legacy extras
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo.uid)
    }
    TriggerFlowLogger.info("notification_settings_open", "sdk=$sdkInt")
    // The intent is started from the given activity, so it needs no new-task flag.
    activity.startActivity(intent)
}

internal fun showNotificationPermissionDialog(material: OpenNotificationMaterial) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            // Gives null when there is no top activity or it is not an AppCompatActivity, and then
            // nothing is shown.
            val activity = PageStack.getInstance().topActivity as? AppCompatActivity
            if (activity != null) {
                SureCenterDialog(
                    activity.supportFragmentManager,
                    material.title,
                    material.body,
                    material.confirmText,
                    true,
                    cancelDesc = material.cancelText,
                    submitMethod = {
                        openNotificationSettings(activity)
                    }
                ).show()
            }
        } catch (e: Exception) {
            // Failures are only printed and stay inside the launched coroutine, never reaching the
            // caller.
            e.printStackTrace()
        }
    }
}
