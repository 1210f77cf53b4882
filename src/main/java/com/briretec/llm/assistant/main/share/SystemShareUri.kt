package com.briretec.llm.assistant.main.share

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShareScreenshotDialog.systemShareUri(): Uri? {
    // Merging runs on Dispatchers.Default, but the cache write below stays on the caller's
    // dispatcher.
    val merged = withContext(Dispatchers.Default) {
        mergeBitmaps(bitmapList)
    }
    // Fall back to the first screenshot only when merging produced nothing
    return if (merged != null) {
        writeBitmapToCache(merged)
    } else {
        // An empty bitmapList yields null.
        bitmapList.firstOrNull()?.let { writeBitmapToCache(it) }
    }
}
