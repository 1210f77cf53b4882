/*
 * Runs when the storage permission request is refused: sets isNeedDismiss back to true, loads the
 * album panel's selection from ChatInfoCache up to CatchUtils.getMaxImgCount(), and switches to
 * the panel.
 */
package com.briretec.llm.assistant.component

import androidx.core.net.toUri

import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class PhotoPermissionDeniedAction(private val fragment: InputFloatDialogFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.isNeedDismiss = true
        fragment.albumPanel.setSelectedPhotos(
            CatchUtils.getMaxImgCount(),
            ChatInfoCache.all.map {
                it.imgLocalPath to it.imgLocalUri?.toUri()
            }
        )
        fragment.switchToPanel()
    }
}
