/*
 * Refreshes the album panel's selection from ChatInfoCache, capped at CatchUtils.getMaxImgCount(),
 * then expands the panel; each entry pairs a local path with its parsed Uri or null.
 */
package com.briretec.llm.assistant.component

import androidx.core.net.toUri

import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class AlbumPhotoSelectionAction(private val fragment: InputFloatDialogFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.isNeedDismiss = true
        fragment.albumPanel.setSelectedPhotos(CatchUtils.getMaxImgCount(),
            ChatInfoCache.all.map {
                it.imgLocalPath to it.imgLocalUri?.toUri()
            }
        )
        fragment.albumPanel.expand()
    }
}
