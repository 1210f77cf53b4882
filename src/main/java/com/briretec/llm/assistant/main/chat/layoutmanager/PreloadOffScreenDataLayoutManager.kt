/*
 * Makes RecyclerView lay out rows beyond the viewport so off-screen items are bound before
 * scrolling reaches them.
 */
package com.briretec.llm.assistant.main.chat.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.utils.getScreenHeight

class PreloadOffScreenDataLayoutManager(context: Context) : LinearLayoutManager(context) {

    // 屏幕外预加载的额外高度：屏幕高度的1.5倍
    private val preHeight by lazy {
        (getScreenHeight() * 1.5).toInt()
    }

    /**
     * Slots 0 and 1 are the start and end sides; a 2000px screen adds 3000px to each.
     */
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = preHeight
        extraLayoutSpace[1] = preHeight
    }
}
