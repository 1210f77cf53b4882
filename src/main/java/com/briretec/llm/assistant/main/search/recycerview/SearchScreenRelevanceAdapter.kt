/*
 * Builds the single sort-option view for a dialog or popup and keeps its highlight in step with
 * the chosen sort. bingView inflates the layout and collects four TextViews into mViewList in a
 * fixed order. It wires each click to update the two sort fields, report the choice through
 * listener and call selectTab. selectTab reads those two fields and recolors the views by index,
 * so it depends on bingView having filled the list first. The initial values passed to the
 * constructor decide which option is highlighted when the view is first built.
 */
package com.briretec.llm.assistant.main.search.recycerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter

/**
 * The listener receives three values: a time order ("desc", "asc" or null), an impact-factor order
 * ("desc" or null) and a display label. Both orders are null for the relevance option.
 * isShowEffectFactorUi only toggles whether the effect-factor option is visible.
 */
class SearchScreenRelevanceAdapter(
    val context: Context,
    var initTimeSortSelect: String? = null,
    var initImpactFactorSortSelect: String? = null,
    val isShowEffectFactorUi: Boolean = false,
    val listener: ((timeSort: String?, impactFactorSort: String?, screenStr: String) -> Unit)? = null
) : BaseDialogOrPopupAdapter {
    /**
     * Holds the option views by position: 0 relevance, 1 latest, 2 historical, 3 effect factor.
     * selectTab indexes this list directly, so adding or reordering options means changing both
     * places.
     */
    private val mViewList: MutableList<TextView> = mutableListOf()

    override fun isShowBottom(): Boolean {
        return false
    }

    override fun bingView(position: Int): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.lay_search_screen_relevance_item, null)
        // getItemCount returns 1, so this builds the only view. The list is cleared on each call
        // so that indices 0 to 3 point at the views inflated now. Without the clear, a second call
        // would append after the old views, and selectTab would keep recoloring the detached ones.
        mViewList.clear()
        val tvRelevance = view.findViewById<TextView>(R.id.tv_relevance)
        mViewList.add(tvRelevance)
        // Each click handler sets both fields before notifying the listener and recoloring, so the
        // state selectTab reads matches what the listener was told. Selecting relevance clears
        // both orders.
        tvRelevance.setOnClickListener {
            initTimeSortSelect = null
            initImpactFactorSortSelect = null
            listener?.invoke(null, null, " 相关度")
            selectTab()
        }
        val tvLatestRelease = view.findViewById<TextView>(R.id.tv_latest_release)
        mViewList.add(tvLatestRelease)
        tvLatestRelease.setOnClickListener {
            initTimeSortSelect = "desc"
            initImpactFactorSortSelect = null
            listener?.invoke("desc", null, "最新发布")
            selectTab()
        }
        val tvHistoricalRelease = view.findViewById<TextView>(R.id.tv_historical_release)
        // Hidden regardless of the sort state, yet it stays at index 2 so the other indices do not
        // shift.
        tvHistoricalRelease.visibility = View.GONE
        mViewList.add(tvHistoricalRelease)
        tvHistoricalRelease.setOnClickListener {
            initTimeSortSelect = "asc"
            initImpactFactorSortSelect = null
            listener?.invoke("asc", null, "历史发布")
            selectTab()
        }
        val tvEffectFactor: TextView = view.findViewById(R.id.tv_effect_factor)
        tvEffectFactor.visibility = if (isShowEffectFactorUi) View.VISIBLE else View.GONE
        mViewList.add(tvEffectFactor)
        tvEffectFactor.setOnClickListener {
            initTimeSortSelect = null
            initImpactFactorSortSelect = "desc"
            listener?.invoke(null, "desc", "影响因子")
            selectTab()
        }
        // Applies the highlight for the constructor's initial values before the view is returned.
        selectTab()
        return view
    }

    override fun isHasChoice(): Boolean {
        return true
    }

    override fun getItemCount(): Int {
        return 1
    }

    /**
     * Highlights exactly one option in token_brand and sets the other three to token_text_primary,
     * which is looked up by name at runtime. The checks run in order: time desc, then time asc,
     * then impact-factor desc, otherwise relevance. For example, initTimeSortSelect = "asc" with
     * initImpactFactorSortSelect = "desc" highlights index 2, because the time check wins. Calling
     * this before bingView throws IndexOutOfBoundsException, since the list is still empty.
     */
    fun selectTab() {
        if (initTimeSortSelect == "desc") {
            mViewList[0].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[1].setTextColor(ContextCompat.getColor(context, R.color.token_brand))
            mViewList[2].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[3].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
        } else if (initTimeSortSelect == "asc") {
            mViewList[0].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[2].setTextColor(ContextCompat.getColor(context, R.color.token_brand))
            mViewList[1].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[3].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
        } else if (initImpactFactorSortSelect == "desc") {
            mViewList[0].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[3].setTextColor(ContextCompat.getColor(context, R.color.token_brand))
            mViewList[1].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[2].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
        } else {
            mViewList[1].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[0].setTextColor(ContextCompat.getColor(context, R.color.token_brand))
            mViewList[2].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
            mViewList[3].setTextColor(
                ContextCompat.getColor(
                    context,
                    context.resources.getIdentifier("token_text_primary", "color", context.packageName)
                )
            )
        }
    }

}
