/*
 * Slices only the first screenshot into segments; bitmapList must be non-empty.
 */
package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap

internal fun ShareScreenshotDialog.showSlicedSegments(): List<Bitmap> =
    sliceSegments(bitmapList[0])
