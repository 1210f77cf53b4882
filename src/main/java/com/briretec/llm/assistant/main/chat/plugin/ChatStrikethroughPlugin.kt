package com.briretec.llm.assistant.main.chat.plugin

import android.content.Context
import android.text.style.StrikethroughSpan
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import org.commonmark.node.CustomNode
import org.commonmark.node.Node
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.parser.delimiter.DelimiterProcessor
import org.commonmark.parser.delimiter.DelimiterRun

/**
 * 删除线：`~~文字~~` 渲染为删除线；单个 `~`（如剂量范围“3~5 mg”）保持原样。
 */
class ChatStrikethroughPlugin(@Suppress("UNUSED_PARAMETER") context: Context) : AbstractMarkwonPlugin() {

    /** A `~~…~~` run. */
    class Strikethrough : CustomNode()

    private class TildeProcessor : DelimiterProcessor {
        override fun getOpeningCharacter(): Char = '~'
        override fun getClosingCharacter(): Char = '~'
        override fun getMinLength(): Int = 2
        override fun getDelimiterUse(opener: DelimiterRun, closer: DelimiterRun): Int =
            if (opener.length() >= 2 && closer.length() >= 2) 2 else 0

        override fun process(opener: Text, closer: Text, delimiterUse: Int) {
            val node = Strikethrough()
            var child: Node? = opener.next
            while (child != null && child !== closer) {
                val next = child.next
                node.appendChild(child)
                child = next
            }
            opener.insertAfter(node)
        }
    }

    override fun configureParser(builder: Parser.Builder) {
        builder.customDelimiterProcessor(TildeProcessor())
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        builder.setFactory(Strikethrough::class.java) { _, _ -> StrikethroughSpan() }
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        builder.on(Strikethrough::class.java) { visitor, node ->
            val start = visitor.length()
            visitor.visitChildren(node)
            visitor.setSpansForNodeOptional(node, start)
        }
    }
}
