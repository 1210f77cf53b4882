/*
 * Delegates to writeWechatImageToCache; the returned URI may be null.
 */
package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap
import android.net.Uri

internal fun ShareScreenshotDialog.wechatShareUri(merged: Bitmap): Uri? = writeWechatImageToCache(merged)
