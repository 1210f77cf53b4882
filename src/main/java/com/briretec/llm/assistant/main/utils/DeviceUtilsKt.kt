/*
 * Converts dp to pixels, reads the screen size, starts activities by class and measures the system
 * bars. The navigation bar height counts only when the brand's gesture-navigation setting is off
 * and the bar's background view is visible, so getNavigationBarHeightIfRoom checks gestures first,
 * then visibility, then looks up the dimension resource.
 */
@file:JvmName("DeviceUtilsKt")

package com.briretec.llm.assistant.main.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.alibaba.wireless.security.aopsdk.replace.android.os.Build
import com.alibaba.wireless.security.aopsdk.replace.android.provider.Settings
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics

/**
 * Scales by density without rounding, so 10f at density 2.75 gives 27.5f.
 */
fun dp2px(dp: Float): Float {
    val scale = AppGlobals.application.resources.displayMetrics.density
    return dp * scale
}

fun getScreenWidth(): Int {
    return DisplayMetrics.getwidthPixels(AppGlobals.application.resources.displayMetrics)
}

fun getScreenHeight(): Int {
    return DisplayMetrics.getheightPixels(AppGlobals.application.resources.displayMetrics)
}

inline fun <reified T> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

fun dp2px(dp: Int): Int {
    val scale = AppGlobals.application.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5, which truncates to 28.
    return (dp * scale + 0.5f).toInt()
}

inline fun <reified T> Context.startActivity(builder: Intent.() -> Unit) {
    val intent = Intent(this, T::class.java)
    // The builder runs on the explicit intent before launch, so callers can add extras or flags.
    intent.builder()
    startActivity(intent)
}

fun isNavigationBarShown(activity: Activity): Boolean {
    val view: View? = activity.findViewById(android.R.id.navigationBarBackground)
    // An activity without a navigation bar background view counts as having no bar shown.
    if (view == null) {
        return false
    }
    val visible = view.visibility
    return visible != View.GONE && visible != View.INVISIBLE
}

fun getNavigationBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
    // getIdentifier returns 0 when the platform has no such dimension, and the height is then 0.
    return if (id > 0) {
        context.resources.getDimensionPixelSize(id)
    } else {
        0
    }
}

fun getCurrentNavigationBarHeight(activity: Activity?): Int {
    // The activity must be non-null, or the !! throws.
    return if (isNavigationBarShown(activity!!)) {
        getNavigationBarHeight(activity)
    } else {
        0
    }
}

fun getStatusBarHeight(context: Context): Int {
    val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) {
        context.resources.getDimensionPixelSize(id)
    } else {
        0
    }
}

fun getNavigationBarHeightIfRoom(context: Context): Int {
    if (navigationGestureEnabled(context)) {
        return 0
    }
    // The context must be an Activity, or this cast throws.
    return getCurrentNavigationBarHeight(context as Activity)
}

fun getNavigationGestureSettingKey(): String {
    val brand: String = Build.getBRAND()
    // The brand is upper-cased first, so "Redmi" matches REDMI and gives force_fsg_nav_bar; an
    // empty or unlisted brand falls back to navigationbar_is_min.
    return if (TextUtils.isEmpty(brand)) {
        "navigationbar_is_min"
    } else when (brand.uppercase()) {
        "HUAWEI", "HONOR" ->  "navigationbar_is_min"

        "XIAOMI", "REDMI" -> "force_fsg_nav_bar"

        "VIVO", "OPPO", "REALME", "ONEPLUS" -> "navigation_gesture_on"

        "MEIZU" -> "navigationbar_is_min"

        else -> "navigationbar_is_min"
    }
}

fun navigationGestureEnabled(context: Context): Boolean {
    val prevents: Int = Settings.Global.getInt(
        context.contentResolver,
        getNavigationGestureSettingKey(),
        0
    )
    // Any non-zero value, including a missing setting read as the default 0 being absent, means
    // gestures are on only when non-zero.
    return prevents != 0
}
