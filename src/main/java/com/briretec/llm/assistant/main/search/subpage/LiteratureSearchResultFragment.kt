/*
 * Shows the literature tab of a search result screen: a paged result list with a filter menu, a
 * recommended-keyword row and an AI summary panel, with tracking events on clicks and exposures.
 * The fragment holds one mutable LiteratureSearchInData and passes it to the view model for every
 * search, so its keyword, filters and pageNo drive each request. The list observer also reads that
 * pageNo to choose between replacing and appending rows. EventBus events from the host activity
 * select the tab, save or delete the collection, share, or set refresh flags, and
 * innerOnPageSelected acts on those flags when the tab is shown again.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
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
import com.briretec.llm.assistant.main.utils._gson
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
 * Serves the literature tab, reporting SearchType.LITERATURE and using the view model's searchKey
 * as the page's current query.
 */
@Deprecated("废弃")
class LiteratureSearchResultFragment : BaseFragment<SearchResultRepository, LiteratureSearchResultViewModel>(),
    ISearchPage {
    /**
     * Keeps the AI summary exposure to one event per summary; it resets when the summary content
     * becomes empty.
     */
    var hasExposureSummary = false
    override val layoutId = R.layout.fragment_search_result_1
    override val containerActivity: SearchResultActivity
        get() = requireActivity() as SearchResultActivity
    /**
     * Page name passed as the first argument of every trackClicked and trackExposure call here.
     */
    internal val PAGE_NAME = "/BrireTecMall.ali_dr.list"
    private lateinit var tvEmpty: TextView
    private lateinit var llEmpty: View
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var ivSkeleton: ImageView

    /**
     * 文献条件
     */
    private var searchScreenConditionData = LiteratureSearchInData(keyword = "")

    override val searchKey: MutableLiveData<String>
        get() {
            return viewModel.searchKey
        }

    override val searchType: SearchType
        get() = SearchType.LITERATURE

    override val viewModelClass
        get() = LiteratureSearchResultViewModel::class.java

    override val trackParams: MutableMap<String, String>
        get() = getSearchResultFragmentTrackParams()//绑定自己的埋点

    /**
     * The condition is restored from arguments only when both searchMsg and type are non-blank and
     * type equals the literature type; otherwise the keyword-only default stays.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bd ->
            val msg = bd.getString("searchMsg")
            val type = bd.getString("type")
            if (msg != null && msg.isNotBlank() && type != null && type.isNotBlank()) {
                if (type == SearchType.LITERATURE.type) {
                    searchScreenConditionData = _gson.fromJson(msg, LiteratureSearchInData::class.java)
                }
            }
        }
        // Falls back to an empty model when the host intent has no "model" extra.
        viewModel.model = containerActivity.intent.getStringExtra("model") ?: ""
    }

    /**
     * Unregisters only in onDestroy, so events keep arriving while the fragment is stopped but not
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Position 1 means this tab was selected. Removing the sticky event stops it from being
     * delivered again on a later registerSticky. Any other position cancels a running summary on
     * this tab.
     */
    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        ssmSearchScreen.dismiss()
        if (notify.position == 1) {
            EventBus.getDefault().removeStickyEvent(notify)
            collectId = notify.collectId
            initTrackFrom()
            innerOnPageSelected(notify.searchKey, notify.forceRefresh)
            // Checks whether the current keyword and filters are already a saved collection, using
            // the collectId from the event.
            viewModel.judgeCollectionStatus(
                CollectionSaveInData(
                    CollectionTypeEnum.LITERATURE_SEARCH.type,
                    articleTitle = searchScreenConditionData.keyword,
                    searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                    model = viewModel.model
                ), collectId
            )
        } else {
            //关闭，取消智能分析
            viewModel.cancelSummary()
        }
    }

    /**
     * Replaces the whole condition with a fresh keyword-only object, so earlier filters and page
     * number are dropped; a null key becomes an empty keyword.
     */
    fun onEventMainThread(notify: NotifySearchConditionEvent) {
        val searchKey = notify.searchKey
        searchScreenConditionData = LiteratureSearchInData(keyword = searchKey ?: "")
    }

    /**
     * Acts only for position 1. Operation 1 saves the current keyword and filters; every other
     * operation deletes them, passing collectId.
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        if (notify.position == 1) {
            if (notify.operation == 1) {
                viewModel.collectionSave(
                    CollectionSaveInData(
                        CollectionTypeEnum.LITERATURE_SEARCH.type,
                        articleTitle = searchScreenConditionData.keyword,
                        searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                        model = viewModel.model
                    )
                )
            } else {
                viewModel.collectionDelete(
                    CollectionSaveInData(
                        CollectionTypeEnum.LITERATURE_SEARCH.type,
                        articleTitle = searchScreenConditionData.keyword,
                        searchMsg = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                        model = viewModel.model
                    ), collectId
                )
            }
        }
    }

    /**
     * Only sets a flag; innerOnPageSelected restarts the summary the next time the tab is
     * selected.
     */
    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        //支付直接刷新AI
        viewModel.tempCurrentPageRefreshAiState = true
    }

    /**
     * Other login actions are ignored. Success marks the page so the next selection runs a full
     * search, even when the key has not changed.
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            //刷新整体的请求
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    /**
     * Shares the keyword, the serialized filters and the current AI summary text for the
     * literature search type.
     */
    fun onEventMainThread(notify: NotifyShareEvent) {
        if (notify.position == 1) {
            viewModel.handleShare(
                params = ShareInfoData(
                    keyword = searchScreenConditionData.keyword,
                    searchCondition = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                    searchType = CollectionTypeEnum.LITERATURE_SEARCH.type
                ).apply {
                    aiSummary = viewModel.aiContentLiveData.value
                }, context = requireContext(), fm = requireActivity().supportFragmentManager
            )
            trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_share_clk", spm = "a2jk0e.list.query_share.clk", params = trackParams)
        }
    }

    /**
     * Registers with sticky delivery on every start unless already registered, so a tab-selection
     * event posted before the view existed is still received.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    /**
     * The view and its observers are set up first, so the condition response can update the filter
     * menu when it arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        //请求文献条件
        viewModel.requestCondition("mtop.briretec.doctor.llm.search.literature.condition")
    }

    /**
     * Collection id from the last tab-selection event; it is passed to judgeCollectionStatus and
     * collectionDelete and starts empty.
     */
    private var collectId = ""
    /**
     * Binds views and wires the list, paging, exposure tracking, filter menu and AI summary panel
     * to the view model's LiveData.
     */
    private fun initView(rootView: View) {
        srlLay = rootView.findViewById(R.id.srl_lay)
        srlLay.setEnableRefresh(false)
        srlLay.setEnableLoadMore(true)
        // A finish duration of 0 makes the load-more footer close without delay.
        val tPullTo = ClassicsFooter(requireContext()).apply {
            setFinishDuration(0)
        }
        srlLay.setRefreshFooter(tPullTo)
        // searchCondition refers to the same object as searchScreenConditionData, so the increment
        // also changes the pageNo that the list observer reads. For example, page 1 becomes 2, and
        // the response is then appended.
        srlLay.setOnLoadMoreListener {
            val searchCondition = searchScreenConditionData
            searchCondition.pageNo++
            viewModel.search(searchCondition)
        }
        analysisView = rootView.findViewById(R.id.analysis_view)
        llEmpty = rootView.findViewById(R.id.ll_empty)
        tvEmpty = rootView.findViewById(R.id.tv_empty)
        ivSkeleton = rootView.findViewById(R.id.iv_skeleton)
        ssmSearchScreen = rootView.findViewById(R.id.ssm_search_screen)
        val llSearchScreen: LinearLayout = rootView.findViewById(R.id.ll_search_screen)
        rvSearchResult = rootView.findViewById(R.id.rv_search_result)

        rvSearchResult.adapter = helper.adapter
        rvSearchResult.layoutManager = LinearLayoutManager(requireContext())

        // Only rows with a docId are tracked. A row whose docId equals the hot trace id is the
        // recommended-keyword row and counts as a recommendation exposure; all other rows count as
        // document exposures with their docid.
        listTracker = RecyclerViewExposureTracker(rvSearchResult) { visibleItems ->
            log("exposure: $visibleItems")
            visibleItems.forEach {
                if (!TextUtils.isEmpty(it.docId)) {
                    if (it.docId == viewModel.hotTraceIdLiveData.value) {
                        trackExposure(
                            PAGE_NAME,
                            "/BrireTecMall.ali_dr.list_query_rec_exp",
                            spm = "a2jk0e.list.query_rec.exp",
                            params = object : LinkedHashMap<String, String>() {
                                init {
                                    putAll(trackParams)
                                }
                            }
                        )
                    } else {
                        trackExposure(PAGE_NAME, "/BrireTecMall.ali_dr.list_doc_exp", spm = "a2jk0e.list.doc.exp", params = mutableMapOf<String, String>().apply {
                            put("docid",it.docId.orEmpty())//标准追加参数
                            putAll(trackParams)
                        })
                    }
                }
            }
        }
        // Stores each new search id in the trackParams map so later events can include it.
        viewModel.searchIdLiveData.observe(viewLifecycleOwner) {
            trackParams["search_id"] = it
        }
        // Only a true value switches to the skeleton; the list observer brings back the list or
        // the empty view.
        viewModel.listLoading.observe(viewLifecycleOwner, { loading ->
            if (loading) {
                showFeedLoading()
            }
        })
        // Page 1 replaces the rows and later pages append them. An empty adapter shows the empty
        // view and turns off load-more. With pageSize 20, a page of 12 rows marks no more data,
        // while a full page of 20 finishes loading normally.
        viewModel.summarySourceList.observe(viewLifecycleOwner) {
            val highLightKeys = viewModel.highLightKeyLiveData.value
            mainAdapter.highLightKeywords = highLightKeys ?: mutableListOf()
            if (searchScreenConditionData.pageNo == 1) {
                mainAdapter.submitList(it)
            } else {
                mainAdapter.addAll(it)
            }
            if (mainAdapter.items.isEmpty()) {
                srlLay.setEnableLoadMore(false)
                showFeedEmptyView()
            } else {
                srlLay.setEnableLoadMore(true)
                if (it.size < searchScreenConditionData.pageSize) {
                    srlLay.finishLoadMoreWithNoMoreData()
                } else {
                    // A new first page clears the no-more-data state left from a previous search,
                    // so loading more can work again.
                    if (searchScreenConditionData.pageNo == 1) {
                        srlLay.resetNoMoreData()
                    }
                    srlLay.finishLoadMore()
                }

                val hotList = viewModel.hotSearchList.value
                if (searchScreenConditionData.pageNo == 1) {
                    if (!hotList.isNullOrEmpty()) {
                        // The recommended-keyword row is added only on page 1, after the
                        // documents. Its docId is the hot trace id, which the exposure tracker
                        // matches.
                        mainAdapter.add(
                            MultiSearchItem(
                                docId = viewModel.hotTraceIdLiveData.value,
                                docType = "SUGGEST_KEY",
                                suggestKeys = hotList
                            )
                        )
                        mainAdapter.setSuggestSpace(mainAdapter.itemCount)//移动到最后一个
                    }
                }
                showFeedNormal()
            }
            // Tracking restarts after each update so exposures reflect the new rows.
            listTracker.start()
        }

        viewModel.summaryIsShow.observe(viewLifecycleOwner) {
            analysisView.visibility = if (it) View.VISIBLE else View.GONE
        }
        // Connects the summary panel to the view model's loading and text LiveData and sends the
        // panel's actions to this fragment's handlers.
        analysisView.setup(model = viewModel.model,
            summaryLoading = viewModel.summaryLoading,
            summaryString = viewModel.summaryString,
            lifecycleOwner = viewLifecycleOwner,
            onClickMore = {
                this.onClickSummaryMore(it)
            }, onCheckedChange = {
                this.onCheckChangeSummary(it)
            }, onQuoteExpand = {
                this.onSummaryQuoteExposure(it)
            }, onItemClickListener = { param, position ->
                this.onSummaryQuoteClick(param, position)
            }, onAiSummaryViewRefresh = {
                this.onAiSummaryViewRefresh()
            }, isOpenAi = viewModel.openAiState, onClickRestart = {
                this.restartSummary()
            }, onShareClick = {
                this.handleShare(it)
            }, onClickStop = {
                this.cancelSummary()
            }, summarySourceGetter = {
                mutableListOf<MultiSearchItem>().apply {
                    // Leaves out SUGGEST_KEY entries so the summary panel gets only documents.
                    viewModel.summarySourceList.value?.forEach {
                        if (it.docType != "SUGGEST_KEY") add(it)
                    }
                }
            })
        // The filter bar is hidden when the server returns no conditions.
        viewModel.searchScreenCondition.observe(viewLifecycleOwner) { value ->
            if (!value.isNullOrEmpty()) {
                llSearchScreen.visibility = View.VISIBLE
            } else {
                llSearchScreen.visibility = View.GONE
            }
            // Joined to the filter menu that exists: one tab of the server's conditions; confirming
            // applies the selection to the literature condition and searches again from page 1.
            ssmSearchScreen.setData(arrayListOf("筛选"), listOf(SearchScreenTwoLayerAdapter(requireContext(), value,
                viewModel.pullAwayKeyValueIntegrateOutData(searchScreenConditionData))))
            // The selected items are merged into the condition, and the search restarts from page
            // 1 so the observer replaces the list. An item list of another type becomes an empty
            // selection.
            ssmSearchScreen.setSureClick { data, _ ->
                @Suppress("UNCHECKED_CAST")
                viewModel.combinationCondition(searchScreenConditionData, data as? List<KeyValueIntegrateOutData> ?: emptyList())
                searchScreenConditionData.pageNo = 1
                viewModel.search(searchScreenConditionData)
            }
        }
        // Tracks exposure the first time summary content becomes non-empty; empty or null content
        // re-arms it for the next summary.
        viewModel.summaryString.observe(viewLifecycleOwner) {
            if (!TextUtils.isEmpty(it?.content)) {
                if (!hasExposureSummary) {
                    hasExposureSummary = true
                    trackExposure(
                        PAGE_NAME,
                        "/BrireTecMall.ali_dr.list_ai_summary_exp",
                        spm = "a2jk0e.list.ai_summary.exp",
                        params = mutableMapOf<String, String>().apply { putAll(trackParams) })
                }
            } else {
                hasExposureSummary = false
            }
        }
    }

    private lateinit var analysisView: IntelligentAnalysisView
    private lateinit var srlLay: SmartRefreshLayout

    private lateinit var ssmSearchScreen: SearchScreenMenu//搜索筛选框

    /**
     * 列表曝光配置
     */
    private lateinit var listTracker: RecyclerViewExposureTracker

    /**
     * Declared before mainAdapter because properties initialize in declaration order, and the
     * adapter's apply block reads this listener while it is built.
     */
    private val onItemClickListener = object : MultiSearchResultAdapter.OnItemClickListener {
        override fun onItemClick(item: MultiSearchItem, position: Int) {
            // Tracks the document click with its docid and list position, then opens the item.
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_doc_overview_link_clk",
                spm = "a2jk0e.list.doc_overview_link.clk",
                params = mutableMapOf<String, String>().apply {
                    put("docid", item.docId ?: "")
                    put("index","$position")
                    putAll(trackParams)
                })
            handleJump(item)
        }
    }

    /**
     * 列表adapter
     */
    private val mainAdapter = MultiSearchResultAdapter(
        data = mutableListOf(),
        searchType = CollectionTypeEnum.LITERATURE.type//设置文献整体的typeData
    ).apply {
        setOnItemClickListener(onItemClickListener)
        // A tapped recommended keyword runs a new search with the current condition and literature
        // type, tagged with the literature_hot_search source.
        setSuggestClick { keyword, position ->
            this@LiteratureSearchResultFragment.searchForInnerCall(
                keyword,
                searchScreenConditionData,
                this@LiteratureSearchResultFragment.searchType,
                "literature_hot_search"
            )
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_query_rec_clk",
                spm = "a2jk0e.list.query_rec.clk",
                params = object : LinkedHashMap<String, String>() {
                    init {
                        put("index", "$position")
                        putAll(trackParams)
                    }
                }
            )
        }
    }
    /**
     * Built from mainAdapter, so it must come after it; its adapter is what the RecyclerView
     * displays.
     */
    private val helper = QuickAdapterHelper.Builder(mainAdapter).build()

    /**
     * 重新生成summary
     */
    internal fun restartSummary() {
        // Tracks the click before asking the view model to generate the summary again.
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_redo_clk",
            spm = "a2jk0e.list.ai_summary_redo.clk",
            params = trackParams)
        viewModel.restartSummary()
    }

    /**
     * 取消生成summary
     */
    internal fun cancelSummary() {
        // Tracks the click before stopping summary generation.
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_stop_clk",
            spm = "a2jk0e.list.ai_summary_stop.clk",
            params = trackParams)
        viewModel.cancelSummary()
    }

    /**
     * Passes the panel's refresh callback to the view model's aiStatistics as a first-token view.
     */
    internal fun onAiSummaryViewRefresh() {
        viewModel.aiStatistics.firstTokenView()
    }

    /**
     * Switching the AI option on generates the summary again; switching it off stops it.
     */
    internal fun onCheckChangeSummary(check: Boolean) {
        if (check) {
            restartSummary()
        } else {
            cancelSummary()
        }
    }

    /**
     * Only opening is tracked; collapsing sends no event.
     */
    internal fun onClickSummaryMore(isOpenAction: Boolean) {
        if (isOpenAction) {
            trackClicked(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_show_all_clk",
                spm = "a2jk0e.list.ai_summary_show_all.clk",
                params = trackParams)
        }
    }

    /**
     * Tracks the cited document click with its docid, then opens it like a list row.
     */
    private fun onSummaryQuoteClick(item: MultiSearchItem, position: Int) {
        trackClicked(
            PAGE_NAME,
            "/BrireTecMall.ali_dr.list_ai_summary_cite_clk",
            spm = "a2jk0e.list.ai_summary_cite.clk",
            params = mutableMapOf<String, String>().apply {
                put("docid", item.docId ?: "")
                putAll(trackParams)
            })
        handleJump(item)
    }

    /**
     * Sends one exposure event for each cited document shown.
     */
    internal fun onSummaryQuoteExposure(items: List<MultiSearchItem>) {
        items.forEach { item ->
            trackExposure(
                PAGE_NAME,
                "/BrireTecMall.ali_dr.list_ai_summary_cite_exp",
                spm = "a2jk0e.list.ai_summary_cite.exp",
                params = mutableMapOf<String, String>().apply {
                    put("docid", item.docId ?: "")
                    putAll(trackParams)
                })
        }
    }

    /**
     * Unlike the event-driven share, this passes the chosen share type and operation 2 to the view
     * model.
     */
    internal fun handleShare(shareType: ShareType) {
        viewModel.handleShare(
            params = ShareInfoData(
                keyword = searchScreenConditionData.keyword,
                searchCondition = viewModel.combinationCollectionSaveInData(searchScreenConditionData),
                searchType = CollectionTypeEnum.LITERATURE_SEARCH.type
            ).apply {
                aiSummary = viewModel.aiContentLiveData.value
            }, context = requireContext(), fm = requireActivity().supportFragmentManager,
            shareType = shareType, operation = 2
        )
    }


    /**
     * Starts a new keyword-only condition, so earlier filters are cleared and the page number is
     * back to its default.
     */
    override fun search(searchKey: String, searchCondition: Any?) {
        viewModel.searchKey.value = searchKey
        searchScreenConditionData = LiteratureSearchInData(
            keyword = searchKey
        )
        viewModel.search(searchScreenConditionData)
    }

    /**
     * The three show methods switch between skeleton, empty and list, and leave exactly one of
     * them visible.
     */
    override fun showFeedLoading() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.VISIBLE
    }

    override fun showFeedEmptyView() {
        llEmpty.visibility = View.VISIBLE
        tvEmpty.text = viewModel.emptyLayTip
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.GONE
    }

    override fun showFeedNormal() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.VISIBLE
        ivSkeleton.visibility = View.GONE
    }

    /**
     * Without a forced or full refresh, it only syncs the panel's AI switch with the view model.
     * If the switch already matches, a pending refresh after payment restarts the summary when
     * isPerformAiRequest allows it.
     */
    private fun innerOnPageSelected(searchKey: String, forceRefresh: Boolean = false) {
        if (!forceRefresh && !viewModel.tempCurrentPageRefreshAll) {//不强制刷新判断当前是否开启AI
            //AI开启状态和当前AI状态不一致时，刷新
            if (analysisView.isOpenAi != viewModel.openAiState) {
                analysisView.isOpenAi = viewModel.openAiState
            } else {
                if (viewModel.tempCurrentPageRefreshAiState) {
                    viewModel.tempCurrentPageRefreshAiState = false
                    if (viewModel.isPerformAiRequest(searchKey)) restartSummary()
                }
            }
        }
        // Skips the search when nothing forces it and the non-blank key equals the current one.
        // For example, current "x" and new "x" return here, while new "y" searches again from page
        // 1.
        if(!forceRefresh && !viewModel.tempCurrentPageRefreshAll && searchKey.isNotBlank() && !viewModel.searchKey.value.isNullOrBlank() && viewModel.searchKey.value == searchKey) return

        //如果是强制刷新或者刷新当前整个页面，那么搜索key一定触发搜索
        viewModel.tempCurrentPageRefreshAll = false
        viewModel.searchKey.value = searchKey
        // Inside apply, search resolves to the view model's method. The condition keeps its
        // filters, with the new keyword and pageNo 1.
        viewModel.apply {
            searchScreenConditionData.keyword = searchKey
            searchScreenConditionData.pageNo = 1//当前是第一页
            search(searchScreenConditionData)
        }
    }

    private fun initTrackFrom() {
        // searchType is always LITERATURE in this class, so the tab parameter ends up as "paper".
        when (searchType) {
            SearchType.MULTI_SEARCH -> {
                trackParams["tab"] = "all"
            }
            SearchType.LITERATURE -> {
                trackParams["tab"] = "paper"
            }
            SearchType.GUIDELINE -> {
                trackParams["tab"] = "guideline"
            }
            SearchType.DISEASE -> {
                trackParams["tab"] = "disease"
            }
            SearchType.DRUG -> {
                trackParams["tab"] = "drug"
            }
            else -> trackParams["tab"] = ""
        }
    }
    companion object {
        @JvmStatic
        fun newInstance(
            keyword: String = "",
            searchMsg: String = "",
            searchType: String = ""
        ) =
            LiteratureSearchResultFragment().apply {
                // Fills the same argument keys that onCreate reads to restore the condition.
                arguments = Bundle().apply {
                    putString("keyword", keyword)
                    putString("searchMsg", searchMsg)
                    putString("type", searchType)
                }
            }
    }
}
