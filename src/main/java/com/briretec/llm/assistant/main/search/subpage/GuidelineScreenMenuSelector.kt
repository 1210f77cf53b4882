/*
 * Fills one tab of the guideline search filter menu each time it is invoked, with the Int choosing
 * which adapter goes into the fragment's ssmSearchScreen: 2 for type conditions, 1 for
 * publications and years, and any other value for sorting. The sort adapter's callback, defined
 * here, rewrites the fragment's shared searchScreenConditionData, reruns the search from page 1,
 * logs a click and rechecks collection status.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenGuideTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenRelevanceAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.taobao.selvodor.common.CollectionTypeEnum
import kotlin.jvm.functions.Function1

class GuidelineScreenMenuSelector(val fragment: GuidelineSearchResultFragment, val screenMenu: SearchScreenMenu, val displayFilterList: List<KeyValueIntegrateOutData>): Function1<Int, Unit> {

    override fun invoke(typePosition: Int) {
        when (typePosition) {
            // 类型筛选
            2 -> {
                val ssm = fragment.ssmSearchScreen
                val context = screenMenu.context
                val list = ArrayList<KeyValueIntegrateOutData>()
                // Keeps only groups whose titleValue is "typeConditions", in their original order.
                // With no match the adapter gets an empty list.
                for(item in displayFilterList) {
                    if (item.titleValue == "typeConditions") {
                        list.add(item)
                    }
                }
                // The view model computes the second-layer options from the current search
                // conditions.
                val optionList = fragment.viewModel.pullAwayKeyValueIntegrateOutData(fragment.searchScreenConditionData)
                ssm.setAdapter(typePosition, SearchScreenTwoLayerAdapter(context, list, optionList))
            }
            // 指南与年份
            1 -> {
                val ssm = fragment.ssmSearchScreen
                val context = screenMenu.context
                // Copies publicationList so the adapter holds its own list, and a null list
                // becomes empty.
                val list = if (fragment.searchScreenConditionData.publicationList != null) {
                    ArrayList(fragment.searchScreenConditionData.publicationList!!)
                } else {
                    ArrayList<String>()
                }
                ssm.setAdapter(typePosition, SearchScreenGuideTimeAdapter(context, list))
                // Logs an exposure each time this tab opens. The !! on the search id throws if it
                // has no value yet.
                trackExposure(
                    fragment.PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_filter_pub_guideline_exp",
                    spm = "a2jk0e.list.filter_pub_guideline.exp"
                ) {
                    this["traceid"] = " "
                    this["keyword"] = fragment.searchScreenConditionData.keyword
                    this["tab"] = "guideline"
                    this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            }
            // 排序
            else -> {
                val ssm = fragment.ssmSearchScreen
                val context = screenMenu.context
                // Starts from the current sorts, and the lambda gets the chosen time sort, impact
                // sort and a label.
                val recommendationFilterAdapter = SearchScreenRelevanceAdapter(context,
                    fragment.searchScreenConditionData.timeSort, fragment.searchScreenConditionData.impactFactorSort)  { timeSortSelect, impactSort, label ->
                    fragment.ssmSearchScreen.dismiss()
                    fragment.ssmSearchScreen.updateTabName(label, 0)
                    val sData = fragment.searchScreenConditionData
                    // apply changes the fragment's shared conditions object in place, so data is
                    // the same object as sData and later reads see the new sort.
                    val data = sData.apply {
                        this.timeSort = timeSortSelect
                        this.impactFactorSort = impactSort
                        // Resetting pageNo to 1 makes the re-sorted search start at the first page
                        // instead of the previous paging position.
                        pageNo = 1
                    }
                    fragment.viewModel.search(data)
                    trackClicked(
                        fragment.PAGE_NAME, "/BrireTecMall.ali_dr.list_sort_exp",
                        spm = "a2jk0e.list.sort.exp"
                    ) {
                        this["traceid"] = " "
                        this["keyword"] = fragment.searchScreenConditionData.keyword
                        this["tab"] = "guideline"
                        this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                        // For the tracking type, "desc" gives neg_order, "asc" gives pos_orde, and
                        // any other value gives relevance.
                        this["type"] = when(timeSortSelect) {
                            "desc" -> "neg_order"
                            "asc" -> "pos_orde"
                            else -> "relevance"
                        }
                    }
                    // Built after the conditions were updated, so the collection check uses the
                    // new sort.
                    fragment.viewModel.judgeCollectionStatus(CollectionSaveInData(
                        CollectionTypeEnum.GUIDE_SEARCH.type,
                        keyWord = fragment.searchScreenConditionData.keyword, extendInfo = fragment.viewModel.combinationCollectionSaveInData(fragment.searchScreenConditionData), extInfo = fragment.viewModel.model
                    ), fragment.collectId)
                }
                ssm.setAdapter(typePosition, recommendationFilterAdapter)
                // The sort-tab exposure uses the same event path and spm as the sort click,
                // without the type field.
                trackExposure(fragment.PAGE_NAME, "/BrireTecMall.ali_dr.list_sort_exp",
                    spm = "a2jk0e.list.sort.exp"
                ) {
                    this["traceid"] = " "
                    this["keyword"] = fragment.searchScreenConditionData.keyword
                    this["tab"] = "guideline"
                    this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            }
        }
    }
}
