/*
 * Shows the cited source documents under an answer as a vertical stack: a bold header row, a
 * RecyclerView backed by MultiSearchResultAdapter, and a footer whose click runs moreClick.
 * setData clears each item's selection and submits the list to the adapter. An item click sends a
 * click event and then passes the item to handleJump. The host has to call onParentScroll as its
 * scrolling parent moves. Only then are exposure events sent, at most one per docId, with the sent
 * ids kept in quoteExposedItems. Both kinds of event first merge in the map from the builder given
 * to setTrackParamsBuilder. That builder is read when each event fires, so it can be set after
 * setData.
 */
package com.briretec.llm.assistant.main.qa.view

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.search.ItemViewTag
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.UseTarget
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.ExcludeFontPaddingTextView

class IntelligentAnswerQuoteListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Invoked once per click or exposure event, so the map reflects state at that moment; while
     * null, events carry only their own keys.
     */
    private var mTrackParamsBuilder: (() -> Map<String, String>)? = null

    private val mAdapter: MultiSearchResultAdapter by lazy {
        MultiSearchResultAdapter(mutableListOf(), emptyList(), "", UseTarget.QA_QUOTE).apply {
            // A missing docId or docType is sent as an empty string, and has_full_text is "1" when
            // the item has either an original PDF or HTML content.
            setOnItemClickListener { item, itemIndex ->
                trackClicked(
                    page = "/BrireTecMall.ali_dr.qa",
                    arg1 = "/BrireTecMall.ali_dr.qa_ai_summary_source_doc_clk",
                    spm = "a2jk0e.qa.ai_summary_source_doc.clk"
                ) {
                    // Builder params go in first, so the item keys put after them replace any key
                    // with the same name.
                    this.putAll(mTrackParamsBuilder?.invoke() ?: mutableMapOf())
                    put("docid", item.docId ?: "")
                    put("index", itemIndex.toString())
                    put("doc_type", item.docType ?: "")
                    put("has_original", if (item.showReadSourceFlag) "1" else "0")
                    put("has_full_text", if(item.hasOriginalPdf || item.hasHtmlContent) "1" else "0")
                }
                handleJump(item, "qa_source_doc")
            }
        }
    }
    /**
     * Read at click time, so it may be assigned after the view is built.
     */
    var moreClick: (() -> Unit)? = null

    private val mRecycleView by lazy {
        RecyclerView(context).apply {
            // onParentScroll casts this back to LinearLayoutManager, so it must stay one.
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    private val more by lazy {
        // Inflated with a null root, so the layout's root layout_ attributes are dropped and
        // addView supplies this LinearLayout's default params.
        LayoutInflater.from(context).inflate(R.layout.ah_aic_answer_quote_more, null).apply {
            click { moreClick?.invoke() }
        }
    }

    /**
     * Never cleared, so a docId already reported is not reported again even after setData gives a
     * new list.
     */
    private val quoteExposedItems by lazy { mutableSetOf<String>() }

    init {
        orientation = VERTICAL
        // The order of addView calls sets the top-to-bottom order: header, list, then footer.
        addView(createHeadView())
        addView(mRecycleView)
        addView(more)
    }

    private fun createHeadView(): View {
        return LinearLayout(context).apply {
            // The header is 18dp high with a 22dp gap below it.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 18.dp2px()).apply { bottomMargin = 22.dp2px() }
            this.orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(IconFont(context).apply {
                layoutParams = LinearLayout.LayoutParams(18.dp2px(), 18.dp2px())
                setText(R.string.ah_aic_iconfont_catalog)
                setTextColor(context.resources.getColor(R.color.token_text_primary))
                gravity = Gravity.CENTER
            })

            addView(ExcludeFontPaddingTextView(context).apply {
                textSize = 15f
                text = "参考来源"
                typeface = Typeface.DEFAULT_BOLD
                // The same colour token as the icon, looked up by name in the app's package at
                // runtime.
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier(
                            "token_text_primary", "color",
                            context.packageName
                        )
                    )
                )

                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = 5.dp2px()
                }
            })
        }
    }

    /**
     * True only when no part of the view is clipped vertically and its global top and bottom lie
     * inside the container's visible rect. For example, a 100px item with 40px scrolled off has a
     * visible height of 60, which is not 100, so it returns false.
     */
    private fun isViewVisibleInScrollContainer(view: View, scrollContainer: ViewGroup): Boolean {
        val visibleRect = Rect()
        val scrollContainerRect = Rect()

        view.getGlobalVisibleRect(visibleRect)
        scrollContainer.getGlobalVisibleRect(scrollContainerRect)

        // Only the vertical extent is compared; horizontal position is ignored.
        return visibleRect.height() == view.height &&
                visibleRect.top >= scrollContainerRect.top &&
                visibleRect.bottom <= scrollContainerRect.bottom
    }

    // Reports each document once, when its item is fully visible inside the scroll parent.
    fun onParentScroll(scrollParent: ViewGroup) {
        // These positions only cover items the RecyclerView itself treats as visible, and the
        // scroll-parent check below narrows them further.
        val layoutManager = mRecycleView.layoutManager as LinearLayoutManager
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // With no children both positions are -1, so the loop runs once; findViewByPosition then
        // gives null and the tag check skips it.
        for (i in firstVisibleItem..lastVisibleItem) {
            val view = layoutManager.findViewByPosition(i)

            val itemViewTag = view?.tag as? ItemViewTag
            val docId = itemViewTag?.docId
            // Items without an ItemViewTag or with an empty docId are never reported.
            if (itemViewTag == null || docId.isNullOrEmpty()) {
                continue
            }
            if (quoteExposedItems.contains(docId)) {
                continue
            }

            if (view != null && isViewVisibleInScrollContainer(view, scrollParent)) {
                // The id is recorded before tracking, so a document shown at two positions is
                // reported only for the first one that becomes fully visible.
                quoteExposedItems.add(docId)
                trackExposure(
                    page = "/BrireTecMall.ali_dr.qa",
                    arg1 = "/BrireTecMall.ali_dr.qa_ai_summary_source_doc_exp",
                    spm = "a2jk0e.qa.ai_summary_source_doc.exp"
                ) {
                    this.putAll(mTrackParamsBuilder?.invoke() ?: mutableMapOf())
                    put("index", i.toString())
                    put("docid", docId)
                    // itemType is read as an ArticleType ordinal, and ext entries go in last, so
                    // they override earlier keys.
                    put("doc_type", ArticleType.fromOrdinal(itemViewTag.itemType).value)
                    itemViewTag.ext?.let { putAll(it) }
                }
            }
        }
    }

    fun setData(mData: MutableList<MultiSearchItem>) {
        // Mutates the caller's items in place before the adapter gets the list.
        mData.forEach { it.isSelect = false }
        mAdapter.submitList(mData)
    }

    fun setTrackParamsBuilder(trackParamsBuilder: () -> Map<String, String>) {
        mTrackParamsBuilder = trackParamsBuilder
    }
}
