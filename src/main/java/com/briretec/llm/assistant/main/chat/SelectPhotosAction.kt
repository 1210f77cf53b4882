/*
 * Opens the album panel with the chat cache's photos already selected. CatchUtils.maxImgCount is
 * passed as the selection limit.
 */
package com.briretec.llm.assistant.main.chat

import android.net.Uri
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class SelectPhotosAction(private val activity: AIAnswerChatActivity) : () -> Unit {
    override fun invoke() {
        // Each cached entry becomes a pair of its local path and a parsed Uri. The Uri is null
        // when no Uri string is stored.
        val selectedPhotos = ChatInfoCache.all.map { info ->
            val imgLocalPath = info.imgLocalPath
            val imgLocalUri = info.imgLocalUri?.let { Uri.parse(it) }
            imgLocalPath to imgLocalUri
        }
        activity.albumPanel.setSelectedPhotos(CatchUtils.maxImgCount, selectedPhotos)
        activity.albumPanel.expand()
    }
}
