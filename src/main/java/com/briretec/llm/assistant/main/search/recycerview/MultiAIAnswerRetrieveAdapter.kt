/*
 * Renders a list of search results in a RecyclerView with one view holder class per ArticleType,
 * all inflating the same item layout. getItemViewType maps each item's docType string to an enum
 * ordinal, and that ordinal picks the holder registered in init. Every holder resolves its views
 * once and then delegates to the setTitle and setContent extensions, which do the rendering.
 * setTitle picks a title language from originalLang, and setContent fills the bottom row per
 * docType, building literature tags through renderTagText. Holders are recycled, so setContent
 * sets llBottom visibility on every path and empties the tag container before it adds tags.
 */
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
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.briretec.llm.assistant.main.search.SearchTagColors
import com.briretec.llm.assistant.main.utils.SpanUtils
import com.briretec.llm.assistant.main.utils.TextHeightLight
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.views.ExcludeFontPaddingTextView

/**
 * The list is handed to BaseMultiItemAdapter, which supplies the items to getItemViewType and
 * onBind.
 */
class MultiAIAnswerRetrieveAdapter(val data: List<MultiSearchItem>) :
    BaseMultiItemAdapter<MultiSearchItem>(data) {

    /**
     * Registration and getItemViewType both use ArticleType ordinals, so the view type numbers
     * stay in step even if the enum is reordered. Only the holder class differs between the four
     * types, not the layout.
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
        // Wraps the local inflate-and-build pair in the base adapter's listener, so each type only
        // needs a layout id and a holder constructor.
        addItemType(type, object : BaseMultiItemAdapter.OnMultiItemAdapterListener<MultiSearchItem, T> {
            override fun onCreate(context: Context, parent: ViewGroup, viewType: Int): T {
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
                return holderBuilder(view)
            }

            override fun onBind(holder: T, position: Int, item: MultiSearchItem?) {
                // Binding expects a non-null item; a null here throws NullPointerException before
                // bind runs.
                holder.bind(item!!, position)
            }
        })
    }

    /**
     * A negative position returns LITERATURE without indexing the list, so no out-of-bounds lookup
     * happens. "SUGGEST_KEY" and any unrecognised docType also fall back to LITERATURE, so they
     * bind through LiteratureViewHolder.
     */
    override fun getItemViewType(position: Int, list: List<MultiSearchItem>): Int {
        if (position < 0) {
            return ArticleType.LITERATURE.ordinal
        }
        return when (list[position].docType) {

            "PAPER" -> ArticleType.LITERATURE.ordinal
            "GUIDE_BOOK" -> ArticleType.GUIDELINE.ordinal
            "DISEASE" -> ArticleType.DISEASE.ordinal
            "DRUG" -> ArticleType.DRUG.ordinal
            "SUGGEST_KEY"->ArticleType.LITERATURE.ordinal

            else -> ArticleType.LITERATURE.ordinal
        }
    }

    /**
     * Gives the adapter one bind(item, position) call for every holder type; none of the holders
     * shown here use position.
     */
    abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(item: MultiSearchItem,position:Int)

    }

    /**
     * The default constructor arguments run findViewById once when the holder is created, so
     * repeated binds reuse the same view references.
     */
    class LiteratureViewHolder(
        view: View,
        private val tvTitle: TextView = view.findViewById(R.id.tv_title),
        private val llBottom: RightToLeftLayoutView = view.findViewById(R.id.ll_bottom),
        private val tvPubSource: TextView = view.findViewById(R.id.tv_pub_source),
        private val llTag: LinearLayout = view.findViewById(R.id.ll_tag)
    ) : BaseViewHolder(view){
        override fun bind(item: MultiSearchItem, position: Int) {
            // Passing an empty key list means the title is shown with nothing highlighted.
            item.setTitle(tvTitle, mutableListOf())
            item.setContent(itemView.context, llBottom, tvPubSource, llTag)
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
            item.setTitle(tvTitle, mutableListOf())
            item.setContent(itemView.context, llBottom, tvPubSource, llTag)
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
            item.setTitle(tvTitle, mutableListOf())
            item.setContent(itemView.context, llBottom, tvPubSource, llTag)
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

            item.setTitle(tvTitle, mutableListOf())
            item.setContent(itemView.context, llBottom, tvPubSource, llTag)
        }
    }


}

/**
 * When textColor is null, both text and background colours come from SearchTagColors.sourceTag,
 * keyed on the tag text and the current uiMode, and a 2dp rounded rectangle is drawn. Otherwise
 * backId is applied only when it is above 0. The literature path passes no textColor, so it always
 * takes the generated background branch.
 */
