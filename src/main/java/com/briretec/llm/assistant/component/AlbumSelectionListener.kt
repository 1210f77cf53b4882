/*
 * Reacts to a change in how many album photos are selected. It stops speech recognition and passes
 * the max image count and every cached chat image, as a path and parsed Uri, to the album panel.
 * It then calls handleAddOrDelete with false for a positive count and true otherwise, and moves
 * the input area's top margin. The margin changes only on a transition, and the search box height
 * update is posted so it runs after the new layout params are applied.
 */
package com.briretec.llm.assistant.component

import android.net.Uri
import android.view.ViewGroup
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.ChatInfoCache
import com.briretec.llm.assistant.main.utils.dp2px

internal class AlbumSelectionListener(
    private val fragment: InputFloatDialogFragment
) : Function1<Int, Unit> {
    override fun invoke(selectedCount: Int) {
        fragment.asrController.stopAsr()
        val maxCount = CatchUtils.getMaxImgCount()
        val selectedPhotos = mutableListOf<Pair<String?, Uri?>>()
        // Each cached entry yields one pair, and a null imgLocalUri stays null instead of being
        // parsed, so the path and the Uri can each be null on their own.
        ChatInfoCache.getAll().forEach { data ->
            selectedPhotos.add(
                Pair(data.imgLocalPath, data.imgLocalUri?.let(Uri::parse))
            )
        }
        fragment.albumPanel.setSelectedPhotos(maxCount, selectedPhotos)
        val layoutParams = fragment.clInputArea.layoutParams as ViewGroup.MarginLayoutParams
        if (selectedCount > 0) {
            fragment.handleAddOrDelete(false)
            // Guard against repeats: going from 2 to 3 selected photos finds the margin already
            // set, so nothing is re-laid out or re-posted.
            if (layoutParams.topMargin <= 0) {
                layoutParams.topMargin = dp2px(80)
                fragment.clInputArea.layoutParams = layoutParams
                fragment.clInputArea.post { refreshSearchBoxHeight(fragment) }
            }
        } else {
            fragment.handleAddOrDelete(true)
            // The icon rotation is reset only when nothing is selected.
            fragment.ivAddOrDelete.rotation = 0.0f
            if (layoutParams.topMargin > 0) {
                layoutParams.topMargin = 0
                fragment.clInputArea.layoutParams = layoutParams
                fragment.clInputArea.post { expandSearchBoxHeight(fragment) }
            }
        }
    }

    private companion object {
        private fun refreshSearchBoxHeight(fragment: InputFloatDialogFragment) {
            fragment.updateSearchBoxHeight()
        }

        private fun expandSearchBoxHeight(fragment: InputFloatDialogFragment) {
            fragment.updateSearchBoxHeight(true)
        }
    }
}
