/*
 * Reports the WeChat image share, copies the URI to the clipboard, then launches WeChat for the
 * user to paste it.
 */
package com.briretec.llm.assistant.main.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal fun ShareScreenshotDialog.openWechatWithUri(uri: Uri) {
    // Fires before the attempt, so it runs even if the copy or launch fails.
    onShareClick?.invoke(ShareType.SHARE_IMG_WX_SEND)
    try {
        // 1. 写剪贴板
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.setPrimaryClip(
            cm,
            ClipData.newUri(context.contentResolver, "分享图片", uri)
        )
        // 2. 拉起微信
        context.startActivity(Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("weixin://")
        })
    } catch (e: Exception) {
        // Any exception from either step only shows this toast.
        Toast.makeText(context, "无法打开微信，请手动打开去粘贴", Toast.LENGTH_SHORT).show()
    }
}