@SuppressLint("ResourceAsColor")
private fun renderTagText(context: Context, textStr: String, container: ViewGroup, textColor: Int? = null, @DrawableRes backId: Int = R.drawable.shape_solid1a50607a_corner2, isBold: Boolean = false, marginEnd: Int = 4) {
    val textView = ExcludeFontPaddingTextView(context)
    val tagColor = SearchTagColors.sourceTag(textStr, context.resources.configuration.uiMode)
    // The view is added first so the container assigns it default layout params, which the next
    // line casts to MarginLayoutParams.
    container.addView(textView)
    val layoutParams = textView.layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    // A marginEnd of 0, as the literature call passes, leaves the end margin untouched.
    if (marginEnd > 0) {
        layoutParams.marginEnd = dp2px(marginEnd)
    }
    textView.setPadding(dp2px(4), dp2px(2), dp2px(4), dp2px(2))
    textView.setTextColor(textColor ?: tagColor.textColor)
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    if (textColor == null) {
        textView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dp2px(2f)
            setColor(tagColor.backgroundColor)
        }
    } else if (backId > 0) {
        textView.setBackgroundResource(backId)
    }
    if (isBold) {
        textView.typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
    }
    textView.text = textStr
}

/**
 * Each docType branch decides whether the bottom row shows and what goes in it. Branching compares
 * against ArticleType.value rather than the docType strings that getItemViewType matches.
 */
@SuppressLint("ResourceAsColor")
fun MultiSearchItem.setContent(context: Context, llBottom: RightToLeftLayoutView, tvPubSource: TextView, llTag: LinearLayout) {
    if (docType == ArticleType.LITERATURE.value) {
        // The row is hidden only when both source and tags are absent. For example, with source
        // "X" and null tags, the row shows "X" and the tag container is emptied.
        if (publicationSource.isNullOrBlank() && tagList.isNullOrEmpty()) {
            llBottom.isVisible = false
        } else {
            llBottom.setSpacePx(4.dp2px())
            llBottom.isVisible = true
            if (!this.publicationSource.isNullOrBlank()) {
                tvPubSource.visibility = View.VISIBLE
                tvPubSource.text = publicationSource
            } else {
                tvPubSource.visibility = View.GONE
            }
            // Clears tags left over from a previously bound item before new ones are added.
            llTag.removeAllViews()
            if (!this.tagList.isNullOrEmpty()) {
                tagList?.forEach {
                    // Each tag entry carries a list of strings, and every string becomes its own
                    // tag view. Entries with 2 and 3 values produce 5 views.
                    it.`val`.forEach {
                        renderTagText(context, it, llTag, backId = 0, marginEnd = 0)
                    }
                }
            }
        }
    } else if (docType == ArticleType.GUIDELINE.value) {
        llTag.removeAllViews()
        if (this.publisherAcronym.isNullOrBlank()) {
            llBottom.isVisible = false
        } else {
            llBottom.isVisible = true
            tvPubSource.visibility = View.VISIBLE
            // Newline characters are stripped, so the acronym shows as a single line of text.
            tvPubSource.text = publisherAcronym!!.replace("\n", "")
        }
    } else if (docType == ArticleType.DRUG.value) {
        llTag.removeAllViews()
        if (this.producerName.isNullOrBlank()) {
            llBottom.isVisible = false
        } else {
            llBottom.isVisible = true
            tvPubSource.visibility = View.VISIBLE
            tvPubSource.text = producerName
        }
    } else {
        // Every other docType, disease included, hides the whole row and leaves tvPubSource and
        // llTag as they were.
        llBottom.isVisible = false
    }
}

/**
 * A null or "zh" originalLang prefers titleZh, then titleEN, then title, then an empty string. Any
 * other language prefers titleEN first. For example, with "en", a null titleEN and a titleZh of
 * "X", the title shown is "X".
 */
fun MultiSearchItem.setTitle(tvTitle: TextView, highLightKeys: List<String>) {
    SpanUtils.with(tvTitle).append(
        when (this.originalLang) {
            null, "zh" -> {
                TextHeightLight.matcherSearchTitle(
                    titleZh ?: titleEN ?: title ?: "", highLightKeys, Color.parseColor("#ff5000"), true, false
                )
            }
            else -> {
                TextHeightLight.matcherSearchTitle(
                    titleEN ?: titleZh ?: title ?: "", highLightKeys, Color.parseColor("#ff5000"), true, false
                )
            }

        }
    ).create()
}
