/*
 * Shows guideline search results as a paged list, with a filter menu and an AI summary panel, all
 * fed by view-model LiveData observed in initView. Searches start from EventBus handlers (a
 * NotifyFragmentUiEvent for position 2), from search(), from the filter menu, or from load-more.
 * searchScreenConditionData is the single mutable request object they all share. Its pageNo
 * decides whether the list observer replaces or appends rows, so every new query resets it to 1
 * before calling the view model. Each click and exposure is tracked with PAGE_NAME plus
 * trackParams.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.search.SearchResultActivity
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyFragmentUiEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchConditionEvent
import com.briretec.llm.assistant.main.search.event.NotifyShareEvent
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.search.ui.IntelligentAnalysisView
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.chad.library.adapter4.QuickAdapterHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.login4android.broadcast.LoginAction

import de.greenrobot.event.EventBus

import java.util.LinkedHashMap

/**
 * Implements ISearchPage for the GUIDELINE tab of SearchResultActivity, and reports
 * SearchType.GUIDELINE through searchType.
 */
@Deprecated("废弃")
class GuidelineSearchResultFragment :
    BaseFragment<SearchResultRepository, GuidelineSearchResultViewModel>(), ISearchPage {

    override val layoutId: Int
        get() = R.layout.fragment_search_result_1
    override val viewModelClass: Class<GuidelineSearchResultViewModel>
        get() = GuidelineSearchResultViewModel::class.java

    /**
     * requireActivity throws IllegalStateException when the fragment is detached, and the cast
     * throws if the host is not a SearchResultActivity.
     */
    override val containerActivity: SearchResultActivity
        get() = requireActivity() as SearchResultActivity

    override val searchType: SearchType
        get() = SearchType.GUIDELINE

    /**
     * Passed as the page argument of every trackClicked and trackExposure call in this class.
     */
    private val PAGE_NAME = "/BrireTecMall.ali_dr.list"
    private lateinit var srlLay: SmartRefreshLayout
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var analysisView: IntelligentAnalysisView
    private lateinit var llEmpty: View
    private lateinit var tvEmpty: TextView
    private lateinit var ivSkeleton: View
    /**
     * Assigned in initView. Event handlers can touch it safely because registration happens in
     * onStart, which runs after onViewCreated.
     */
    lateinit var ssmSearchScreen: SearchScreenMenu

    private lateinit var listTracker: RecyclerViewExposureTracker

    /**
     * Makes the AI summary exposure fire once per non-empty summary. It is cleared when the
     * summary content becomes empty, so the next summary is tracked again.
     */
    var hasExposureSummary: Boolean = false

    /**
     * docid and index are inserted first and trackParams is merged after them. A same-named key in
     * trackParams therefore overwrites them.
     */
    private val onItemClickListener: MultiSearchResultAdapter.OnItemClickListener =
        MultiSearchResultAdapter.OnItemClickListener { item, position ->
            val map = LinkedHashMap<String, String>()
            map["docid"] = item.docId ?: ""
            map["index"] = position.toString()
            map.putAll(trackParams)
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_doc_overview_link_clk",
                spm = "a2jk0e.list.doc_overview_link.clk",
                params = map
            )
            handleJump(item)
        }
    /**
     * Starts with an empty list. The summarySourceList observer fills it later.
     */
    private val mainAdapter = MultiSearchResultAdapter(
        mutableListOf(),
        searchType = CollectionTypeEnum.GUIDE.type
    ).apply {
        setOnItemClickListener(onItemClickListener)
        // Passes the tapped suggestion, the current condition and the GUIDELINE type to
        // searchForInnerCall, and only then records the click.
        setSuggestClick { item, position ->
            searchForInnerCall(item, searchScreenConditionData, this@GuidelineSearchResultFragment.searchType, "guideline_hot_search")
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_query_rec_clk",
                spm = "a2jk0e.list.query_rec.clk",
                params = object : LinkedHashMap<String, String>() {
                    init {
                        putAll(this@GuidelineSearchResultFragment.trackParams)
                        put("index", position.toString())
                    }
                }
            )
        }
    }
    private val helper = QuickAdapterHelper.Builder(mainAdapter).build()

    /**
     * 搜索
     */
    var searchScreenConditionData = GuidelineSearchInData(keyword = "")

    /**
     * 文章收藏id
     */
    private var collectId: String = ""

    /**
     * Each read calls getSearchResultFragmentTrackParams(). The writes for tab and search_id go
     * into whatever map that call returns.
     */
    override val trackParams: MutableMap<String, String>
        get() = getSearchResultFragmentTrackParams()

    override val searchKey: MutableLiveData<String>
        get() = viewModel.searchKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved condition is used only when both searchMsg and type are non-blank and type
        // equals GUIDELINE's type. Otherwise the condition keeps its empty keyword. Gson throws on
        // malformed JSON here.
        arguments?.run {
            val searchMsg = getString("searchMsg")
            val type = getString("type")
            if (!searchMsg.isNullOrBlank() && !type.isNullOrBlank()) {
                if (type == SearchType.GUIDELINE.type) {
                    searchScreenConditionData =
                        get_gson().fromJson(searchMsg, GuidelineSearchInData::class.java)
                }
            }
        }
        viewModel.apply {
            // Falls back to an empty string when the intent has no model extra. The value is later
            // used for the collection and share data and for the analysis view.
            model = containerActivity.intent.getStringExtra("model") ?: ""
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Loads the filter conditions. The result arrives through the searchScreenCondition
        // observer, which builds the filter menu.
        viewModel.requestCondition("mtop.briretec.doctor.llm.search.guideline.condition")
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so the isRegistered check avoids a
        // second registration. Sticky registration replays the last posted event of each type, so
        // an event posted before the view existed still reaches the handlers.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    /**
     * 根据搜索类型设置埋点 tab 参数
     */
    private fun initTrackFrom() {
        // searchType here always returns GUIDELINE, so tab is always set to "guideline".
        val from = when (searchType) {
            SearchType.MULTI_SEARCH -> "all"
            SearchType.LITERATURE -> "paper"
            SearchType.GUIDELINE -> "guideline"
            SearchType.DISEASE -> "disease"
            SearchType.DRUG -> "drug"
            else -> ""
        }
        trackParams["tab"] = from
    }

    private fun initView(context: View) {
        srlLay = context.findViewById(R.id.srl_lay)
        // Pull-to-refresh is off and only load-more paging is used.
        srlLay.setEnableRefresh(false)
        srlLay.setEnableLoadMore(true)
        val classicsFooter = ClassicsFooter(requireContext())
        // A zero finish duration keeps the footer from lingering after each page arrives.
        classicsFooter.setFinishDuration(0)
        srlLay.setRefreshFooter(classicsFooter)
        srlLay.setOnLoadMoreListener {
            // Mutates the shared condition object. After page 1 the first pull sends pageNo 2, and
            // the list observer then appends instead of replacing.
            searchScreenConditionData.pageNo += 1
            viewModel.search(searchScreenConditionData)
        }
        analysisView = context.findViewById(R.id.analysis_view)

        llEmpty = context.findViewById(R.id.ll_empty)
        tvEmpty = context.findViewById(R.id.tv_empty)
        ivSkeleton = context.findViewById(R.id.iv_skeleton)
        ssmSearchScreen = context.findViewById(R.id.ssm_search_screen)
        val llSearchScreen: LinearLayout = context.findViewById(R.id.ll_search_screen)
        rvSearchResult = context.findViewById(R.id.rv_search_result)
        rvSearchResult.adapter = helper.adapter
        rvSearchResult.layoutManager = LinearLayoutManager(requireContext())


        listTracker = RecyclerViewExposureTracker(rvSearchResult) { trackList ->
            log("exposure: $trackList")
            for (item in trackList) {
                if (TextUtils.isEmpty(item.docId)) continue
                if (item.docId == viewModel.hotTraceIdLiveData.value) {
                    trackExposure(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_query_rec_exp",
                        spm = "a2jk0e.list.query_rec.exp",
                        params = object : LinkedHashMap<String, String>() {
                            init {
                                putAll(this@GuidelineSearchResultFragment.trackParams)
                            }
                        }
                    )
                } else {
                    val map = LinkedHashMap<String, String>()
                    map["docid"] = item.docId ?: ""
                    map.putAll(trackParams)
                    trackExposure(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_doc_exp",
                        spm = "a2jk0e.list.doc.exp",
                        params = map
                    )
                }
            }
        }

        // Saving the search id into trackParams lets later click and exposure events carry it.
        viewModel.searchIdLiveData.observe(viewLifecycleOwner) {
            trackParams["search_id"] = it
        }

        // Only true is acted on. The loading state ends when the list observer calls
        // showFeedNormal or showFeedEmptyView.
        viewModel.listLoading.observe(viewLifecycleOwner) {
            if (it) {
                showFeedLoading()
            }
        }

        // 搜索结果列表
        viewModel.summarySourceList.observe(viewLifecycleOwner) {
            // Set before the rows are submitted so newly bound rows highlight the current
            // keywords.
            mainAdapter.highLightKeywords =
                viewModel.highLightKeyLiveData.value ?: mutableListOf()
            // Relies on pageNo having been set before the response arrives. Page 1 replaces the
            // list; any later page is appended.
            if (searchScreenConditionData.pageNo == 1) {
                mainAdapter.submitList(it)
            } else {
                mainAdapter.addAll(it)
            }
            // Checks the adapter's total items, not just this page. An empty page 3 after earlier
            // results therefore does not show the empty view; it falls through to the size check.
            if (mainAdapter.items.isEmpty()) {
                srlLay.setEnableLoadMore(false)
                showFeedEmptyView()
            } else {
                srlLay.setEnableLoadMore(true)
                // With pageSize 20, a page of 12 rows stops paging. A full page of 20 keeps
                // load-more open, and the next page may come back empty.
                if (it.size < searchScreenConditionData.pageSize) {
                    srlLay.finishLoadMoreWithNoMoreData()
                } else {
                    // Clears a no-more-data state left by the previous query when a new first page
                    // arrives.
                    if (searchScreenConditionData.pageNo == 1) {
                        srlLay.resetNoMoreData()
                    }
                    srlLay.finishLoadMore()
                }
                val hotList = viewModel.hotSearchList.value
                // The hot-search suggestions are appended as one SUGGEST_KEY row after the first
                // page only. setSuggestSpace receives the item count, which includes that row.
                if (searchScreenConditionData.pageNo == 1 && !hotList.isNullOrEmpty()) {
                    mainAdapter.add(
                        MultiSearchItem(
                            docId = viewModel.hotTraceIdLiveData.value,
                            docType = "SUGGEST_KEY",
                            suggestKeys = hotList
                        )
                    )
                    mainAdapter.setSuggestSpace(mainAdapter.itemCount)
                }
                showFeedNormal()
            }
            // Called after every list delivery, including empty results.
            listTracker.start()
        }

        viewModel.summaryIsShow.observe(viewLifecycleOwner) {
            analysisView.isVisible = it
        }
        // summarySourceGetter hands the panel the current results without SUGGEST_KEY rows.
        analysisView.setup(
            model = viewModel.model,
            summaryLoading = viewModel.summaryLoading,
            summaryString = viewModel.summaryString,
            viewLifecycleOwner,
            onClickRestart = {
                restartSummary()
            },
            onClickMore = {
                onClickSummaryMore(it)
            },
            onClickStop = {
                cancelSummary()
            },
            onItemClickListener = { item, position -> onSummaryQuoteClick(item, position) },
            onQuoteExpand = { onSummaryQuoteExposure(it) }, isOpenAi = viewModel.openAiState, onCheckedChange = {
                onCheckChangeSummary(it)
            }, onShareClick = { handleShare(it) },
            onAiSummaryViewRefresh = { onAiSummaryViewRefresh() },
            summarySourceGetter = {
                viewModel.summarySourceList.value?.filter { it.docType != "SUGGEST_KEY" }
                    ?: arrayListOf()
            }
        )

        viewModel.searchScreenCondition.observe(viewLifecycleOwner) {

            // Joined to the filter menu that exists: one tab of the server's conditions; confirming
            // applies the selection to the guideline condition and searches again from page 1.
            llSearchScreen.visibility = View.VISIBLE
            ssmSearchScreen.setData(arrayListOf("筛选"), listOf(SearchScreenTwoLayerAdapter(requireContext(), it,
                viewModel.pullAwayKeyValueIntegrateOutData(searchScreenConditionData))))
            ssmSearchScreen.setSureClick { data, _ ->
                rvSearchResult.scrollToPosition(0)
                // as? checks only that data is a List, not its element type. Anything else becomes
                // an empty selection.
                @Suppress("UNCHECKED_CAST")
                viewModel.combinationCondition(searchScreenConditionData, data as? List<KeyValueIntegrateOutData> ?: emptyList())
                // Resetting pageNo makes the list observer replace the rows rather than append
                // them.
                searchScreenConditionData.pageNo = 1
                viewModel.search(searchScreenConditionData)
            }
        }
        // AI摘要
        viewModel.summaryString.observe(viewLifecycleOwner) {
            // TextUtils.isEmpty is true for a null summary or null content, so both of those clear
            // the flag.
            if (!TextUtils.isEmpty(it?.content)) {
                if (!hasExposureSummary) {
                    hasExposureSummary = true
                    val map = LinkedHashMap<String, String>()
                    map.putAll(trackParams)
                    trackExposure(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_ai_summary_exp",
                        spm = "a2jk0e.list.ai_summary.exp",
                        params = map
                    )
                }
            } else {
                hasExposureSummary = false
            }
        }
    }

    /**
     * If the search is not forced and no full refresh is pending, it first syncs the AI switch
     * with the view model. Failing that, it consumes a pending post-payment flag and may restart
     * the summary. It then returns early when the key equals the current non-blank key. A blank
     * key never takes the early return.
     */
    private fun innerOnPageSelected(searchKey: String, forceRefresh: Boolean = false) {
        if (!forceRefresh && !viewModel.tempCurrentPageRefreshAll) {
            if (analysisView.isOpenAi != viewModel.openAiState) {
                analysisView.isOpenAi = viewModel.openAiState
            } else if (viewModel.tempCurrentPageRefreshAiState) {
                viewModel.tempCurrentPageRefreshAiState = false
                if (viewModel.isPerformAiRequest(searchKey)) {
                    restartSummary()
                }
            }
        }
        if (searchKey.isNotBlank()) {
            val currentKey = viewModel.searchKey.value
            // 关键词未变化且无需强制刷新时不重复搜索
            if (!currentKey.isNullOrBlank() && currentKey == searchKey &&
                !forceRefresh && !viewModel.tempCurrentPageRefreshAll
            ) {
                return
            }
        }
        // Clears the post-login flag before searching, so the next selection with the same key is
        // skipped again.
        viewModel.tempCurrentPageRefreshAll = false
        viewModel.searchKey.value = searchKey
        // apply mutates the shared condition object. Filters already in it stay, while keyword
        // changes and pageNo returns to 1.
        viewModel.search(searchScreenConditionData.apply {
            keyword = searchKey
            pageNo = 1
        })
    }

    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        // The filter popup is dismissed for every position, not only this page's.
        ssmSearchScreen.dismiss()
        // Position 2 is this page. Removing the sticky event stops it replaying on the next
        // onStart. collectId and the tab parameter are set before the search, and the collection
        // check runs afterwards with the updated keyword.
        if (notify.position == 2) {
            EventBus.getDefault().removeStickyEvent(notify)
            collectId = notify.collectId
            initTrackFrom()
            innerOnPageSelected(notify.searchKey, notify.forceRefresh)
            viewModel.judgeCollectionStatus(
                CollectionSaveInData(
                    type = CollectionTypeEnum.GUIDE_SEARCH.type,
                    articleTitle = searchScreenConditionData.keyword,
                    searchMsg = viewModel.combinationCollectionSaveInData(
                        searchScreenConditionData
                    ),
                    model = viewModel.model
                ), collectId
            )
        } else {
            // Leaving for another position stops any running AI summary.
            viewModel.cancelSummary()
        }
    }

    /**
     * Builds a new condition holding only the keyword, so previously applied filters are not
     * carried over. searchCondition is not read.
     */
    override fun search(searchKey: String, searchCondition: Any?) {
        viewModel.searchKey.value = searchKey
        searchScreenConditionData =
            GuidelineSearchInData(
                keyword = searchKey
            )
        viewModel.search(searchScreenConditionData)
    }

    /**
     * These three methods keep exactly one of the list, the skeleton and the empty view visible.
     */
    override fun showFeedEmptyView() {
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.GONE
        llEmpty.visibility = View.VISIBLE
        tvEmpty.text = viewModel.emptyLayTip
    }

    override fun showFeedLoading() {
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.VISIBLE
        llEmpty.visibility = View.GONE
    }

    override fun showFeedNormal() {
        rvSearchResult.visibility = View.VISIBLE
        ivSkeleton.visibility = View.GONE
        llEmpty.visibility = View.GONE
    }

    /**
     * Only replaces the condition object and does not search. The next search uses this keyword
     * with no filters.
     */
    fun onEventMainThread(notify: NotifySearchConditionEvent) {
        searchScreenConditionData =
            GuidelineSearchInData(
                keyword = notify.searchKey ?: ""
            )
    }

    /**
     * operation 1 saves and any other value deletes. Deleting uses the collectId stored by the
     * last position-2 NotifyFragmentUiEvent.
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        if (notify.position == 2) {
            if (notify.operation == 1) {
                //收藏
                viewModel.collectionSave(
                    CollectionSaveInData(
                        type = CollectionTypeEnum.GUIDE_SEARCH.type,
                        articleTitle = searchScreenConditionData.keyword,
                        searchMsg = viewModel.combinationCollectionSaveInData(
                            searchScreenConditionData
                        ),
                        model = viewModel.model
                    )
                )
            } else {
                viewModel.collectionDelete(
                    CollectionSaveInData(
                        type = CollectionTypeEnum.GUIDE_SEARCH.type,
                        articleTitle = searchScreenConditionData.keyword,
                        searchMsg = viewModel.combinationCollectionSaveInData(
                            searchScreenConditionData
                        ),
                        model = viewModel.model
                    ), collectId
                )
            }
        }
    }

    /**
     * The flag is consumed by innerOnPageSelected on the next selection of this page, which may
     * restart the summary.
     */
    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        viewModel.tempCurrentPageRefreshAiState = true
    }

    /**
     * Makes the next selection of this page run a full page-1 search even if the keyword is
     * unchanged.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            //标记当前页面需要刷新请求
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until onDestroy, so events are also delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sends one exposure per quoted document, each with its own docid.
     */
    private fun onSummaryQuoteExposure(data: List<MultiSearchItem>) {
        for (item in data) {
            val map = LinkedHashMap<String, String>()
            map["docid"] = item.docId ?: ""
            map.putAll(trackParams)
            trackExposure(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_cite_exp",
                spm = "a2jk0e.list.ai_summary_cite.exp",
                params = map
            )
        }
    }

    private fun onSummaryQuoteClick(data: MultiSearchItem, position: Int) {
        val map = LinkedHashMap<String, String>()
        map["docid"] = data.docId ?: ""
        map.putAll(trackParams)
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_cite_clk",
            spm = "a2jk0e.list.ai_summary_cite.clk",
            params = map
        )
        handleJump(data)
    }

    /**
     * Only the expand action (isOpenAction true) is tracked, and nothing else happens here.
     */
    private fun onClickSummaryMore(isOpenAction: Boolean) {
        if (!isOpenAction) {
        } else {
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_show_all_clk",
                spm = "a2jk0e.list.ai_summary_show_all.clk",
                params = trackParams
            )
        }
    }

    /**
     * Both branches also send their click events, because restartSummary and cancelSummary track
     * before calling the view model.
     */
    private fun onCheckChangeSummary(checked: Boolean) {
        if (checked) {
            restartSummary()
        } else {
            cancelSummary()
        }
    }

    private fun cancelSummary() {
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_stop_clk",
            spm = "a2jk0e.list.ai_summary_stop.clk",
            params = trackParams
        )
        viewModel.cancelSummary()
    }

    /**
     * 重新回答
     */
    private fun restartSummary() {
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_redo_clk",
            spm = "a2jk0e.list.ai_summary_redo.clk",
            params = trackParams
        )
        viewModel.restartSummary()
    }

    /**
     * ai摘要分享
     */
    private fun handleShare(shareType: ShareType?) {
        // Share started from inside the summary panel passes the chosen shareType and operation 2.
        // aiSummary takes the current content value, which may be null.
        viewModel.handleShare(
            context = requireContext(),
            fm = requireActivity().supportFragmentManager,
            shareType = shareType,
            params = ShareInfoData(
                keyword = searchScreenConditionData.keyword,
                searchCondition = viewModel.combinationCollectionSaveInData(
                    searchScreenConditionData
                ),
                searchType = CollectionTypeEnum.GUIDE_SEARCH.type
            ).apply {
                aiSummary = viewModel.aiContentLiveData.value
            },
            operation = 2
        )
    }

    /**
     * 摘要页被刷新
     */
    private fun onAiSummaryViewRefresh() {
        // Forwards the panel refresh to the view model's aiStatistics.
        viewModel.aiStatistics.firstTokenView()
    }

    fun onEventMainThread(notify: NotifyShareEvent) {
        // Shares only for position 2, without a shareType or operation, and then records the share
        // click.
        if (notify.position == 2) {
            viewModel.handleShare(
                context = requireContext(),
                fm = requireActivity().supportFragmentManager,
                params = ShareInfoData(
                    keyword = searchScreenConditionData.keyword,
                    searchCondition = viewModel.combinationCollectionSaveInData(
                        searchScreenConditionData
                    ),
                    searchType = CollectionTypeEnum.GUIDE_SEARCH.type
                ).apply {
                    aiSummary = viewModel.aiContentLiveData.value
                }
            )

            // 分享按钮点击埋点
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_query_share_clk",
                spm = "a2jk0e.list.query_share.clk",
                params = trackParams
            )
        }
    }

    companion object {

        /**
         * The keys match what onCreate reads. searchMsg must be JSON for GuidelineSearchInData,
         * and it is parsed only when searchType equals GUIDELINE's type.
         */
        @JvmStatic
        fun newInstance(
            keyword: String = "",
            searchMsg: String = "",
            searchType: String = ""
        ): GuidelineSearchResultFragment {
            val fragment = GuidelineSearchResultFragment()
            val args = Bundle().apply {
                putString("keyword", keyword)
                putString("searchMsg", searchMsg)
                putString("type", searchType)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
