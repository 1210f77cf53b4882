/*
 * Renders search results posted through LiveData into the owning fragment's RecyclerView. In the
 * aggregated modes (MULTI_SEARCH and QUESTION_ANSWER) it rebuilds the helper's trailing adapters
 * as header, content and footer sections, one group per result type. In the single-type modes it
 * feeds the first result's list into mainAdapter. There it replaces the list on page 1, appends on
 * later pages, and sets the trailing load state by comparing the page's size with the page size.
 * All state is read from the fragment and its view model, so the page numbers there must already
 * match the page being delivered when the value is posted.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchResult
import com.briretec.llm.assistant.main.search.SearchResultTypeActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchSubFooterAdapter
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchSubHeaderAdapter
import com.chad.library.adapter4.loadState.LoadState

/**
 * Holds only the fragment reference and reaches its adapters, helper, view model and host activity
 * through it, so it must not outlive that fragment's view.
 */
class SearchResultObserver(private val owner: SearchResultTypeFragment) :
    Observer<List<MultiSearchResult>> {

    /**
     * Each entry in value carries a type tag and an item list. The aggregated path reads up to
     * four entries, while the single-type path reads only value[0].
     */
    override fun onChanged(value: List<MultiSearchResult>) {
        // Both aggregated types share the sectioned layout; every other search type takes the
        // paged single-list path below.
        if (owner.viewModel.mSearchType == SearchType.MULTI_SEARCH || owner.viewModel.mSearchType == SearchType.QUESTION_ANSWER) { //聚合模式特殊处理
            owner.apply {
                // Scrolls to the top and drops the sections from the previous emission first.
                // Without clearAfterAdapters, each new result would stack its sections under the
                // old ones.
                rvSearchResult.scrollToPosition(0)
                helper.clearAfterAdapters()
                // Sections appear in the order the entries arrive, capped at four. An entry with
                // an unrecognised type matches the else branch and adds nothing.
                value.take(4).forEach { multiSearchResult ->
                    when (multiSearchResult.type) {
                        "literature" -> {
                            // A null or empty list adds no section. The shared adapter is still
                            // emptied so it does not keep rows from an earlier search.
                            if (!multiSearchResult.list.isNullOrEmpty()) {
                                // The divider is shown only when a section was already added. For
                                // example, if literature comes first it has no divider, and a
                                // guideline section after it gets one.
                                helper.addAfterAdapter(
                                    MultiSearchSubHeaderAdapter(
                                        titleText = "文献",
                                        showDivider = helper.afterAdapterList.isNotEmpty()
                                    )
                                )
                                // The fragment reuses one literatureAdapter across emissions.
                                // submitList swaps its rows, and the highlight keywords fall back
                                // to an empty list when the LiveData holds no value.
                                helper.addAfterAdapter(literatureAdapter.apply {
                                    submitList(multiSearchResult.list)
                                    setHighLightKeywords(viewModel.searchHighLightKeyLiveData.value ?: emptyList())
                                })
                                // The "see more" footer is added only when
                                // isFollowBottomEquityCopy is false. Its click switches the
                                // fragment to the single LITERATURE search through moreClick.
                                if (!viewModel.isFollowBottomEquityCopy) {
                                    helper.addAfterAdapter(MultiSearchSubFooterAdapter("查看更多文献") {
                                        owner.moreClick(SearchType.LITERATURE)
                                    })
                                }
                            } else {
                                literatureAdapter.submitList(emptyList())
                            }
                        }

                        "guideline" -> {
                            // The guideline section follows the same header, content and footer
                            // pattern, backed by guidelineAdapter.
                            if (!multiSearchResult.list.isNullOrEmpty()) {
                                helper.addAfterAdapter(
                                    MultiSearchSubHeaderAdapter(
                                        titleText = "指南",
                                        showDivider = helper.afterAdapterList.isNotEmpty()
                                    )
                                )
                                helper.addAfterAdapter(guidelineAdapter.apply {
                                    submitList(multiSearchResult.list)
                                    setHighLightKeywords(viewModel.searchHighLightKeyLiveData.value ?: emptyList())
                                })
                                if (!viewModel.isFollowBottomEquityCopy) {
                                    // This footer opens the GUIDELINE single-type search.
                                    helper.addAfterAdapter(MultiSearchSubFooterAdapter("查看更多指南") {
                                        owner.moreClick(SearchType.GUIDELINE)
                                    })
                                }
                            } else {
                                guidelineAdapter.submitList(emptyList())
                            }
                        }

                        "medication" -> {
                            // The "medication" entry fills medicineAdapter, and its footer maps to
                            // SearchType.DRUG.
                            if (!multiSearchResult.list.isNullOrEmpty()) {
                                helper.addAfterAdapter(
                                    MultiSearchSubHeaderAdapter(
                                        titleText = "药品",
                                        showDivider = helper.afterAdapterList.isNotEmpty()
                                    )
                                )
                                helper.addAfterAdapter(medicineAdapter.apply {
                                    submitList(multiSearchResult.list)
                                    setHighLightKeywords(viewModel.searchHighLightKeyLiveData.value ?: emptyList())
                                })
                                if (!viewModel.isFollowBottomEquityCopy) {
                                    helper.addAfterAdapter(MultiSearchSubFooterAdapter("查看更多药品") {
                                        owner.moreClick(SearchType.DRUG)
                                    })
                                }
                            } else {
                                medicineAdapter.submitList(emptyList())
                            }
                        }

                        "disease" -> {
                            // The "disease" entry fills illnessAdapter, and its footer maps to
                            // SearchType.DISEASE.
                            if (!multiSearchResult.list.isNullOrEmpty()) {
                                helper.addAfterAdapter(
                                    MultiSearchSubHeaderAdapter(
                                        titleText = "疾病",
                                        showDivider = helper.afterAdapterList.isNotEmpty()
                                    )
                                )
                                helper.addAfterAdapter(illnessAdapter.apply {
                                    submitList(multiSearchResult.list)
                                    setHighLightKeywords(viewModel.searchHighLightKeyLiveData.value ?: emptyList())
                                })
                                if (!viewModel.isFollowBottomEquityCopy) {
                                    helper.addAfterAdapter(MultiSearchSubFooterAdapter("查看更多疾病") {
                                        owner.moreClick(SearchType.DISEASE)
                                    })
                                }
                            } else {
                                illnessAdapter.submitList(emptyList())
                            }
                        }
                        else -> {

                        }
                    }
                }
                // An empty list here means every entry was empty or of an unknown type, so only
                // the empty view is shown. The suggestion section and the load state are then
                // skipped.
                if (helper.afterAdapterList.isEmpty()) {
                    showFeedEmptyView()
                } else {
                    //取消上边的分割线
                    vLine.visibility = View.GONE
                    // Wraps the whole recommendation list into a single SUGGEST_KEY item inside
                    // its own adapter. That adapter becomes the last section, after the typed
                    // sections.
                    if (!owner.viewModel.searchListRecommendLiveData.value.isNullOrEmpty()) {
                        helper.addAfterAdapter(
                            MultiSearchResultAdapter(
                                mutableListOf(
                                    MultiSearchItem(
                                        traceId = owner.viewModel.searchListRecommendTraceId,
                                        dataType = "SUGGEST_KEY",
                                        suggest = owner.viewModel.searchListRecommendLiveData.value
                                    )
                                )
                            ).also {
                                // Tapping a suggestion only shows a short Toast, and only for
                                // SUGGEST_KEY items.
                                it.suggestClick = { data, position, keyword ->
                                    if (data.dataType == "SUGGEST_KEY") {
                                        Toast.makeText(requireContext(), "后期会支持查看推荐信息类型", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                    }
                    // The host activity gets setLoginTipVisibility(true) and catchEnableScroll
                    // with the current search type. The type check makes this a no-op when the
                    // fragment is detached or hosted by another activity.
                    if (viewModel.isFollowBottomEquityCopy) {
                        owner.activity.let {
                            if (it is SearchResultTypeActivity) {
                                it.setLoginTipVisibility(true)
                                it.catchEnableScroll(viewModel.mSearchType)
                            }
                        }
                        showToLoginTip()
                    }
                    // Passing true as the first argument marks pagination finished, so the
                    // aggregated view never triggers a load-more.
                    helper.setTrailingLoadState(LoadState.NotLoading(true, true))
                    // A full rebind is needed because whole adapters were removed and added above,
                    // rather than individual items changing.
                    helper.adapter.notifyDataSetChanged()
                    showFeedNormal()
                }
            }
        } else {
            // The keywords are set before the list changes so that newly bound rows already use
            // them.
            val searchHighLights: List<String> = owner.viewModel.searchHighLightKeyLiveData.value ?: emptyList()
            owner.mainAdapter.setHighLightKeywords(searchHighLights)
            when (owner.viewModel.mSearchType) {
                SearchType.LITERATURE -> {
                    // A pageNo of 1 means a fresh query, so the list is scrolled to the top and
                    // replaced. Later pages are appended, and a null list on a later page appends
                    // nothing.
                    if (owner.viewModel.literatureSearchInData.pageNo == 1) {
                        owner.rvSearchResult.scrollToPosition(0)
                        owner.mainAdapter.submitList(value[0].list)
                    } else {
                        value[0].list?.let { owner.mainAdapter.addAll(it) }
                    }

                    // This checks the accumulated items rather than this page, so an empty later
                    // page keeps the rows already shown.
                    if (owner.mainAdapter.items.isNullOrEmpty()) {
                        owner.showFeedEmptyView()
                    } else {

                        // A short page is treated as the last page. With a pageSize of 20,
                        // returning 13 items sets NotLoading(true, ...), while 20 items sets
                        // NotLoading(false) and allows the next load. A null list counts as 0
                        // items.
                        if ((value[0].list?.size ?: 0) < owner.viewModel.literatureSearchInData.pageSize) {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(true, !owner.viewModel.isFollowBottomEquityCopy))
                        } else {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(false))
                        }

                        //添加推荐认为的词
                        val list = owner.viewModel.searchListRecommendLiveData.value
                        // The suggestion row is added only on page 1, after that page's results.
                        // suggestSpace then records the item count including the row, so 20
                        // results give 21.
                        if (owner.viewModel.literatureSearchInData.pageNo == 1) {
                            if (!list.isNullOrEmpty()) {
                                owner.mainAdapter.add(MultiSearchItem(dataType = "SUGGEST_KEY", suggest = list, traceId = owner.viewModel.searchListRecommendTraceId))
                                owner.mainAdapter.suggestSpace = owner.mainAdapter.itemCount
                            }
                        }

                        owner.showFeedNormal()
                    }
                }

                // Same flow as literature, with paging driven by guideSearchInData.
                SearchType.GUIDELINE -> {
                    if (owner.viewModel.guideSearchInData.pageNo == 1) {
                        owner.rvSearchResult.scrollToPosition(0)
                        owner.mainAdapter.submitList(value[0].list)
                    } else {
                        value[0].list?.let { owner.mainAdapter.addAll(it) }
                    }

                    if (owner.mainAdapter.items.isNullOrEmpty()) {
                        owner.showFeedEmptyView()
                    } else {
                        if ((value[0].list?.size ?: 0) < owner.viewModel.guideSearchInData.pageSize) {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(true, !owner.viewModel.isFollowBottomEquityCopy))
                        } else {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(false))
                        }

                        //添加推荐认为的词
                        val list = owner.viewModel.searchListRecommendLiveData.value
                        if (owner.viewModel.guideSearchInData.pageNo == 1) {
                            if (!list.isNullOrEmpty()) {
                                owner.mainAdapter.add(MultiSearchItem(dataType = "SUGGEST_KEY", suggest = list, traceId = owner.viewModel.searchListRecommendTraceId))
                                owner.mainAdapter.suggestSpace = owner.mainAdapter.itemCount
                            }
                        }
                        owner.showFeedNormal()
                    }
                }

                // Same flow, with paging driven by drugSearchInData.
                SearchType.DRUG -> {
                    if (owner.viewModel.drugSearchInData.pageNo == 1) {
                        owner.rvSearchResult.scrollToPosition(0)
                        owner.mainAdapter.submitList(value[0].list)
                    } else {
                        value[0].list?.let { owner.mainAdapter.addAll(it) }
                    }

                    if (owner.mainAdapter.items.isNullOrEmpty()) {
                        owner.showFeedEmptyView()
                    } else {
                        if ((value[0].list?.size ?: 0) < owner.viewModel.drugSearchInData.pageSize) {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(true, !owner.viewModel.isFollowBottomEquityCopy))
                        } else {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(false))
                        }

                        //添加推荐认为的词
                        val list = owner.viewModel.searchListRecommendLiveData.value
                        if (owner.viewModel.drugSearchInData.pageNo == 1) {
                            if (!list.isNullOrEmpty()) {
                                owner.mainAdapter.add(MultiSearchItem(dataType = "SUGGEST_KEY", suggest = list, traceId = owner.viewModel.searchListRecommendTraceId))
                                owner.mainAdapter.suggestSpace = owner.mainAdapter.itemCount
                            }
                        }
                        owner.showFeedNormal()
                    }
                }

                // Same flow, with paging driven by illnessSearchInData.
                SearchType.DISEASE -> {
                    if (owner.viewModel.illnessSearchInData.pageNo == 1) {
                        owner.rvSearchResult.scrollToPosition(0)
                        owner.mainAdapter.submitList(value[0].list)
                    } else {
                        value[0].list?.let { owner.mainAdapter.addAll(it) }
                    }

                    if (owner.mainAdapter.items.isNullOrEmpty()) {
                        owner.showFeedEmptyView()
                    } else {
                        if ((value[0].list?.size ?: 0) < owner.viewModel.illnessSearchInData.pageSize) {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(true, !owner.viewModel.isFollowBottomEquityCopy))
                        } else {
                            owner.helper.setTrailingLoadState(LoadState.NotLoading(false))
                        }

                        //添加推荐认为的词
                        val list = owner.viewModel.searchListRecommendLiveData.value
                        if (owner.viewModel.illnessSearchInData.pageNo == 1) {
                            if (!list.isNullOrEmpty()) {
                                owner.mainAdapter.add(MultiSearchItem(dataType = "SUGGEST_KEY", suggest = list, traceId = owner.viewModel.searchListRecommendTraceId))
                                owner.mainAdapter.suggestSpace = owner.mainAdapter.itemCount
                            }
                        }
                        owner.showFeedNormal()
                    }
                }
                else -> {

                }
            }
            // Unlike the aggregated path, this runs after any single-type page, including one that
            // showed the empty view.
            if (owner.viewModel.isFollowBottomEquityCopy) {
                owner.activity.let {
                    if (it is SearchResultTypeActivity) {
                        it.setLoginTipVisibility(true)
                        it.catchEnableScroll(owner.viewModel.mSearchType)
                    }
                }
                owner.showToLoginTip()
            }
        }

        //启动曝光追踪
        owner.listTracker.start()
    }
}
