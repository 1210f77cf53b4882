package com.briretec.llm.assistant.main.utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.ahpermission.AhPermissionUtil

fun View.isViewVisible(): Boolean {
    if (this.visibility != View.VISIBLE) return false
    val rect = Rect()
    // getGlobalVisibleRect returns false when none of the view is on screen. The rect is also
    // checked against the display size.
    val localVisible = getGlobalVisibleRect(rect)
    val height = DisplayMetrics.getheightPixels(resources.displayMetrics)
    val width = DisplayMetrics.getwidthPixels(resources.displayMetrics)
    return (localVisible && rect.bottom > 0 && rect.top < height
            && rect.right > 0 && rect.left < width)
}

/**
 * 检查权限
 */
fun Context.requestPermission(
    permissions: Array<String>,
    onDenied: (() -> Unit)? = null,
    onGranted: () -> Unit
) {
    AhPermissionUtil.buildPermissionTask(this, permissions)
        .setTaskOnPermissionGranted {
            onGranted()
        }
        .setTaskOnPermissionDenied {
            // With no onDenied callback, a default toast tells the user the permission was denied.
            if (onDenied == null) {
                toast("权限被拒绝，请授权后使用该功能")
            } else {
                onDenied()
            }
        }
        .execute()
}

/**
 * The same request in the form the screens call it: denied first, granted second, or by name
 * (onAllGranted / onGranted run when every permission is granted).
 */
fun requestPermission(
    context: Context,
    permissions: Array<String>,
    onNotGranted: (() -> Unit)? = null,
    onAllGranted: (() -> Unit)? = null,
    onGranted: (() -> Unit)? = null
) {
    context.requestPermission(permissions, onNotGranted) {
        onAllGranted?.invoke()
        onGranted?.invoke()
    }
}

/**
 * The request with callbacks that are told the permissions asked and whether all were granted.
 */
fun Context.requestPermission(
    permissions: Array<String>,
    onDenied: ((permissions: Array<String>, allGranted: Boolean) -> Unit)?,
    onGranted: (permissions: Array<String>, allGranted: Boolean) -> Unit
) {
    requestPermission(permissions, onDenied?.let { { it(permissions, false) } }) { onGranted(permissions, true) }
}

/**
 * @param action 执行的内容
 */
fun <T> safeCall(action: () -> T): T? {
    // Only Exception is caught, so Errors still propagate. A failure is logged and returns null,
    // the same as an action that returns null.
    return try {
        action()
    } catch (e: Exception) {
        loge("safeCall", e)
        null
    }
}
