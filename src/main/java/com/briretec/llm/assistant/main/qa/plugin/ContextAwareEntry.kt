/*
 * Binds one parsed Markdown node per recycler row through Markwon's adapter, rendering it into a
 * TextView that is either found by id in the inflated layout or is the layout root. Before
 * rendering, the bottom margin is chosen from the neighbour nodes in previousNode and nextNode.
 * Both are cleared after each bind, so the caller must set them just before each bindHolder call.
 */
package com.briretec.llm.assistant.main.qa.plugin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

import com.briretec.llm.assistant.main.utils.dp2px

import io.noties.markwon.Markwon
import io.noties.markwon.recycler.MarkwonAdapter.Entry
import io.noties.markwon.recycler.MarkwonAdapter.Holder

import org.commonmark.node.Heading
import org.commonmark.node.Node

class ContextAwareEntry private constructor(
    @LayoutRes private val layoutResId: Int,
    @IdRes private val textViewIdRes: Int
) : Entry<Node, Holder>() {

    interface StyleAdjuster {
        // 回调，用于修改样式
        fun adjustStyle(
            textView: TextView,
            currentNode: Node,
            previousNode: Node?,
            nextNode: Node?
        )
    }

    var previousNode: Node? = null
    var nextNode: Node? = null

    companion object {
        fun create(
            @LayoutRes layoutResId: Int,
            @IdRes textViewIdRes: Int
        ): ContextAwareEntry {
            return ContextAwareEntry(layoutResId, textViewIdRes)
        }

        fun createTextViewIsRoot(
            @LayoutRes layoutResId: Int
        ): ContextAwareEntry {
            // Id 0 makes findTextView cast the inflated root itself to TextView instead of
            // searching for a child.
            return ContextAwareEntry(layoutResId, 0)
        }
    }

    fun clearNodeContext() {
        previousNode = null
        nextNode = null
    }

    // 调整样式的方法
    private fun adjustStyle(
        textView: TextView,
        currentNode: Node,
        previousNode: Node?,
        nextNode: Node?
    ) {
        val currentMargin = textView.layoutParams as ViewGroup.MarginLayoutParams
        // A paragraph followed by a heading gets 10dp; a heading before a heading, or any node
        // with nextNode null, gets 8dp.
        if (nextNode is Heading && currentNode !is Heading) {
            currentMargin.bottomMargin = dp2px(10)
        } else {
            currentMargin.bottomMargin = dp2px(8)
        }
    }

    override fun id(node: Node): Long {
        return node.hashCode().toLong()
    }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(layoutResId, parent, false))
    }

    private fun findTextView(itemView: View): TextView {
        return if (textViewIdRes == 0) {
            itemView as TextView
        } else {
            itemView.findViewById<TextView>(textViewIdRes)!!
        }
    }

    override fun bindHolder(markwon: Markwon, holder: Holder, node: Node) {
        val textView = findTextView(holder.itemView)

        // adjustStyle casts the TextView's layout params to MarginLayoutParams, so the TextView's
        // parent must supply margin params.
        this.adjustStyle(textView,node,previousNode,nextNode)
        markwon.setParsedMarkdown(textView,markwon.render(node))
        clearNodeContext()
    }
}
