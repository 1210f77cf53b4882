/*
 * Shows a filter panel for one search mode at a time: a title, a subtitle, an icon, a close button
 * and a vertical container of filter rows. Every show method clears the container and
 * filterViewList together, then builds the rows for its mode. Disease and drug modes get one
 * category button, guideline mode gets one multi-select row, and literature mode gets an optional
 * single-select time row plus a multi-select row. The getters read selections back from
 * filterViewList by position, so they depend on the row order the show methods build.
 * measureHeightByDate estimates the panel height from the current row count.
 */
package com.briretec.llm.assistant.main.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px

class SearchInputFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val tvTitle: TextView
    private val tvSubTitle: TextView
    private val icon: ImageView
    private val filterContainer: LinearLayout

    /**
     * Holds the FilterItemsSelectView of each scroll row, in the order the rows were added.
     * Disease and drug modes add no entry, so the list is empty there and the getters fall back to
     * empty lists.
     */
    private val filterViewList = mutableListOf<FilterItemsSelectView>()

    var onDiseaseCategoryViewClick: (() -> Unit)? = null
    var onDrugCategoryViewClick: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null

    var searchType: SearchType? = null

    /**
     * True when showLiterature built a time row. That row then sits at index 0 of filterViewList
     * and pushes the other row to index 1.
     */
    private var literatureHasTimeRow = false

    private val filterRowSpacing = 12.dp2px()
    private val filterBottomPadding = 18.dp2px()

    /**
     * Cached measured heights, where 0 means not yet measured, so measureHeightByDate measures
     * each one only once.
     */
    private var buttonMeasureHeight = 0
    private var titleMeasureHeight = 0

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_search_input_filter_view, this, true)
        tvTitle = view.findViewById(R.id.search_input_filter_title)
        tvSubTitle = view.findViewById(R.id.search_input_filter_sub_title)
        icon = view.findViewById(R.id.search_input_filter_title_icon)
        // The close view does not change this view's visibility; it only invokes onClose if one is
        // set.
        view.findViewById<View>(R.id.search_input_filter_close).click {
            onClose?.invoke()
        }
        filterContainer = view.findViewById(R.id.search_input_filter_list_container)
    }


    /**
     * Wraps a new FilterItemsSelectView in a horizontal scroller with no scrollbar and records it
     * in filterViewList. Calling this is what makes a row readable by the getters. isMultiSelect
     * is passed straight to submit.
     */
    private fun createScrollContainer(filterItems: List<SearchFilterItem>, isMultiSelect: Boolean): HorizontalScrollView {
        val filterItemsSelectView = FilterItemsSelectView(context)
        filterItemsSelectView.submit(filterItems, isMultiSelect)
        filterViewList.add(filterItemsSelectView)

        val scrollView = HorizontalScrollView(context)
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.addView(filterItemsSelectView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        scrollView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        return scrollView
    }

    fun getGuidelineSelectList(): List<SearchFilterItem> {
        // Selections are returned only while the view is visible in GUIDELINE mode. The single
        // guideline row is at index 0, and an empty guideline list builds no row, which gives an
        // empty result.
        return if (this.visibility == VISIBLE && searchType == SearchType.GUIDELINE) {
            filterViewList.getOrNull(0)?.getSelectedItems() ?: mutableListOf()
        } else {
            mutableListOf()
        }
    }

    /**
     * Returns the selections of the time row and the other row, in that order, only while visible
     * in LITERATURE mode. A missing row gives an empty list in its place.
     */
    fun getLiteratureSelectList(): Pair<List<SearchFilterItem>, List<SearchFilterItem>> {
        return if (this.visibility == VISIBLE && searchType == SearchType.LITERATURE) {
            val timeRow = if (literatureHasTimeRow) filterViewList.getOrNull(0) else null
            // With a time row the other row is at index 1, otherwise at index 0. For example,
            // showLiterature(emptyList(), q) leads to Pair(empty, selections from the q row).
            val qRow = filterViewList.getOrNull(if (literatureHasTimeRow) 1 else 0)
            Pair(timeRow?.getSelectedItems() ?: mutableListOf(),
                qRow?.getSelectedItems() ?: mutableListOf())
        } else {
            val pair = Pair(mutableListOf<SearchFilterItem>(), mutableListOf<SearchFilterItem>())
            pair
        }
    }


    /**
     * Estimates the panel height without a layout pass. It adds the title's unconstrained height,
     * both top margins, one button height per container child, filterRowSpacing between children
     * and filterBottomPadding. Every row, scroll rows included, is assumed to be as tall as the
     * category item layout.
     */
    fun measureHeightByDate(): Int {
        if(titleMeasureHeight == 0) {
            tvTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            titleMeasureHeight = tvTitle.measuredHeight
        }

        if (buttonMeasureHeight == 0) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ah_aic_category_search_item, null, false)
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            buttonMeasureHeight = view.measuredHeight
        }

        val topMarginHeight = (tvTitle.layoutParams as MarginLayoutParams).topMargin
        // Gaps sit only between rows: 2 rows give 1 × filterRowSpacing, and an empty container
        // gives 0 rather than a negative value.
        val rowSpacingHeight = (filterContainer.childCount - 1).coerceAtLeast(0) * filterRowSpacing
        val layoutTopMargin = (filterContainer.layoutParams as MarginLayoutParams).topMargin
        return titleMeasureHeight + topMarginHeight + layoutTopMargin +
                rowSpacingHeight + buttonMeasureHeight * filterContainer.childCount + filterBottomPadding
    }

    fun showDisease() {
        searchType = SearchType.DISEASE
        tvTitle.text = "查疾病"
        tvSubTitle.text = "13000+疾病诊疗知识"
        icon.setImageResource(R.drawable.ah_aic_search_type_icon_diseases)

        // Clearing both together keeps filterViewList positions in step with the rows. The button
        // added below is not put in filterViewList.
        filterContainer.removeAllViews()
        filterViewList.clear()

        val button = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_category_search_item, null, false)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = 20.dp2px()
        this.filterContainer.addView(button, params)
        button.findViewById<View>(R.id.category_search_item_name)
            .click { this.onDiseaseCategoryViewClick?.invoke() }
    }

    fun showDrug() {
        searchType = SearchType.DRUG
        tvTitle.text = "找药品"
        tvSubTitle.text = "6W+药品说明书及合理用药指导"

        filterContainer.removeAllViews()
        filterViewList.clear()

        val button = LayoutInflater.from(context)
            .inflate(R.layout.ah_aic_category_search_item, null, false)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.leftMargin = 20.dp2px()
        this.filterContainer.addView(button, params)
        button.findViewById<View>(R.id.category_search_item_name)
            .click { this.onDrugCategoryViewClick?.invoke() }
    }

    fun showGuideline(list: List<SearchFilterItem>) {
        searchType = SearchType.GUIDELINE
        tvTitle.text = "搜指南"
        tvSubTitle.text = "3W+中华医学会等国内外权威指南"
        icon.setImageResource(R.drawable.ah_aic_search_type_icon_guide)

        filterContainer.removeAllViews()
        filterViewList.clear()

        // An empty list leaves the container empty, so getGuidelineSelectList then returns an
        // empty list.
        if (list.isNotEmpty()) {
            filterContainer.addView(
                createScrollContainer(list, true),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
        }
    }

    fun showLiterature(timeList: List<SearchFilterItem>, qList: List<SearchFilterItem>) {
        searchType = SearchType.LITERATURE
        tvTitle.text = "搜文献"
        tvSubTitle.text = "中文版PubMed 千万级海量文献"
        icon.setImageResource(R.drawable.ah_aic_search_type_icon_literature)

        filterContainer.removeAllViews()
        filterViewList.clear()

        // Recorded from timeList so that getLiteratureSelectList can map indexes to rows.
        literatureHasTimeRow = timeList.isNotEmpty()
        if (timeList.isNotEmpty()) {
            // Time choices are single-select, while the row added below is multi-select.
            filterContainer.addView(
                createScrollContainer(timeList, false),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            )
        }

        if (qList.isNotEmpty()) {
            val row = createScrollContainer(qList, true)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The spacing margin is added only when a time row comes before this one, which
            // matches the childCount − 1 gaps that measureHeightByDate counts.
            if (filterContainer.childCount > 0) {
                params.topMargin = filterRowSpacing
            }
            filterContainer.addView(
                row,
                params
            )
        }
    }
}
