/*
 * Configures a Markwon plugin that styles rendered Markdown. It registers span factories for
 * headings, paragraphs and links, and changes a few theme values. It also replaces the visitors
 * for links, soft breaks, headings, paragraphs and both list kinds. The block visitors share
 * previousBlockType: after blockStart, each looks up the (previous, current) pair in
 * nodeSpacingConfig and may append a spacing newline, then records its own type after blockEnd.
 * The span factories read render props such as the heading level and the link destination, so each
 * visitor must set them before it calls setSpansForNodeOptional.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.utils.dp2px

import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonSpansFactory
import io.noties.markwon.MarkwonVisitor
import io.noties.markwon.RenderProps
import io.noties.markwon.core.CoreProps
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.core.spans.LinkSpan

import org.commonmark.node.BulletList
import org.commonmark.node.Heading
import org.commonmark.node.Link
import org.commonmark.node.ListBlock
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak

/**
 * context is used only by the link visitor, which dereferences it with !!, so Markdown containing
 * links needs a non-null context here.
 */
class CustomStylePluginNew(val context: Context? = null) : AbstractMarkwonPlugin() {

    // 定义块级元素之间的间距配置 (上一个元素类型, 当前元素类型) -> 间距
    private val nodeSpacingConfig = mapOf(
        Pair(Heading::class.java, Paragraph::class.java) to 10,
        Pair(Paragraph::class.java, Heading::class.java) to 12,
        Pair(Heading::class.java, Heading::class.java) to 8,
        Pair(Paragraph::class.java, Paragraph::class.java) to 6,

        Pair(Heading::class.java, BulletList::class.java) to 10,
        Pair(Heading::class.java, OrderedList::class.java) to 10,
        Pair(Paragraph::class.java, BulletList::class.java) to 8,
        Pair(Paragraph::class.java, OrderedList::class.java) to 8,
        Pair(BulletList::class.java, Paragraph::class.java) to 8,
        Pair(OrderedList::class.java, Paragraph::class.java) to 8,
        Pair(BulletList::class.java, Heading::class.java) to 10,
        Pair(OrderedList::class.java, Heading::class.java) to 10,
    )

    // 使用ThreadLocal存储上一个处理的块级节点类型
    private val previousBlockType = ThreadLocal<Class<out Node>>()

    // 智能添加间距 - 根据前一个节点类型和当前节点类型决定间距
    private fun addContextualSpacing(visitor: MarkwonVisitor, currentType: Class<out Node>) {
        // If no block has been recorded yet on this thread, no gap is added. Example: a Paragraph
        // followed by a Heading builds the key (Paragraph, Heading), which maps to 12.
        val prevType = previousBlockType.get()
        if (prevType != null) {
            val spacingKey = Pair(prevType, currentType)
            val spacing = nodeSpacingConfig[spacingKey]

            // 只有当配置了间距时才添加
            if (spacing != null && spacing > 0) {
                addSpacing(visitor, spacing)
            }
        }
    }

    // 添加间距换行
    private fun addSpacing(visitor: MarkwonVisitor, spacingDp: Int) {
        // The gap is a real newline character so the span has text to attach to, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended text out of it.
        val spaceSpan = SpannableStringBuilder("\n")
        spaceSpan.setSpan(
            NodeSpacingSpan(spacingDp), 0, spaceSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        visitor.builder().append(spaceSpan)
    }

    // 检查Paragraph是否在紧凑列表中
    private fun isInTightList(paragraph: Paragraph): Boolean {
        // Goes two levels up, because a paragraph's parent is the list item and the item's parent
        // is the list block; any other nesting, or a null ancestor, counts as not tight.
        return paragraph.parent?.parent?.let { parent ->
            (parent as? ListBlock)?.isTight == true
        } ?: false
    }

    override fun configureSpansFactory(builder: MarkwonSpansFactory.Builder) {
        // These setFactory calls replace any factory already registered for the same node types.
        super.configureSpansFactory(builder)
        builder.setFactory(Heading::class.java, ::headingSpans)
        builder.setFactory(Paragraph::class.java, ::paragraphSpans)
        builder.setFactory(Link::class.java, ::linkSpans)
    }

    override fun configureTheme(builder: MarkwonTheme.Builder) {
        super.configureTheme(builder)

        // Sizes go through dp2px; links get a fixed colour and no underline, so the colour and the
        // trailing icon mark them.
        builder.bulletWidth(dp2px(8))
        builder.blockMargin(dp2px(8))
        builder.linkColor(Color.parseColor("#50607a"))
        builder.isLinkUnderlined(false)
    }

    override fun configureVisitor(builder: MarkwonVisitor.Builder) {
        super.configureVisitor(builder)

        builder.on(Link::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as Link)
            }

            fun visit(visitor: MarkwonVisitor, link: Link) {
                // The start offset is taken before the children are rendered, so the link span
                // covers exactly the link text.
                val length = visitor.length()
                visitor.visitChildren(link)
                // The destination must be in the render props before setSpansForNodeOptional runs,
                // because linkSpans calls require on it.
                CoreProps.LINK_DESTINATION[visitor.renderProps()] = link.destination

                visitor.setSpansForNodeOptional(link, length)
                // The icon is appended after the span range is fixed, so this one-space
                // placeholder carrying TopImageSpan sits outside the link span.
                val stringSpan = SpannableStringBuilder(" ")
                val drawable = TopImageSpan(context!!, R.drawable.ah_aic_icon_ai_link)
                stringSpan.setSpan(
                    drawable, 0, stringSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                visitor.builder().append(stringSpan)
            }
        })

