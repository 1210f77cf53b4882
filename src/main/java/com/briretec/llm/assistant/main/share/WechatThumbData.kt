/*
 * Delegates to buildThumbData; unlike the URI helper, the result is never null.
 */
package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap

internal fun ShareScreenshotDialog.wechatThumbData(merged: Bitmap): ByteArray = buildThumbData(merged)
