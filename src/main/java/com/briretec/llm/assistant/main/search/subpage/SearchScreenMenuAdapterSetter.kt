/*
 * Installs an adapter into the search-screen filter menu for a given tab index and logs an
 * exposure event for that tab. Tab 1 gets a publication date range and tab 2 gets the type-related
 * condition lists. Every other index gets the sort list. All three read their starting state from
 * the fragment's shared searchScreenConditionData. Only the sort adapter's callback writes that
 * object back, and it then triggers a new search and a fresh collection-status check.
 */
package com.briretec.llm.assistant.main.search.subpage

import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenLiteratureTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenRelevanceAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.taobao.selvodor.common.CollectionTypeEnum

/**
 * The menu only supplies the Context for each adapter. The full key-value list is narrowed only
 * when the type tab is built.
 */
private class SearchScreenMenuAdapterSetter(
    private val fragment: LiteratureSearchResultFragment,
    private val contextMenu: SearchScreenMenu,
    private val keyValues: List<KeyValueIntegrateOutData>
) :
    (Int) -> Unit {
    override fun invoke(p1: Int) {
        // The index picks the adapter: 1 is publication time, 2 is paper type, and any other
        // value, including 0, falls through to sorting.
        when (p1) {
            1 -> {
                // Null publication bounds become 0, so an unset range reaches the adapter as 0.
                // For example, a null start and an end of 2020 pass 0 and 2020.
                fragment.ssmSearchScreen.setAdapter(
                    p1,
                    SearchScreenLiteratureTimeAdapter(
                        contextMenu.context,
                        fragment.childFragmentManager,
                        fragment.searchScreenConditionData.publicationStartDate?.toInt() ?: 0,
                        fragment.searchScreenConditionData.publicationEndDate?.toInt() ?: 0
                    )
                )
                //单击上拉筛选 传入startDate 、endDaete
                trackExposure(
                    fragment.PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_filter_pub_paper_exp",
                    spm = "a2jk0e.list.filter_pub_paper.exp"
                ) {
                    // The search id uses !!, so this exposure event throws if the view model has
                    // no search id yet.
                    this["traceid"] = " "
                    this["keyword"] = fragment.searchScreenConditionData.keyword
                    this["tab"] = "paper"
                    this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            }

            // Only the three type-related condition groups are listed. The present selections are
            // pulled back out of the condition data, so the adapter starts from the current
            // choices.
            2 -> {
                fragment.ssmSearchScreen.setAdapter(
                    p1,
                    SearchScreenTwoLayerAdapter(
                        contextMenu.context,
                        /** 找到文献类型 **/
                        keyValues.filter {
                            (it.titleValue == "researchTypeConditions")
                                    || (it.titleValue == "literatureTypeConditions")
                                    || (it.titleValue == "researchMethodConditions")
                        }.toMutableList(),
                        fragment.viewModel.pullAwayKeyValueIntegrateOutData(fragment.searchScreenConditionData)
                    )
                )

                trackExposure(
                    fragment.PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_filter_paper_type_exp",
                    spm = "a2jk0e.list.filter_paper_type.exp"
                ) {
                    // Unlike the other tabs, this event reads the screen trace id and falls back
                    // to an empty string when it is unset.
                    this["traceid"] = fragment.viewModel.screenTraceIdLiveData.value ?: ""
                    this["keyword"] = fragment.searchScreenConditionData.keyword
                    this["tab"] = "paper"
                    this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            }

            else -> {
                // The sort adapter starts from the current time and impact-factor sort values. Its
                // callback receives the chosen pair plus the title to show.
                fragment.ssmSearchScreen.setAdapter(
                    p1,
                    SearchScreenRelevanceAdapter(
                        contextMenu.context,
                        fragment.searchScreenConditionData.timeSort,
                        fragment.searchScreenConditionData.impactFactorSort,
                        true
                    ) { timeSort, impactFactorSort, titleValue ->
                        fragment.ssmSearchScreen.dismiss()
                        // Tab 0 is always relabelled with the chosen sort's title, whatever index
                        // this setter was called with.
                        fragment.ssmSearchScreen.updateTabName(titleValue, 0)
                        fragment.viewModel.apply {
                            // apply changes the shared condition object in place, so every later
                            // read of searchScreenConditionData sees the new sorts. pageNo is
                            // reset to 1 so a changed sort reloads from the first page.
                            this.search(fragment.searchScreenConditionData.apply {
                                this.timeSort = timeSort
                                this.impactFactorSort = impactFactorSort
                                this.pageNo = 1
                            })
                        }
                        // The click event and the collection check that follows both run after the
                        // conditions were updated. Because of that order, the collection filter
                        // parameters include the new sort.
                        trackClicked(
                            fragment.PAGE_NAME,
                            "/BrireTecMall.ali_dr.list_sort_clk",
                            spm = "a2jk0e.list.sort.clk"
                        ) {
                            this["traceid"] = " "
                            this["keyword"] = fragment.searchScreenConditionData.keyword
                            this["tab"] = "paper"
                            this["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                            // For example, a timeSort of "desc" gives "neg_order" and "asc" gives
                            // the ascending value. null or any other value is reported as
                            // "relevance".
                            this["type"] = if (timeSort == "desc") "neg_order" else if (timeSort == "asc") "pos_orde" else "relevance"
                        }

                        // 重新判断收藏状态
                        fragment.viewModel.judgeCollectionStatus(
                            collectionSaveInData = CollectionSaveInData(
                                CollectionTypeEnum.GUIDE_SEARCH.type,
                                keywords = fragment.searchScreenConditionData.keyword,
                                filterParam = fragment.viewModel.combinationCollectionSaveInData(
                                    fragment.searchScreenConditionData
                                ),
                                model = fragment.viewModel.model
                            ),
                            fragment.collectId
                        )
                    }
                )
                // This exposure is logged when the sort adapter is installed, not when a sort is
                // picked.
                trackExposure(
                    fragment.PAGE_NAME,
                    "/BrireTecMall.ali_dr.list_sort_exp",
                    spm = "a2jk0e.list.sort.exp"
                ) {
                    // The labelled receiver is the same map that a plain this refers to in the
                    // other trackExposure blocks.
                    this@trackExposure["traceid"] = " "
                    this@trackExposure["keyword"] = fragment.searchScreenConditionData.keyword
                    this@trackExposure["tab"] = "paper"
                    this@trackExposure["search_id"] = fragment.viewModel.searchIdLiveData.value!!
                }
            }
        }

    }
}
