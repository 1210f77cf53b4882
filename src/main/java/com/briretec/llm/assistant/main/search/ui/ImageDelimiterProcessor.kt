package com.briretec.llm.assistant.main.search.ui

import org.commonmark.node.Text
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

/**
 * 自定义DelimiterProcessor来处理[]
 */
class ImageDelimiterProcessor : DelimiterProcessor {

    override fun getOpeningCharacter(): Char = '['

    override fun getClosingCharacter(): Char = ']'

    override fun getMinLength(): Int = 1

    override fun getDelimiterUse(opener: DelimiterRun?, closer: DelimiterRun?): Int {
        // Consumes as many brackets as the shorter run holds, so an opener "[[" paired with a
        // closer "]" uses 1.
        return minOf(opener?.length() ?: 0, closer?.length() ?: 0)
    }

    /**
     * The new node goes right after the opening text node and takes the nodes between the
     * brackets as its children; only the closing delimiter text is unlinked here.
     */
    override fun process(opener: Text?, closer: Text?, delimiterUse: Int) {
        // 创建图片节点
        val imageNode = ImageNode((opener?.next as? Text)?.literal.orEmpty())
        var content = opener?.next
        while (content != null && content != closer) {
            val next = content.next
            imageNode.appendChild(content)
            content = next
        }

        // 将节点插入到当前位置
        opener?.insertAfter(imageNode)

        // 移除分隔符文本节点
        closer?.unlink()
    }
}
