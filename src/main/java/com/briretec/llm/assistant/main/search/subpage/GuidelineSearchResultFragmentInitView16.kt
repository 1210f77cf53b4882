/*
 * Shows the guideline search filter bar once filter options arrive. It builds three tab labels
 * with one adapter per tab, hands them to the fragment's ssmSearchScreen and wires that screen's
 * confirm callback. A confirm writes the choice into the fragment's shared
 * searchScreenConditionData, resets pageNo to 1, reruns the search and rechecks the collection
 * status. The search icon instead opens a bottom dialog over the remaining filter groups. Every
 * path edits the same condition object, so fields set by one confirm stay on it unless a later one
 * overwrites them.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenGuideTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenRelevanceAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.basebusiness.BaseBottomScreenBusinessDialog
import com.taobao.selvodor.common.CollectionTypeEnum

internal class GuidelineSearchResultFragmentInitView16(
    val fragment: GuidelineSearchResultFragment,
    private val thisInitView: View,
    private val llSearchScreen: LinearLayout
) :
    Function1<List<KeyValueIntegrateOutData>?, Unit> {
    /**
     * Labels and adapters are paired by index, so the three adds to head and to body must keep the
     * same order: sort, publish time, type.
     */
    override fun invoke(outData: List<KeyValueIntegrateOutData>?) {
        val ssmSearchScreen = fragment.ssmSearchScreen
        llSearchScreen.visibility = View.VISIBLE
        val head = ArrayList<String>()
        // timeSort is tested before impactFactorSort: with timeSort "desc" and impactFactorSort
        // "desc", the label is the one for timeSort "desc". With neither field set to a listed
        // value, the last label is used.
        head.add(
            when {
                fragment.searchScreenConditionData.timeSort == "desc" -> "最新发布"
                fragment.searchScreenConditionData.timeSort == "asc" -> "历史发布"
                fragment.searchScreenConditionData.impactFactorSort
                        == "desc" -> "影响因子"

                else -> "相关度"
            }
        )
        head.add("发布时间")
        head.add("类型")
        val body = ArrayList<RecyclerView.Adapter<*>>()
        // This adapter receives both sort fields as they are currently held in the condition data.
        body.add(
            SearchScreenRelevanceAdapter(
                ssmSearchScreen.context,
                fragment.searchScreenConditionData.timeSort,
                fragment.searchScreenConditionData.impactFactorSort
            )
        )
        body.add(SearchScreenGuideTimeAdapter(ssmSearchScreen.context))
        // Only entries whose titleValue is "typeConditions" feed this tab; the icon dialog below
        // takes every other entry, so the two filters split the list with no overlap.
        body.add(
            SearchScreenTwoLayerAdapter(
                ssmSearchScreen.context,
                outData!!.filter { it.titleValue == "typeConditions" } as ArrayList<KeyValueIntegrateOutData>
            )
        )
        ssmSearchScreen.setData(head, body)
        // Tab clicks go to a separate handler that gets the same fragment, screen and outData
        // list.
        ssmSearchScreen.setTabItemClick(
            GuidelineSearchResultFragmentInitView163(
                fragment,
                ssmSearchScreen,
                outData
            )
        )
        // position 1 carries the chosen publications, position 2 the chosen type conditions
        ssmSearchScreen.setSureClick { type, position ->
            when (position) {
                // Chosen publications replace publicationList outright, and pageNo goes back to 1
                // so the new result starts from its first page.
                1 -> {
                    // This cast is checked only against List; the element type is not verified at
                    // runtime.
                    type as List<String>
                    fragment.viewModel.search(fragment.searchScreenConditionData.apply {
                        publicationList = type
                        pageNo = 1
                    })
                    // Click tracking is sent only for the publication tab, with no extra
                    // parameters.
                    trackClicked(
                        fragment.PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_filter_pub_guideline_clk",
                        spm = "a2jk0e.list.filter_pub_guideline.clk",
                        paramsBuilder = {
                        }
                    )
                }

                2 -> {
                    type as List<KeyValueIntegrateOutData>
                    // combinationCondition merges the chosen type conditions into the condition
                    // object inside apply, before pageNo is reset and the search runs.
                    fragment.viewModel.search(fragment.searchScreenConditionData.apply {
                        fragment.viewModel.combinationCondition(this, type)
                        pageNo = 1
                    })
                }
            }
            // This runs after every confirm, whatever the position, including positions not
            // matched above. It builds the collection entry from the same condition object that
            // the search just used.
            fragment.viewModel.judgeCollectionStatus(
                CollectionSaveInData(
                    collectionTypeEnum = CollectionTypeEnum.GUIDE_SEARCH.type,
                    title = fragment.searchScreenConditionData.keyword,
                    content = fragment.viewModel.combinationCollectionSaveInData(fragment.searchScreenConditionData),
                    model = fragment.viewModel.getModel()
                ), fragment.collectId
            )
        }
        // The inline filter bar is dismissed before the bottom dialog opens.
        thisInitView.findViewById<IconFont>(R.id.iv_search_screen).setOnClickListener {
            ssmSearchScreen.dismiss()
            // The dialog lists the non-type filter groups, along with the values that
            // pullAwayKeyValueIntegrateOutData derives from the current conditions.
            BaseBottomScreenBusinessDialog(
                mContext = thisInitView.context,
                fragmentManager = fragment.childFragmentManager
            )
                .setAdapter(
                    SearchScreenTwoLayerAdapter(
                        thisInitView.context,
                        outData!!.filter { it.titleValue != "typeConditions" } as ArrayList<KeyValueIntegrateOutData>,
                        fragment.viewModel.pullAwayKeyValueIntegrateOutData(fragment.searchScreenConditionData)
                    )
                ).setSureClick {
                    // A dialog confirm merges its selection through the same combinationCondition
                    // path as tab 2, then resets pageNo and searches.
                    fragment.viewModel.search(fragment.searchScreenConditionData.apply {
                        fragment.viewModel.combinationCondition(this, it as List<KeyValueIntegrateOutData>)
                        pageNo = 1
                    })
                    // traceid falls back to an empty string, while search_id is read with a
                    // non-null assertion.
                    trackClicked(
                        fragment.PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_filter_guideline_more_clk",
                        spm = "a2jk0e.list.filter_guideline_more.clk",
                        paramsBuilder = {
                            this["traceid"] =
                                fragment.viewModel.screenTraceIdLiveData.value ?: ""
                            this["keyword"] = fragment.searchScreenConditionData.keyword
                            this["tab"] = "guideline"
                            this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                        }
                    )
                }
                .show()
            // Exposure is tracked right after show(), once per icon click, using the same
            // parameters as the confirm click.
            trackExposure(
                fragment.PAGE_NAME,
                "/BrireTecMall.ali_dr.list_filter_guideline_more_exp",
                spm = "a2jk0e.list.filter_guideline_more.exp",
                paramsBuilder = {
                    this["traceid"] =
                        fragment.viewModel.screenTraceIdLiveData.value ?: ""
                    this["keyword"] = fragment.searchScreenConditionData.keyword
                    this["tab"] = "guideline"
                    this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            )
        }
    }
}
