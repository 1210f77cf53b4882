/*
 * Runs once the storage read permission is granted: restores isNeedDismiss to true, fills the
 * album panel from ChatInfoCache with path and Uri pairs, capped by CatchUtils.getMaxImgCount(),
 * then shows it.
 */
package com.briretec.llm.assistant.component

import androidx.core.net.toUri

import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache

internal class PhotoPermissionGrantedAction(private val fragment: InputFloatDialogFragment) :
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
