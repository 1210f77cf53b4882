/*
 * Passes the whole bitmapList to mergeBitmaps; the result may be null.
 */
package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap

internal fun ShareScreenshotDialog.wechatMergedBitmap(): Bitmap? = mergeBitmaps(bitmapList)
