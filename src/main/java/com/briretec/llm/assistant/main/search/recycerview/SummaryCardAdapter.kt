/*
 * Shows each multi-search item as a summary card with a title line and one combined author and
 * date line. onCreateViewHolder inflates the card layout, and the ViewHolder looks up both text
 * views once. onBindViewHolder then fills those views for each position. A click on a card goes
 * through a replaceable listener, which by default passes the clicked item to handleJump.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.MultiSearchItem

class SummaryCardAdapter(val items: List<MultiSearchItem>) :
    RecyclerView.Adapter<SummaryCardAdapter.ViewHolder>() {

    /**
     * The click lambda reads this property only when a card is clicked, so replacing it also
     * affects cards that are already bound.
     */
    var onItemClickListener: MultiSearchResultAdapter.OnItemClickListener =
        MultiSearchResultAdapter.OnItemClickListener { item, _ ->
            handleJump(item)
        }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_multi_search_sumary_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.setOnClickListener {
            onItemClickListener.onItemClick(items[position], position)
        }

        val item = items[position]

        item.buildTitle(
            holder.tvTitle,
            ArrayList(),
            item.originalLang ?: ""
        )

        // An explicit authorShow takes priority over the built author list, and the result is null
        // when neither is present.
        val authorShow = item.authorShow ?: item.authorList?.buildAuthor()
        val publishDate = item.publicationDate.buildPublishDate()

        // authorShow和publishDate都为空时隐藏；authorShow有值时，对publishDate和authorShow进行拼接
        if (authorShow.isNullOrBlank() && publishDate.isBlank()) {
            holder.tvAuthor.visibility = View.GONE
        } else {
            holder.tvAuthor.visibility = View.VISIBLE
            if (authorShow.isNullOrEmpty()) {
                holder.tvAuthor.text = item.publicationDate.buildPublishDate()
            } else {
                val publishDate = item.publicationDate.buildPublishDate()
                // The date comes first, so date D and author A give "D | A", while a blank date
                // leaves only the author.
                val authorWithDate = if (publishDate.isBlank()) authorShow else "$publishDate | $authorShow"
                holder.tvAuthor.text = authorWithDate
            }
        }
    }

    class ViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        val tvAuthor: TextView = view.findViewById(R.id.tv_author_date)
    ) : RecyclerView.ViewHolder(view)
}
