/*
 * Customizes Markwon rendering of Markdown. The spans factory picks spans for headings and links,
 * the theme sets bullet, margin and link styling, and the visitor handlers write links, paragraphs
 * and soft breaks. The Link handler stores the destination in render props before setting spans,
 * which is what the Link factory reads.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan

import androidx.core.content.ContextCompat

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.dp2px

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.SpannableBuilder
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.LinkSpan

import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak

class CustomStylePlugin(val context: Context? = null) : AbstractMarkwonPlugin() {
    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        super.configureSpansFactory(builder)
        builder.setFactory(Heading::class.java) { configuration, props ->
            val level = CoreProps.HEADING_LEVEL.require(props)

            // Levels 1 and 2 get a size span plus CustomBoldSpan(true), at 16dp and 15dp. Levels 3
            // and deeper take the else branch and get only a 15dp size span, because level 1 never
            // reaches it.
            return@setFactory if (level == 1 || level == 2) {
                arrayOf(
                    AbsoluteSizeSpan(
                        if (level == 1) {
                            16.dp2px()
                        } else {
                            15.dp2px()
                        }
                    ),
                    CustomBoldSpan(true)
                )
            } else {
                arrayOf(
                    AbsoluteSizeSpan(
                        if (level == 1) {
                            16.dp2px()
                        } else {
                            15.dp2px()
                        }
                    )
                )
            }
        }
        // require fails when no destination is set, so this factory depends on the Link visitor
        // having stored one in render props first.
        builder.setFactory(Link::class.java) { configuration, props ->
            LinkSpan(
                configuration.theme(), CoreProps.LINK_DESTINATION.require(props),
                CustomLinkResolver()
            )
        }
    }

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        super.configureTheme(builder)
        // Bullet width and block margin both grow with FontScaleManager.step. Without a context,
        // the link color falls back to the fixed hex value.
        builder.bulletWidth(8.dp2px() + FontScaleManager.step)
            .blockMargin(8.dp2px() + FontScaleManager.step)
            .linkColor(
                context?.let { ContextCompat.getColor(it, R.color.ah_aic_color_50607a) }
                    ?: Color.parseColor("#50607a")
            )
            .isLinkUnderlined(false)
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        super.configureVisitor(builder)

        //添加一个插入自定义图片的东东
        builder.on(
            Link::class.java
        ) { visitor, link ->
            val len = visitor.length()
            // len marks where the link text starts, so the span covers exactly the text that
            // visitChildren writes.
            visitor.visitChildren(link)
            //把URL记录到栈中
            val destination: String = link.destination
            CoreProps.LINK_DESTINATION.set(visitor.renderProps(), destination)
            //触发SPAN
            visitor.setSpansForNodeOptional(link, len)
            // The icon is appended after the link span is set, so its one-space string sits just
            // past the link range.
            val builder = SpannableStringBuilder(" ")
                .also {
                    it.setSpan(
                        TopImageSpan(
                            context!!, R.drawable.ah_aic_icon_ai_link
                        ), 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            visitor.builder().append(builder)
        }

        // Each soft line break becomes a real newline instead of joining lines.
        builder.on(
            SoftLineBreak::class.java
        ) { visitor, softLineBreak ->
            visitor.forceNewLine()
        }
        // A paragraph whose parent is a ListItem gets only a newline and its node spans, with no
        // block start or end spacing. Other paragraphs get the normal block handling.
        builder.on(Paragraph::class.java){ visitor, paragraph ->
            val inTightList = paragraph!!.parent is ListItem

            val length = visitor!!.length()
            if (inTightList) {
                visitor.ensureNewLine()
            } else {
                visitor.blockStart(paragraph)
            }
            visitor.visitChildren(paragraph)
            if (inTightList) {
                visitor.setSpansForNodeOptional(paragraph, length)
            } else {
                visitor.blockEnd(paragraph)
            }
        }
    }

    /**
     * Rebuilds the text from its string form without the range from start to end. For example,
     * delete(2, 4) on "abcdef" leaves "abef".
     */
    fun SpannableBuilder.delete(start: Int, end: Int): SpannableBuilder {
        val text = toString()
        val prefix = text.substring(0, start)
        val suffix = text.substring(end)
        clear()
        append(prefix + suffix)
        return this
    }

    /**
     * Counts ListItem ancestors: 0 outside any list, 1 in a top-level item, 2 in a nested one.
     */
    fun listLevel(node: Node): Int {
        var level = 0
        var parent: Node? = node.parent
        while (parent != null) {
            if (parent is ListItem) {
                level++
            }
            parent = parent.parent
        }
        return level
    }
}
