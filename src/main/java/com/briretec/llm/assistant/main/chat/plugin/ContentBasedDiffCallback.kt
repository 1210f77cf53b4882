/*
 * A DiffUtil callback that compares old and new lists of node snapshots. Items count as the same
 * when their node types are equal and their positions differ by at most 2. Contents are equal only
 * when the text hashes match and the rendered strings match. A changed pair is reported with a
 * payload holding the old and new rendered text.
 */
package com.briretec.llm.assistant.main.chat.plugin

import androidx.recyclerview.widget.DiffUtil
import kotlin.math.abs

class ContentBasedDiffCallback(
    private val oldSnapshots: List<NodeContentSnapshot>,
    private val newSnapshots: List<NodeContentSnapshot>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldSnapshots.size

    override fun getNewListSize(): Int = newSnapshots.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldSnapshot = oldSnapshots[oldItemPosition]
        val newSnapshot = newSnapshots[newItemPosition]

        // 判断是否为同一个Item：相同类型且位置相近（考虑到Markdown结构可能变化）
        return oldSnapshot.nodeType == newSnapshot.nodeType &&
                abs(oldSnapshot.position - newSnapshot.position) <= 2
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldSnapshot = oldSnapshots[oldItemPosition]
        val newSnapshot = newSnapshots[newItemPosition]

        // 双重检查：哈希比较 + 精确内容比较
        if (oldSnapshot.textHash != newSnapshot.textHash) {
            return false
        }
        return oldSnapshot.renderedText.toString() == newSnapshot.renderedText.toString()
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        // 返回有效的增量更新Payload
        val oldSnapshot = oldSnapshots[oldItemPosition]
        val newSnapshot = newSnapshots[newItemPosition]

        return ContentChangePayload(
            oldContent = oldSnapshot.renderedText,
            newContent = newSnapshot.renderedText
        )
    }
}
