/*
 * Supplies the create and bind callbacks for one view type of a BaseMultiItemAdapter that holds
 * MultiSearchItem rows. onCreate inflates the given layout and wraps it with holderBuilder. onBind
 * passes the item to the holder together with settings and callbacks read from
 * MultiSearchResultAdapter. It then tags the row view and attaches its click and long-click
 * handlers.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.ItemViewTag
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter.BaseViewHolder
import com.chad.library.adapter4.BaseMultiItemAdapter

class AddItemTypeListener(
    private val layoutId: Int,
    private val holderBuilder: ((View) -> BaseViewHolder),
    private val adapter: MultiSearchResultAdapter,
    private val type: Int,
) : BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, BaseViewHolder> {
    /**
     * Inflates without attaching to parent, because the RecyclerView adds the row itself; viewType
     * is ignored since each listener instance serves a single type.
     */
    override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder {
        return LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
            .let { holderBuilder(it) }!!
    }

    override fun onBind(holder: BaseViewHolder, position: Int, item: MultiSearchItem?) {
        // Asserts the item is non-null; a null item throws NullPointerException here.
        item!!
        // Adapter fields are read again on every bind, so changes to them reach rows bound
        // afterwards.
        holder.bind(
            item,
            position,
            adapter.useTarget,
            adapter.highLightKeywords,
            adapter.suggestSpacePosition,
            adapter.onSuggestClick,
            adapter.onItemClickListener,
            adapter.onTitleClickListener,
            adapter.onChunkImageClick
        )
        holder.itemView.run {
            tag = ItemViewTag(position, item.docId, type, mutableMapOf<String, String>().apply {
                // Only literature and guideline rows get has_original and has_full_text, each set
                // to "1" or "0".
                if (type == ArticleType.LITERATURE.ordinal || type == ArticleType.GUIDELINE.ordinal) {
                    put("has_original", if (item.showReadSourceFlag) "1" else "0")
                    put(
                        "has_full_text",
                        if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0"
                    )
                }
                // Every row gets globalTraceId, with null mapped to an empty value.
                put(
                    "globalTraceId",
                    item.globalTraceId ?: ""
                )
            })
            // The click handler captures the position at bind time and replaces any handler set on
            // an earlier bind.
            setOnClickListener { adapter.onItemClickListener.onItemClick(item, position) }
            setOnLongClickListener {
                adapter.onItemLongClickListener.onItemLongClick(item)
                // Returning true consumes the long press.
                true
            }
        }
    }
}
