package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.qa.view.RightToLeftLayoutView
import com.chad.library.adapter4.BaseMultiItemAdapter

class MultiAIAnswerRetrieveAdapter(val data: List<MultiSearchItem>) :
    BaseMultiItemAdapter<MultiSearchItem>(data) {

    /**
     * All four types inflate the same layout and differ only in their holder class.
     */
    init {
        addItemType(ArticleType.LITERATURE.ordinal, R.layout.item_multi_ai_answer_retrieve_comm) {
            LiteratureViewHolder(it)
        }
        addItemType(ArticleType.GUIDELINE.ordinal, R.layout.item_multi_ai_answer_retrieve_comm) {
            GuideViewHolder(it)
        }
        addItemType(ArticleType.DISEASE.ordinal, R.layout.item_multi_ai_answer_retrieve_comm) {
            DiseaseViewHolder(it)
        }
        addItemType(ArticleType.DRUG.ordinal, R.layout.item_multi_ai_answer_retrieve_comm) {
            DrugViewHolder(it)

        }
    }

    // Registers a view type that inflates the given layout and binds items through BaseViewHolder.bind
    private fun <T : BaseViewHolder> MultiAIAnswerRetrieveAdapter.addItemType(
        type: Int,
        layoutId: Int,
        holderBuilder: (View) -> T
    ) {
        addItemType(type, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, T> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): T {
                // Inflating with attachToRoot false gives the view the parent's layout params but
                // leaves attaching it to RecyclerView.
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                return holderBuilder(view)
            }

            override fun onBind(holder: T, position: Int, item: MultiSearchItem?) {
                // Items must be non-null here; a null item throws at this call.
                holder.bind(item!!, position)
            }
        })
    }

    override fun getItemViewType(position: Int, list: List<MultiSearchItem>): Int {
        // Maps each item's docType to the view-type id registered in init. Both sides use
        // ArticleType ordinals, so reordering the enum shifts the ids in step.
        if (position < 0) {
            return ArticleType.LITERATURE.ordinal
        }
        // Any docType not listed here, including null, is shown with the literature holder.
        return when (list[position].docType) {

            "PAPER" -> ArticleType.LITERATURE.ordinal
            "GUIDE_BOOK" -> ArticleType.GUIDELINE.ordinal
            "DISEASE" -> ArticleType.DISEASE.ordinal
            "DRUG" -> ArticleType.DRUG.ordinal
            "SUGGEST_KEY"->ArticleType.SUGGEST_KEY.ordinal

            else -> ArticleType.LITERATURE.ordinal
        }
    }

    /**
     * Every registered holder extends this so the shared onBind can call bind without knowing the
     * concrete type.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(item: MultiSearchItem,position:Int)

    }

    /**
     * The default parameters run findViewById once, when the holder is created, so bind only
     * writes to cached views.
     */
    class LiteratureViewHolder(
        view: View,
        private val tvTitle: TextView = view.findViewById(R.id.tv_title),
        private val llBottom: RightToLeftLayoutView = view.findViewById(R.id.ll_bottom),
        private val tvPubSource: TextView = view.findViewById(R.id.tv_pub_source),
        private val llTag: LinearLayout = view.findViewById(R.id.ll_tag)
    ) : BaseViewHolder(view){
        override fun bind(item: MultiSearchItem, position: Int) {
            setTitle(item, tvTitle, mutableListOf());
            setContent(item, itemView.context, llBottom, tvPubSource, llTag)
        }
    }
    class GuideViewHolder(
        view: View,
        private val tvTitle: TextView = view.findViewById(R.id.tv_title),
        private val llBottom: RightToLeftLayoutView = view.findViewById(R.id.ll_bottom),
        private val tvPubSource: TextView = view.findViewById(R.id.tv_pub_source),
        private val llTag: LinearLayout = view.findViewById(R.id.ll_tag)
    ) : BaseViewHolder(view) {
        override fun bind(item: MultiSearchItem, position: Int) {
            setTitle(item, tvTitle, mutableListOf());
            setContent(item, itemView.context, llBottom, tvPubSource, llTag)
        }
    }
    class DiseaseViewHolder(
        view: View,
        val tvTitle: TextView = view.findViewById(R.id.tv_title),
        private val llBottom: RightToLeftLayoutView = view.findViewById(R.id.ll_bottom),
        private val tvPubSource: TextView = view.findViewById(R.id.tv_pub_source),
        private val llTag: LinearLayout = view.findViewById(R.id.ll_tag)
    ) : BaseViewHolder(view) {
        override fun bind(item: MultiSearchItem, position: Int) {
            setTitle(item, tvTitle, mutableListOf());
            setContent(item, itemView.context, llBottom, tvPubSource, llTag)
        }
    }

    class DrugViewHolder(
        view: View,
        private val tvTitle: TextView = view.findViewById(R.id.tv_title),
        private val llBottom: RightToLeftLayoutView = view.findViewById(R.id.ll_bottom),
        private val tvPubSource: TextView = view.findViewById(R.id.tv_pub_source),
        private val llTag: LinearLayout = view.findViewById(R.id.ll_tag)
    ) : BaseViewHolder(view) {
        override fun bind(item: MultiSearchItem, position: Int) {

            setTitle(item, tvTitle, mutableListOf());
            setContent(item, itemView.context, llBottom, tvPubSource, llTag)
        }
    }


}
