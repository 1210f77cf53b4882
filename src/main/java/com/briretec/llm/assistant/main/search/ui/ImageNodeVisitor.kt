/*
 * Renders an ImageNode as one space character that carries a fixed placeholder drawable and a
 * clickable span, then appends it to the Markwon output.
 */
package com.briretec.llm.assistant.main.search.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import com.briretec.llm.assistant.main.R
import io.noties.markwon.MarkwonVisitor

/**
 * 自定义 ImageNode 渲染器，将 ImageNode 替换为带点击 span 的 ImageSpan
 */
class ImageNodeVisitor(private val context: Context) : MarkwonVisitor.NodeVisitor<ImageNode> {

    override fun visit(visitor: MarkwonVisitor, imageNode: ImageNode) {
        //在对应位置放置占位 Drawable

        val drawable = context.getDrawable(R.drawable.briretec_aichat_icon_summary_close)!!
        // ImageSpan draws using the drawable's bounds, so without them the image would have zero
        // size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        // 点击行为：当前为空操作
        val clickableSpan = ImageClickableSpan(context, drawable) {}

        val sb = SpannableStringBuilder()
        sb.append(" ")
        // Both spans cover the single space (range 0 to 1), and the node's destination is kept as
        // the ImageSpan source.
        sb.setSpan(ImageSpan(drawable, imageNode.destination), 0, 1, 0)
        sb.setSpan(clickableSpan, 0, 1, 0)
        visitor.builder().append(sb)
    }
}
