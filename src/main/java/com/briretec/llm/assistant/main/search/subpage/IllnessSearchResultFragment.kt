/*
 * Shows the disease search result list for this search page, with an AI summary panel above it,
 * and reports clicks and exposures to tracking. The order of calls is as follows: onCreate reads
 * the starting conditions from the arguments, and onStart registers for sticky EventBus events. A
 * NotifyFragmentUiEvent for position 3 then runs innerOnPageSelected, which calls
 * viewModel.search. LiveData observers set up in initView then fill the adapter and pick which of
 * the loading, empty or list views is shown. The load-more listener, that observer and the event
 * handlers all share searchScreenConditionData, and the observer relies on its pageNo to decide
 * whether to replace the list or append to it.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.IllnessSearchInData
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
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.search.ui.IntelligentAnalysisView
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.chad.library.adapter4.QuickAdapterHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus

@Deprecated("废弃")
class IllnessSearchResultFragment : BaseFragment<SearchResultRepository, IllnessSearchResultViewModel>(), ISearchPage {
    /**
     * Page name passed first to every trackClicked and trackExposure call in this class.
     */
    private val PAGE_NAME: String = "/BrireTecMall.ali_dr.list"
    override val layoutId: Int = R.layout.fragment_search_result
    override val viewModelClass: Class<IllnessSearchResultViewModel>
        get() = IllnessSearchResultViewModel::class.java

    /**
     * Casts the hosting activity each time it is read, so the fragment must be attached to a
     * SearchResultActivity, or the cast throws.
     */
    override val containerActivity: SearchResultActivity
        get() {
            return requireActivity() as SearchResultActivity
        }
    /**
     * A getter, so each read calls getSearchResultFragmentTrackParams() again; the writes in
     * initTrackFrom and the searchId observer go into whatever map that call returns.
     */
    override val trackParams: MutableMap<String, String>
        get() {
            return getSearchResultFragmentTrackParams()
        }
    override val searchKey: MutableLiveData<String>
        get() {
            return viewModel.searchKey
        }
    /**
     * Fixed to DISEASE, which also makes initTrackFrom always pick "disease".
     */
    override val searchType: SearchType
        get() {
            return SearchType.DISEASE
        }

    private lateinit var srlLay: SmartRefreshLayout
    private lateinit var analysisView: IntelligentAnalysisView
    private lateinit var llEmpty: View
    private lateinit var tvEmpty: TextView
    private lateinit var ivSkeleton: ImageView
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var listTracker: RecyclerViewExposureTracker

    /**
     * Handles a click on a regular result row: records the doc id and its zero-based position
     * together with the shared track params, then opens the item through handleJump.
     */
    private val onItemClickListener = MultiSearchResultAdapter.OnItemClickListener { item, pos ->
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_doc_overview_link_clk",
            spm = "a2jk0e.list.doc_overview_link.clk",
            params = linkedMapOf("docid" to (item.docId ?: ""), "index" to pos.toString()).apply {
                putAll(trackParams)
            }
        )
        handleJump(item)
    }
    /**
     * Built when the fragment is constructed, before any view exists; its lambdas only read
     * viewModel when a click happens, which is after the view model is available.
     */
    private val mainAdapter: MultiSearchResultAdapter =
        MultiSearchResultAdapter(arrayListOf(), searchType = CollectionTypeEnum.DISEASE.type)
            .apply {
                setOnItemClickListener(onItemClickListener)
                // A tap on a hot-search suggestion starts a new inner search with that word and
                // the current conditions, then reports the click with the hot trace id, the index
                // and the search id.
                setSuggestClick { item: String, index: Int ->
                    searchForInnerCall(
                        item,
                        searchScreenConditionData,
                        this@IllnessSearchResultFragment.searchType,
                        "illness_hot_search"
                    )
                    trackClicked(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_query_rec_clk",
                        spm = "a2jk0e.list.query_rec.clk",
                    ) {
                        this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                        this["index"] = index.toString()
                        this["search_id"] = viewModel.searchIdLiveData.value!!
                    }
                }
            }
    /**
     * The RecyclerView is given helper.adapter rather than mainAdapter directly, so items are
     * always shown through this helper.
     */
    private val helper: QuickAdapterHelper = QuickAdapterHelper.Builder(mainAdapter).build()

    /**
     * Current query state: keyword, pageNo and pageSize. It is replaced from the arguments, on
     * search() and on NotifySearchConditionEvent; only the keyword and pageNo are changed in
     * place.
     */
    private var searchScreenConditionData = IllnessSearchInData(keyword = "")
    /**
     * Collection id taken from the last NotifyFragmentUiEvent for this page; it is passed to
     * collectionDelete and judgeCollectionStatus.
     */
    private var collectId = ""

    /**
     * Maps the search type to the tab value used in tracking; any unlisted type gives an empty
     * string.
     */
    private fun initTrackFrom() {
        // 搜索结果 Tab
        val tab: String = when (searchType) {
            SearchType.MULTI_SEARCH -> "all"
            SearchType.LITERATURE -> "paper"
            SearchType.GUIDELINE -> "guideline"
            SearchType.DISEASE -> "disease"
            SearchType.DRUG -> "drug"
            else -> ""
        }
        trackParams["tab"] = tab
    }

    private fun initView(rootView: View) {
        // Pull-to-refresh is turned off and only load-more is used; the footer's finish duration
        // is 0, so it has no finish delay.
        rootView.findViewById<SmartRefreshLayout>(R.id.srl_lay).apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            // 定制化Footer
            val classicsFooter = ClassicsFooter(requireContext())
            classicsFooter.setFinishDuration(0)
            setRefreshFooter(classicsFooter)

            // 设置监听器
            setOnLoadMoreListener {
                // pageNo is increased before the request, because the summarySourceList observer
                // reads it to append instead of replace. For example, going from page 1 to 2 makes
                // the next result go to addAll.
                searchScreenConditionData.pageNo = searchScreenConditionData.pageNo.plus(1)
                viewModel.search(searchScreenConditionData)
            }
        }.also { srlLay = it }
        // Starts hidden; only the summaryIsShow observer makes it visible.
        rootView.findViewById<IntelligentAnalysisView>(R.id.analysis_view).apply {
            visibility = View.GONE
        }.also { analysisView = it }
        llEmpty = rootView.findViewById(R.id.ll_empty)
        tvEmpty = rootView.findViewById(R.id.tv_empty)
        ivSkeleton = rootView.findViewById(R.id.iv_skeleton)
        rvSearchResult = rootView.findViewById<RecyclerView>(R.id.rv_search_result).apply {
            adapter = helper.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }.also {
            // Reports each visible row that has a doc id. A row whose docId equals the hot trace
            // id is the suggestion row added below, so it is reported as a query-recommend
            // exposure; every other row is reported as a document exposure.
            listTracker = RecyclerViewExposureTracker(it) { visibleItems ->
                log("exposure: $visibleItems")
                visibleItems.forEach { itemView ->
                    if (!itemView.docId.isNullOrEmpty()) {
                        if (itemView.docId == viewModel.hotTraceIdLiveData.value) {
                            trackExposure(
                                PAGE_NAME,
                                "/BrireTecMall.ali_dr.list_query_rec_exp",
                                spm = "a2jk0e.list.query_rec.exp",
                            ) {
                                this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                                this["search_id"] = viewModel.searchIdLiveData.value!!
                            }
                        } else {
                            trackExposure(
                                PAGE_NAME,
                                "/BrireTecMall.ali_dr.list_doc_exp",
                                spm = "a2jk0e.list.doc.exp",
                                params = linkedMapOf("docid" to itemView.docId.orEmpty()).apply {
                                    putAll(trackParams)
                                }
                            )
                        }
                    }
                }
            }
        }
        // Copies each new search id into the track params used by later events.
        viewModel.searchIdLiveData.observe(viewLifecycleOwner) {
            trackParams["search_id"] = it
        }
        // Only reacts to true; the loading skeleton is replaced when the list observer picks the
        // empty or normal view.
        viewModel.listLoading.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                showFeedLoading()
            }
        }
        // Runs for each page of results. Page 1 replaces the adapter list and later pages are
        // appended. The empty or normal view is chosen from the whole adapter, not just this page.
        viewModel.summarySourceList.observe(viewLifecycleOwner) {
            mainAdapter.highLightKeywords = viewModel.highLightKeyLiveData.value ?: arrayListOf()
            when (searchScreenConditionData.pageNo) {
                1 -> {
                    mainAdapter.submitList(it)
                }

                else -> {
                    mainAdapter.addAll(it)
                }
            }
            when {
                // No items at all turns load-more off, so an empty search cannot keep requesting
                // more pages.
                mainAdapter.items.isEmpty() -> {
                    srlLay.setEnableLoadMore(false)
                    showFeedEmptyView()
                }

                else -> {
                    srlLay.setEnableLoadMore(true)
                    when {
                        // A short page marks the end. With pageSize 20, a page of 12 items shows
                        // "no more data", while a full page of 20 keeps load-more open.
                        it.size < searchScreenConditionData.pageSize -> srlLay.finishLoadMoreWithNoMoreData()
                        else -> {
                            // A fresh page-1 search clears a "no more data" state left over from
                            // an earlier search.
                            if (searchScreenConditionData.pageNo == 1) {
                                srlLay.resetNoMoreData()
                            }
                            srlLay.finishLoadMore()
                        }
                    }

                    val hotSearchList = viewModel.hotSearchList.value
                    // The suggestion row is added only on page 1, after the results, and only when
                    // there are hot-search words; its docId holds the hot trace id so the exposure
                    // tracker can tell it apart.
                    if (searchScreenConditionData.pageNo == 1 && !hotSearchList.isNullOrEmpty()) {
                        val desItem = MultiSearchItem(
                            docType = "SUGGEST_KEY",
                            docId = viewModel.hotTraceIdLiveData.value,
                            suggestKeys = hotSearchList
                        )
                        mainAdapter.add(desItem)
                        // Passes the item count, which now includes the suggestion row.
                        mainAdapter.setSuggestSpace(mainAdapter.itemCount)
                    }
                    showFeedNormal()
                }
            }
            // Restarts exposure tracking after every list update, so newly shown rows are counted.
            listTracker.start()
        }
        viewModel.summaryIsShow.observe(viewLifecycleOwner) { show ->
            analysisView.isVisible = show
        }
        // 智能问答
        analysisView.setup(
            model = viewModel.model, summaryLoading = viewModel.summaryLoading,
            summaryString = viewModel.summaryString, lifecycleOwner = viewLifecycleOwner,
            onClickMore = ::onClickSummaryMore,
            onClickStop = ::cancelSummary,
            onClickRestart = ::restartSummary,
            onItemClickListener = MultiSearchResultAdapter.OnItemClickListener { item, pos ->
                onSummaryQuoteClick(item, pos)
            },
            onQuoteExpand = ::onSummaryQuoteExposure,
            isOpenAi = viewModel.openAiState,
            onCheckedChange = ::onCheckChangeSummary,
            onShareClick = ::handleShare,
            onAiSummaryViewRefresh = ::onAiSummaryViewRefresh,
            summarySourceGetter = {
                viewModel.summarySourceList.value?.filter { it.docType != "SUGGEST_KEY" } ?: arrayListOf()
            }
        )
        // Reports the summary exposure once while content is present. Empty or null content resets
        // the flag, so the next summary that arrives is reported again.
        viewModel.summaryString.observe(viewLifecycleOwner) {
            if (!it?.content.isNullOrEmpty()) {
                if (!hasExposureSummary) {
                    hasExposureSummary = true
                    trackExposure(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_ai_summary_exp",
                        spm = "a2jk0e.list.ai_summary.exp",
                        params = linkedMapOf<String, String>().apply {
                            putAll(trackParams)
                        }
                    )
                }
            } else {
                hasExposureSummary = false
            }
        }
    }

    /**
     * Same as a list-row click, but reported under the summary citation event and without a
     * position.
     */
    private fun onSummaryQuoteClick(item: MultiSearchItem, pos: Int) {
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_cite_clk",
            spm = "a2jk0e.list.ai_summary_cite.clk",
            params = linkedMapOf("docid" to (item.docId ?: "")).apply {
                putAll(trackParams)
            }
        )
        handleJump(item)
    }

    /**
     * Reports one exposure for each citation that is shown when the summary's quote list is
     * expanded.
     */
    private fun onSummaryQuoteExposure(itemList: List<MultiSearchItem>) {
        itemList.forEach {
            trackExposure(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_cite_exp",
                spm = "a2jk0e.list.ai_summary_cite.exp",
                params = linkedMapOf("docid" to (it.docId ?: "")).apply {
                    putAll(trackParams)
                }
            )
        }
    }

    /**
     * Set when the current summary content has been reported, and cleared when the content becomes
     * empty.
     */
    var hasExposureSummary = false
    /**
     * Reports the stop click and then asks the view model to cancel the summary; also used by the
     * AI toggle when it is switched off.
     */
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
     * Reports the redo click and then restarts the summary; also used by the AI toggle and after a
     * payment-triggered refresh.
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
     * Only expanding the summary is reported; collapsing does nothing.
     */
    private fun onClickSummaryMore(isOpen: Boolean) {
        if (isOpen) {
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_show_all_clk",
                spm = "a2jk0e.list.ai_summary_show_all.clk",
                params = trackParams
            )
        }
    }

    /**
     * The AI switch maps directly onto restart (on) or cancel (off), so each change is also
     * reported as a redo or stop click.
     */
    private fun onCheckChangeSummary(isOpen: Boolean) {
        if (isOpen) {
            restartSummary()
        } else {
            cancelSummary()
        }
    }

    /**
     * Builds share data from the current keyword, the combined search conditions and the current
     * AI content, and hands it to the view model with the chosen share type.
     */
    private fun handleShare(shareType: ShareType) {
        val context = requireContext()
        val supportFragmentManager = requireActivity().supportFragmentManager
        viewModel.handleShare(
            params = ShareInfoData(
                keyword = searchScreenConditionData.keyword,
                searchCondition = viewModel.combinationCollectionSaveInData(
                    searchScreenConditionData
                ),
                searchType = CollectionTypeEnum.DISEASE_SEARCH.type
            ).apply {
                aiSummary = viewModel.aiContentLiveData.value
            },
            context = context,
            fm = supportFragmentManager,
            shareType = shareType,
            operation = 2
        )
    }

    /**
     * Runs when this page is selected. The AI part is skipped when forceRefresh is set, when
     * enableDiseaseSummary is off, or when a full refresh is pending. If the panel's AI toggle
     * differs from the view model's state, only the UI is synced. Otherwise a pending AI refresh
     * flag is cleared and the summary is restarted if isPerformAiRequest allows it.
     */
    private fun innerOnPageSelected(searchKey: String, forceRefresh: Boolean = false) {
        // 总开关
        if (!forceRefresh && AppGlobals.enableDiseaseSummary) {
            if (!viewModel.tempCurrentPageRefreshAll) {
                if (analysisView.isOpenAi != viewModel.openAiState) {
                    // 只需要更新UI
                    analysisView.isOpenAi = viewModel.openAiState
                } else {
                    // 看看是否需要刷新AI数据
                    if (viewModel.tempCurrentPageRefreshAiState) {
                        // 刷新完毕，恢复状态
                        viewModel.tempCurrentPageRefreshAiState = false
                        // 判断是否应该发起请求
                        if (viewModel.isPerformAiRequest(searchKey)) {
                            restartSummary()
                        }
                    }
                }
            }
        }
        // 如果请求唯一键不为空，则判断是否相同，相同则不刷新
        if (searchKey.isNotBlank()) {
            val currentSearchKey = viewModel.searchKey.value
            // Skips the search when the same non-blank key is already loaded and nothing forces a
            // reload. For example, selecting the page again with the same key returns here, while
            // a blank key always falls through to a search.
            if (!currentSearchKey.isNullOrBlank() && currentSearchKey == searchKey && !forceRefresh && !viewModel.tempCurrentPageRefreshAll) {
                return
            }
        }
        // 刷新完毕，恢复状态
        viewModel.tempCurrentPageRefreshAll = false
        viewModel.searchKey.value = searchKey
        searchScreenConditionData.keyword = searchKey
        // A new keyword always restarts paging from page 1, which makes the observer replace the
        // list.
        searchScreenConditionData.pageNo = 1
        viewModel.search(searchScreenConditionData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Search conditions are restored from the searchMsg JSON only when both arguments are
        // present and the type is the disease type; otherwise the empty-keyword default stays.
        arguments?.let { bundle ->
            val searchMsg = bundle.getString("searchMsg")
            val inputType = bundle.getString("type")
            // searchMsg 或 searchType 为空，则不传默认直接透传，否则进行判断
            if (!searchMsg.isNullOrBlank() && !inputType.isNullOrBlank() && inputType == SearchType.DISEASE.type) {
                searchScreenConditionData =
                    _gson.fromJson(searchMsg, IllnessSearchInData::class.java)
            }
        }
        // Reads the model from the activity's intent; a missing extra becomes an empty string.
        val model = containerActivity.getIntent().getStringExtra("model")
        viewModel.model = model ?: ""
    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times, so the check prevents a second registration. Registering as
        // sticky delivers the last posted sticky event, such as a pending NotifyFragmentUiEvent.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistration happens only in onDestroy, so events still arrive while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Replaces the whole condition object with one holding only the keyword, dropping any earlier
     * page number or filters, then searches.
     */
    override fun search(searchKey: String, searchCondition: Any?) {
        viewModel.searchKey.value = searchKey
        searchScreenConditionData = IllnessSearchInData(keyword = searchKey)
        viewModel.search(searchScreenConditionData)
    }

    /**
     * The three show methods switch between skeleton, empty view and list, so only one is visible
     * at a time.
     */
    override fun showFeedLoading() {
        llEmpty.setVisibility(View.GONE)
        rvSearchResult.setVisibility(View.GONE)
        ivSkeleton.setVisibility(View.VISIBLE)
    }

    override fun showFeedEmptyView() {
        llEmpty.setVisibility(View.VISIBLE)
        tvEmpty.text = viewModel.emptyLayTip
        rvSearchResult.setVisibility(View.GONE)
        ivSkeleton.setVisibility(View.GONE)
    }

    override fun showFeedNormal() {
        llEmpty.setVisibility(View.GONE)
        rvSearchResult.setVisibility(View.VISIBLE)
        ivSkeleton.setVisibility(View.GONE)
    }

    /**
     * Packs keyword, searchMsg and type into the arguments; onCreate reads back only searchMsg and
     * type.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            keyword: String = "",
            searchMsg: String = "",
            searchType: String = ""
        ): IllnessSearchResultFragment {
            return IllnessSearchResultFragment().apply {
                arguments = Bundle().apply {
                    putString("keyword", keyword)
                    putString("searchMsg", searchMsg)
                    putString("type", searchType)
                }
            }
        }
    }

    /**
     * Resets the conditions to just the event's keyword, with null becoming an empty string; no
     * search is started here.
     */
    fun onEventMainThread(notify: NotifySearchConditionEvent) {
        searchScreenConditionData = IllnessSearchInData(keyword = notify.searchKey ?: "")
    }

    /**
     * Only position 3 is handled. Operation 1 saves the current search as a collection item; any
     * other operation deletes it, using collectId.
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        val pos = notify.position
        if (pos == 3) {
            if (notify.operation == 1) {
                val collectionSaveInData = CollectionSaveInData(
                    type = CollectionTypeEnum.DISEASE_SEARCH.type,
                    articleTitle = searchScreenConditionData.keyword,
                    searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                    model = viewModel.model
                )
                viewModel.collectionSave(collectionSaveInData)
            } else {
                val collectionSaveInData = CollectionSaveInData(
                    type = CollectionTypeEnum.DISEASE_SEARCH.type,
                    articleTitle = searchScreenConditionData.keyword,
                    searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                    model = viewModel.model
                )
                viewModel.collectionDelete(collectionSaveInData, collectId)
            }
        }
    }

    /**
     * For position 3, the sticky event is removed so a later sticky registration does not replay
     * it. The page is then selected and its collection state checked. Any other position cancels
     * this page's summary.
     */
    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        val pos = notify.position
        if (pos == 3) {
            EventBus.getDefault().removeStickyEvent(notify)

            this.collectId = notify.collectId
            initTrackFrom()
            innerOnPageSelected(notify.searchKey, notify.forceRefresh)
            // 更新收藏状态
            viewModel.judgeCollectionStatus(
                CollectionSaveInData(
                    type = CollectionTypeEnum.DISEASE_SEARCH.type,
                    articleTitle = searchScreenConditionData.keyword,
                    searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                    model = viewModel.model
                ),
                collectId
            )
        } else {
            viewModel.cancelSummary()
        }
    }

    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        // Only sets a flag; the summary is refreshed the next time innerOnPageSelected runs.
        viewModel.tempCurrentPageRefreshAiState = true
    }

    fun onEventMainThread(event: LoginDispatchEvent) { // 监听登录状态变化
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            // 需要重新拉取AI结果
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    /**
     * Share from the container for position 3. Unlike handleShare, no share type or operation is
     * passed, and the click is reported after the share is started.
     */
    fun onEventMainThread(notify: NotifyShareEvent) {
        if (notify.position == 3) {
            val context = requireContext()
            val supportFragmentManager = requireActivity().supportFragmentManager
            viewModel.handleShare(
                params = ShareInfoData(
                    keyword = searchScreenConditionData.keyword,
                    searchCondition = viewModel.combinationCollectionSaveInData(
                        searchScreenConditionData
                    ),
                    searchType = CollectionTypeEnum.DISEASE_SEARCH.type
                ).apply {
                    aiSummary = viewModel.aiContentLiveData.value
                },
                context = context,
                fm = supportFragmentManager
            )
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_query_share_clk",
                spm = "a2jk0e.list.query_share.clk",
                params = trackParams
            )
        }
    }

    /**
     * Called by the summary view when it refreshes, so the first-token statistic is recorded.
     */
    private fun onAiSummaryViewRefresh() {
        viewModel.aiStatistics.firstTokenView()
    }
}
