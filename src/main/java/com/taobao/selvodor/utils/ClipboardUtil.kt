/*
 * Reads and writes plain text on the system clipboard through the wrapper clipboard manager.
 * readCommandFromClipboard hands a head/tail match to checkClipboardData. That function reads the
 * first clip item through readClipboardData and returns the trimmed text if it passes the check,
 * otherwise an empty string.
 */
package com.taobao.selvodor.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.taobao.diandian.util.AHLog
import com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager as AopClipboardManager

fun readCommandFromClipboard(context: Context, config: Map<String, String>?): String? {
    return checkClipboardData(context) {
        if (!config.isNullOrEmpty()) {
            val head = config["head"]
            val tail = config["tail"]
            if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(tail)) {
                // With both head and tail set, the text must start with head and end with tail. A
                // tail without a head never matches, and neither does a missing or empty config.
                it.startsWith(head.orEmpty()) && it.endsWith(tail.orEmpty())
            } else if (!TextUtils.isEmpty(head)) {
                it.startsWith(head.orEmpty())
            } else {
                false
            }
        } else {
            false
        }
    }
}

fun checkClipboardData(context: Context, checker: (clipboard: String) -> Boolean): String? {
    return readClipboardData(context).run {
        AHLog.Logd("ClipboardHelper", "getClipboardData:$this")
        when {
            // No clipboard text and a failed check both give an empty string, not null.
            isNullOrEmpty() -> {
                ""
            }
            // The checker sees the trimmed text. For example, " CMD " with head "CMD" matches and
            // is returned as "CMD".
            !trim().isNullOrEmpty() && checker(trim()) -> {
                trim()
            }
            else -> ""
        }
    }
}

/**
 * Copy text to clipboard
 *
 * @param context context
 * @param content text copied to clipboard
 * @return copy success or not
 */
fun copyToClipboard(context: Context, content: String?): Boolean {
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    AopClipboardManager.setPrimaryClip(clipboardManager, ClipData.newPlainText(null, content))
    return true
}

/**
 * 从ClipboardManager中读出文案内容
 *
 * @param context Context
 * @return String
 */
fun readClipboardData(context: Context): String? {
    var clipboardData: String? = null
    // Any error while reading the clipboard is caught, and the function returns null.
    try {
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = AopClipboardManager.getPrimaryClip(clipboardManager)
        if (clip != null && clip.itemCount != 0) {
            val item = clip.getItemAt(0)
            // coerceToText turns items that are not text, such as URIs, into text.
            val text = item.coerceToText(context)
            clipboardData = text?.toString()
        }
    } catch (ignore: Throwable) {
    }
    return clipboardData
}
