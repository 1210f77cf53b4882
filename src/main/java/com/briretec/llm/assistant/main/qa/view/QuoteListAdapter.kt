/*
 * Renders a list of MultiSearchItem quotes, with text styled by SearchListTypeLabel, and
 * highlights one selected row. The selection lives in selectPosition. handleSelectPosition changes
 * it and rebinds all rows. onBindViewHolder compares each bound position against it to pick either
 * a rounded drawable or a themed colour background.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.qa.SearchListTypeLabel
import com.chad.library.adapter4.BaseQuickAdapter

/**
 * The default of -1 matches no adapter position, so no row is highlighted until
 * handleSelectPosition sets one.
 */
internal class QuoteListAdapter(list: List<MultiSearchItem>, var selectPosition: Int = -1) :
    BaseQuickAdapter<MultiSearchItem, QuoteListAdapter.ItemPreciseAnswerQuoteViewHolder>(list) {


    /**
     * Rebinding every row means the previously highlighted row is redrawn with the plain
     * background as well.
     */
    fun handleSelectPosition(pop: Int) {
        this.selectPosition = pop
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ItemPreciseAnswerQuoteViewHolder,
        position: Int,
        item: MultiSearchItem?
    ) {
        // A null item skips text styling, but its background is still chosen below.
        item?.let {
            SearchListTypeLabel.setSpan(holder.tvQuoteText, it)
        }
        if (position == selectPosition) {
            holder.itemView.setBackgroundResource(R.drawable.ah_aic_shape_solideefcf4_corner6)
        } else {
            // The colour resource is looked up by name at runtime in the app's package rather than
            // through a compiled R id.
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                        context.resources
                            .getIdentifier("token_bg_elevated", "color", context.packageName)
                )
            )
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ItemPreciseAnswerQuoteViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_ah_aic_precise_answer_quote_select_item, parent, false)
        return ItemPreciseAnswerQuoteViewHolder(view)
    }

    class ItemPreciseAnswerQuoteViewHolder(
        view: View,
        val tvQuoteText: TextView = view.findViewById(R.id.tv_quote_text)
    ) : RecyclerView.ViewHolder(view)

}