        builder.on(SoftLineBreak::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as SoftLineBreak)
            }

            fun visit(visitor: MarkwonVisitor, softLineBreak: SoftLineBreak) {
                // Soft breaks become real line breaks instead of spaces, so single newlines in the
                // source are kept.
                visitor.forceNewLine()
            }
        })

        builder.on(Heading::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as Heading)
            }

            fun visit(visitor: MarkwonVisitor, heading: Heading) {
                // The gap is added after blockStart, so it lands after whatever line break
                // blockStart ensures.
                visitor.blockStart(heading)
                addContextualSpacing(visitor, Heading::class.java)

                val length = visitor.length()
                visitor.visitChildren(heading)

                // The level is set after the children are visited and before the spans are
                // applied, because headingSpans reads it with require.
                CoreProps.HEADING_LEVEL[visitor.renderProps()] = heading.level
                visitor.setSpansForNodeOptional(heading, length)

                visitor.blockEnd(heading)

                // The type is recorded after blockEnd, so the next block is compared against this
                // heading.
                previousBlockType.set(Heading::class.java)
            }
        })

        builder.on(Paragraph::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as Paragraph)
            }

            fun visit(visitor: MarkwonVisitor, paragraph: Paragraph) {
                // 特殊处理：如果在紧凑列表中，不调用blockStart/blockEnd
                val inTightList = isInTightList(paragraph)

                if (!inTightList) {
                    visitor.blockStart(paragraph)
                    addContextualSpacing(visitor, Paragraph::class.java)
                }

                val length = visitor.length()
                visitor.visitChildren(paragraph)

                // The prop is set even when it is false, so any factory reading it sees this
                // paragraph's value and not one left over from an earlier paragraph.
                CoreProps.PARAGRAPH_IS_IN_TIGHT_LIST[visitor.renderProps()] = inTightList

                visitor.setSpansForNodeOptional(paragraph, length)

                // Tight-list paragraphs leave previousBlockType as it was, while paragraphs in
                // loose lists update it and get gaps like top-level ones.
                if (!inTightList) {
                    visitor.blockEnd(paragraph)
                    previousBlockType.set(Paragraph::class.java)
                }
            }
        })

        builder.on(BulletList::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as BulletList)
            }

            fun visit(visitor: MarkwonVisitor, bulletList: BulletList) {
                visitor.blockStart(bulletList)
                // The gap goes only before the list; the items inside get no contextual spacing of
                // their own.
                addContextualSpacing(visitor, BulletList::class.java)

                visitor.visitChildren(bulletList)

                visitor.blockEnd(bulletList)
                // The type is set after all items are visited, so it overrides any Paragraph type
                // recorded inside a loose list.
                previousBlockType.set(BulletList::class.java)
            }
        })

        builder.on(OrderedList::class.java, object : MarkwonVisitor.NodeVisitor {
            override fun visit(visitor: MarkwonVisitor, node: Node) {
                visit(visitor, node as OrderedList)
            }

            fun visit(visitor: MarkwonVisitor, orderedList: OrderedList) {
                visitor.blockStart(orderedList)
                addContextualSpacing(visitor, OrderedList::class.java)

                visitor.visitChildren(orderedList)

                visitor.blockEnd(orderedList)
                // This follows the same order as bullet lists, and the config gives both list
                // kinds the same gaps.
                previousBlockType.set(OrderedList::class.java)
            }
        })
    }

    companion object {
        private fun headingSpans(
            configuration: MarkwonConfiguration, props: RenderProps
        ): Any {
            // require fails if the Heading visitor has not set the level. Level 1 gets size 16 and
            // every other level 15; for example, level 3 gets 15 and no bold.
            val level = CoreProps.HEADING_LEVEL.require(props)

            var textSize = 15;
            if (level == 1) {
                textSize = 16
            }
            val sizeSpan = AbsoluteSizeSpan(dp2px(textSize))

            // Only levels 1 and 2 are bold, and every span in the returned array is applied.
            if (level == 1 || level == 2) {
                return arrayOf(
                    sizeSpan, CustomBoldSpan(true)
                )
            }

            return arrayOf(sizeSpan)
        }

        private fun paragraphSpans(
            configuration: MarkwonConfiguration, props: RenderProps
        ): Any {
            // Every paragraph gets the same size 15, whether or not it sits in a tight list.
            val sizeSpan = AbsoluteSizeSpan(dp2px(15))
            return arrayOf(sizeSpan)
        }

        private fun linkSpans(configuration: MarkwonConfiguration, props: RenderProps): Any {
            // CustomLinkResolver is used when the link is clicked, in place of the configuration's
            // default resolver.
            return LinkSpan(
                configuration.theme(),
                CoreProps.LINK_DESTINATION.require(props),
                CustomLinkResolver()
            )
        }
    }
}
