package com.briretec.llm.assistant.main.share

import android.graphics.Bitmap

/**
 * Temporary holder for the bitmaps to share.
 */
object ShareBitmapHolder {
    /**
     * Volatile so that a value set on one thread is seen by others.
     */
    @Volatile
    var bitmap: Bitmap? = null

    @Volatile
    var segmentList: List<Bitmap>? = null

    /**
     * Only drops the references and does not recycle the bitmaps.
     */
    fun clear() {
        bitmap = null
        segmentList = null
    }
}
