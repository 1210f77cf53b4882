/*
 * A bubble dismiss callback that unselects its anchor and clears the fragment's anchor reference
 * only if it still points to this anchor.
 */
package com.briretec.llm.assistant.main.home

import android.view.View

/**
 * 气泡关闭时的动作：清除锚点选中态；仅当记录的锚点仍是本锚点时才清空 `historyBubbleAnchor` 引用。
 */
internal class HistoryBubbleDismissAction(
    private val anchor: View,
    private val fragment: DrawerMineFragment,
) : () -> Unit {
    override fun invoke() {
        anchor.isSelected = false
        // A newer bubble may have replaced the anchor reference, and this check keeps that newer
        // reference from being cleared.
        if (fragment.historyBubbleAnchor == anchor) {
            fragment.historyBubbleAnchor = null
        }
    }
}
