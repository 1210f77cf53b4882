/*
 * Shows combined search results as up to four typed sections with an AI summary panel above them,
 * and reports clicks and exposures for analytics. The view model owns the search key, the result
 * list and the summary state. This fragment observes that state, rebuilds the section adapters
 * behind one RecyclerView and wires summary callbacks into the analysis view. Sticky EventBus
 * events drive it: a page-selected event with position 0 starts or skips a search, and collection
 * and share events act on the current key. Login and payment events only set view model flags,
 * which take effect on the next page-selected event.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.search.SearchResultActivity
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyFragmentUiEvent
import com.briretec.llm.assistant.main.search.event.NotifyShareEvent
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchSubHeaderAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.search.ui.IntelligentAnalysisView
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.chad.library.adapter4.QuickAdapterHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus

@Deprecated("废弃")
class MultiSearchResultFragment : BaseFragment<SearchResultRepository, MultiSearchResultViewModel>(), ISearchPage {
    /**
     * These views are bound in initView, so they must not be touched before onViewCreated runs.
     */
    private lateinit var srlLay: SmartRefreshLayout
    private lateinit var analysisView: IntelligentAnalysisView
    private lateinit var tvEmpty: TextView
    private lateinit var llEmpty: View
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var ivSkeleton: ImageView
    /**
     * Page name passed to every click and exposure report in this fragment.
     */
    private val PAGE_NAME = "/BrireTecMall.ali_dr.list"

    /**
     * Shared by all four section adapters. The map is filled with docid, index and globalTraceId
     * first, then trackParams is copied over it, so matching keys from trackParams win. An item at
     * index 2 reports "index" as "2" unless trackParams already holds that key.
     */
    private val onItemClickListener = MultiSearchResultAdapter.OnItemClickListener { item, index ->
        val map = mutableMapOf<String, String>()
        map["docid"] = item.docId ?: ""
        map["index"] = index.toString()
        map["globalTraceId"] = item.globalTraceId ?: ""
        map.putAll(trackParams)
        trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_doc_overview_link_clk", params = map, spm = "a2jk0e.list.doc_overview_link.clk")
        handleJump(item)
    }
    /**
     * Each section adapter is tied to one collection type and created once with an empty list. The
     * listData observer refills and re-attaches it on every result. A suggestion click searches
     * the tapped text under the current search type with the "multi_hot_search" source, then
     * reports the hot trace id, the index and the search id.
     */
    private val literatureAdapter: MultiSearchResultAdapter =
        MultiSearchResultAdapter(ArrayList(), searchType = CollectionTypeEnum.LITERATURE.type).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { text, index ->
                searchForInnerCall(text, null, this@MultiSearchResultFragment.searchType, "multi_hot_search")
                trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_rec_clk", spm = "a2jk0e.list.query_rec.clk") {
                    this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                    this["index"] = index.toString()
                    this["search_id"] = viewModel.searchIdLiveData.value!!
                    this["globalTraceId"] = viewModel.hotGlobalTraceId
                }
            }
        }
    /**
     * Same wiring as the literature adapter, for the guide type.
     */
    private val guidelineAdapter: MultiSearchResultAdapter =
        MultiSearchResultAdapter(ArrayList(), searchType = CollectionTypeEnum.GUIDE.type).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { text, index ->
                searchForInnerCall(text, null, this@MultiSearchResultFragment.searchType, "multi_hot_search")
                trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_rec_clk", spm = "a2jk0e.list.query_rec.clk") {
                    this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                    this["index"] = index.toString()
                    this["search_id"] = viewModel.searchIdLiveData.value!!
                    this["globalTraceId"] = viewModel.hotGlobalTraceId
                }
            }
        }
    /**
     * Same wiring as the literature adapter, for the medicine type.
     */
    private val medicineAdapter: MultiSearchResultAdapter =
        MultiSearchResultAdapter(ArrayList(), searchType = CollectionTypeEnum.MEDICINE.type).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { text, index ->
                searchForInnerCall(text, null, this@MultiSearchResultFragment.searchType, "multi_hot_search")
                trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_rec_clk", spm = "a2jk0e.list.query_rec.clk") {
                    this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                    this["index"] = index.toString()
                    this["search_id"] = viewModel.searchIdLiveData.value!!
                    this["globalTraceId"] = viewModel.hotGlobalTraceId
                }
            }
        }
    /**
     * Same wiring as the literature adapter, for the disease type.
     */
    private val illnessAdapter: MultiSearchResultAdapter =
        MultiSearchResultAdapter(ArrayList(), searchType = CollectionTypeEnum.DISEASE.type).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { text, index ->
                searchForInnerCall(text, null, this@MultiSearchResultFragment.searchType, "multi_hot_search")
                trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_rec_clk", spm = "a2jk0e.list.query_rec.clk") {
                    this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                    this["index"] = index.toString()
                    this["search_id"] = viewModel.searchIdLiveData.value!!
                    this["globalTraceId"] = viewModel.hotGlobalTraceId
                }
            }
        }
    /**
     * The helper wraps an empty placeholder adapter. The visible sections are attached as after
     * adapters, and helper.adapter is what the RecyclerView shows.
     */
    private val helper = QuickAdapterHelper.Builder(
        MultiSearchResultAdapter(ArrayList())
    ).build()

    /**
     * Built in initView and restarted after every list render.
     */
    private lateinit var listTracker: RecyclerViewExposureTracker
    /**
     * Set from each page-selected event for this page, then used to check and delete the
     * collection entry.
     */
    private var collectId: String = ""

    /**
     * Keeps the summary exposure to one report per appearance. It resets when the content becomes
     * empty, so the next non-empty summary reports again.
     */
    var hasExposureSummary = false
    /**
     * Runs when this page is selected. Unless the call is forced or a full refresh is pending, it
     * first syncs the AI switch. If the switch already matches and an AI refresh is pending after
     * payment, it clears that flag and may restart only the summary. A search is skipped when the
     * key is non-blank and equals the current one. For example, selecting "a" again while "a" is
     * shown returns early, but after a login sets the full-refresh flag, the same "a" searches
     * again.
     */
    private fun innerOnPageSelected(searchKey: String, forceRefresh: Boolean = false) {
        if (!forceRefresh && !viewModel.tempCurrentPageRefreshAll) {
            if (analysisView.isOpenAi != viewModel.openAiState) {
                //更新分析开关状态
                analysisView.isOpenAi = viewModel.openAiState
            } else if (viewModel.tempCurrentPageRefreshAiState) {
                //只重启ai分析
                viewModel.tempCurrentPageRefreshAiState = false
                if (viewModel.isPerformAiRequest(searchKey)) {
                    restartSummary()
                }
            }
        }
        //重新搜索
        if (searchKey.isNotBlank() && viewModel.searchKey.value?.isNotBlank() == true && viewModel.searchKey.value == searchKey && !forceRefresh && !viewModel.tempCurrentPageRefreshAll) {
            //key 没有变化，取消静默刷新
            return
        }
        // The flag is cleared before searching, so a later selection with the same key is treated
        // as unchanged.
        viewModel.tempCurrentPageRefreshAll = false
        viewModel.searchKey.value = searchKey
        viewModel.search(searchKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the model name from the host intent, or an empty string if it is missing. onCreate
        // runs before onViewCreated, so the value is set before analysisView.setup reads it.
        viewModel.model = containerActivity.intent.getStringExtra("model") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart. Because unregistering happens only here, stop
        // and start cycles keep a single registration.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Position 0 means this page. The sticky event is removed so a later registration does not
     * deliver it again. The search runs before the collection check, so the check reads the key
     * just stored by innerOnPageSelected. Events for any other position only stop a running
     * summary.
     */
    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        if (notify.position == 0) {
            //自己
            EventBus.getDefault().removeStickyEvent(notify)
            collectId = notify.collectId
            initTrackTab()
            innerOnPageSelected(notify.searchKey, notify.forceRefresh)
            //收藏状态检查
            viewModel.judgeCollectionStatus(
                CollectionSaveInData(
                    CollectionTypeEnum.INTEGRATED_SEARCH.type,
                    articleTitle = viewModel.searchKey.value ?: "",
                    searchMsg = viewModel.combinationCollectionSaveInData(viewModel.searchKey.value ?: ""),
                    model = viewModel.model
                ), collectId
            )
        } else {
            //不是自己
            viewModel.cancelSummary()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering as sticky delivers a page-selected event that was posted before this
        // fragment started. The isRegistered check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    /**
     * This layout must contain every view id looked up in initView.
     */
    override val layoutId: Int = R.layout.fragment_search_result

    /**
     * Reports the stop click with the current globalTraceId, then asks the view model to cancel.
     * The analysis view's cancel button and its switch turning off both reach this method.
     */
    private fun cancelSummary() {
        //取消摘要
        trackClicked(
            PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_stop_clk",
            spm = "a2jk0e.list.ai_summary_stop.clk", params = trackParams.toMutableMap().apply {
                this["globalTraceId"] = globalTraceId
            }
        )
        viewModel.cancelSummary()
    }

    /**
     * Builds share data from the current key, the combined search message, the integrated type and
     * the current AI content. It passes the chosen share type with operation 2, unlike the
     * event-driven share below.
     */
    private fun handleShare(shareType: ShareType) {
        viewModel.handleShare(
            params = ShareInfoData(
                viewModel.searchKey.value ?: "",
                viewModel.combinationCollectionSaveInData(viewModel.searchKey.value ?: ""),
                CollectionTypeEnum.INTEGRATED_SEARCH.type,
            ).also { it.aiSummary = viewModel.aiContentLiveData.value }, context = requireContext(), fm = requireActivity().supportFragmentManager, shareType = shareType,
            operation = 2
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    /**
     * Direct search entry that bypasses the unchanged-key check and the refresh flags in
     * innerOnPageSelected.
     */
    override fun search(searchKey: String, searchCondition: Any?) {
        viewModel.searchKey.value = searchKey
        viewModel.search(searchKey)
    }

    /**
     * Writes the tab label for the current search type; any other type gets an empty string.
     */
    private fun initTrackTab() {
        trackParams["tab"] = when (this.searchType) {
            SearchType.MULTI_SEARCH -> "all"
            SearchType.LITERATURE -> "paper"
            SearchType.GUIDELINE -> "guideline"
            SearchType.DISEASE -> "disease"
            SearchType.DRUG -> "drug"
            else -> ""
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView(view: View) {
        srlLay = view.findViewById(R.id.srl_lay)
        // Refresh and load-more are both turned off.
        srlLay.setEnableRefresh(false)
        srlLay.setEnableLoadMore(false)
        analysisView = view.findViewById(R.id.analysis_view)
        llEmpty = view.findViewById(R.id.ll_empty)
        tvEmpty = view.findViewById(R.id.tv_empty)
        rvSearchResult = view.findViewById(R.id.rv_search_result)
        rvSearchResult.adapter = helper.adapter
        rvSearchResult.layoutManager = LinearLayoutManager(requireContext())
        // Items without a docId are skipped. An item whose docId equals the hot trace id is the
        // suggestion row added below, so it is reported as a query recommendation. Other items
        // report docid, then trackParams, then the item's ext entries, and later puts override
        // earlier keys.
        listTracker = RecyclerViewExposureTracker(rvSearchResult) { list ->
            log("exposure: $list")
            list.forEach { itemTag ->
                if (TextUtils.isEmpty(itemTag.docId)) {
                    return@forEach
                }
                if (itemTag.docId == viewModel.hotTraceIdLiveData.value) {
                    //热词
                    trackExposure(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_rec_exp", spm = "a2jk0e.list.query_rec.exp") {
                        this["traceid"] = viewModel.hotTraceIdLiveData.value ?: ""
                        this["search_id"] = viewModel.searchIdLiveData.value!!
                        this["globalTraceId"] = viewModel.hotGlobalTraceId
                    }
                    return@forEach
                }
                val map = LinkedHashMap<String, String>()
                map["docid"] = itemTag.docId.orEmpty()
                map.putAll(trackParams)
                itemTag.ext?.let { it1 -> map.putAll(it1) }
                trackExposure(PAGE_NAME, "/BrireTecMall.ali_dr.list_doc_exp", spm = "a2jk0e.list.doc.exp", params = map)
            }
        }
        ivSkeleton = view.findViewById(R.id.iv_skeleton)
        // Keeps search_id in the tracking parameters in step with the view model.
        viewModel.searchIdLiveData.observe(viewLifecycleOwner) { trackParams["search_id"] = it }
        // Only true switches to the skeleton. Leaving loading is handled by the listData observer,
        // which shows either the list or the empty view.
        viewModel.listLoading.observe(viewLifecycleOwner) {
            if (it) {
                showFeedLoading()
            }
        }
        //列表数据
        viewModel.listData.observe(viewLifecycleOwner) { list ->
            helper.clearAfterAdapters()
            // Groups past the fourth are dropped even when an earlier group had an unknown type or
            // no items.
            for (r in list.take(4)) {
                when (r.type) {
                    "guideline" -> {
                        if (r.list.isNullOrEmpty()) {
                            guidelineAdapter.submitList(listOf())
                        } else {
                            guidelineAdapter.submitList(r.list)
                            helper.addAfterAdapter(
                                MultiSearchSubHeaderAdapter(
                                    "指南", helper.afterAdapterList.isNotEmpty(),
                                    View.OnClickListener {
                                        // The header click searches the current key again, limited
                                        // to this section's type.
                                        val currentSearchKey = viewModel.searchKey.value
                                        searchForInnerCall(currentSearchKey ?: "", null, SearchType.GUIDELINE, "multi_guideline")
                                    }
                                )
                            )
                            helper.addAfterAdapter(guidelineAdapter.apply {
                                // Highlight keywords are captured at render time; an empty list is
                                // used when there are none.
                                highLightKeywords = viewModel.highLightKeyLiveData.value ?: mutableListOf()
                            })
                        }
                    }
                    "medication" -> {
                        // Same pattern as the guideline branch, for medicine.
                        if (r.list.isNullOrEmpty()) {
                            medicineAdapter.submitList(listOf())
                        } else {
                            medicineAdapter.submitList(r.list)
                            helper.addAfterAdapter(
                                MultiSearchSubHeaderAdapter(
                                    "药品", helper.afterAdapterList.isNotEmpty(),
                                    View.OnClickListener {
                                        val currentSearchKey = viewModel.searchKey.value
                                        searchForInnerCall(currentSearchKey ?: "", null, SearchType.DRUG, "multi_medicine")
                                    }
                                )
                            )
                            helper.addAfterAdapter(medicineAdapter.apply {
                                highLightKeywords = viewModel.highLightKeyLiveData.value ?: mutableListOf()
                            })
                        }
                    }
                    "literature" -> {
                        // Same pattern as the guideline branch, for literature.
                        if (r.list.isNullOrEmpty()) {
                            literatureAdapter.submitList(listOf())
                        } else {
                            literatureAdapter.submitList(r.list)
                            helper.addAfterAdapter(
                                MultiSearchSubHeaderAdapter(
                                    "文献", helper.afterAdapterList.isNotEmpty(),
                                    View.OnClickListener {
                                        val currentSearchKey = viewModel.searchKey.value
                                        searchForInnerCall(currentSearchKey ?: "", null, SearchType.LITERATURE, "multi_literature")
                                    }
                                )
                            )
                            helper.addAfterAdapter(literatureAdapter.apply {
                                highLightKeywords = viewModel.highLightKeyLiveData.value ?: mutableListOf()
                            })
                        }
                    }
                    "disease" -> {
                        // Same pattern as the guideline branch, for disease.
                        if (r.list.isNullOrEmpty()) {
                            illnessAdapter.submitList(listOf())
                        } else {
                            illnessAdapter.submitList(r.list)
                            helper.addAfterAdapter(
                                MultiSearchSubHeaderAdapter(
                                    "疾病", helper.afterAdapterList.isNotEmpty(),
                                    View.OnClickListener {
                                        val currentSearchKey = viewModel.searchKey.value
                                        searchForInnerCall(currentSearchKey ?: "", null, SearchType.DISEASE, "multi_illness")
                                    }
                                )
                            )
                            helper.addAfterAdapter(illnessAdapter.apply {
                                highLightKeywords = viewModel.highLightKeyLiveData.value ?: mutableListOf()
                            })
                        }
                    }
                    else -> {
                    }
                }
            }
            // No section was added, so the empty view shows instead of the list.
            if (helper.afterAdapterList.isEmpty()) {
                showFeedEmptyView()
            } else {
                // Every non-empty branch adds its result adapter last, so the last after adapter
                // is always a result adapter here. A SUGGEST_KEY item is appended to it when hot
                // searches exist. Its docId is the hot trace id, which lets the exposure tracker
                // recognise this row.
                viewModel.hotSearchList.value.let {
                    //追加热词搜索
                    (helper.afterAdapterList.lastOrNull() as? MultiSearchResultAdapter)?.apply {
                        if (!it.isNullOrEmpty()) {
                            MultiSearchItem(
                                docType = "SUGGEST_KEY",
                                docId = viewModel.hotTraceIdLiveData.value,
                                suggestKeys = it
                            ).let { this.add(it) }
                        }
                    }
                }
                // The whole adapter is refreshed because sections were removed and added, not just
                // changed.
                helper.adapter.notifyDataSetChanged()
                showFeedNormal()
            }
            // Runs on both the empty path and the list path.
            listTracker.start()
        }

        //摘要是否展示
        viewModel.summaryIsShow.observe(viewLifecycleOwner) {
            analysisView.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Hands the analysis view the summary state and callbacks into this fragment. The trailing
        // lambda reads the summary source list each time it is called.
        analysisView.setup(
            viewModel.model, viewModel.summaryLoading, viewModel.summaryString, this@MultiSearchResultFragment.viewLifecycleOwner,
            this@MultiSearchResultFragment::onClickSummaryMore, this@MultiSearchResultFragment::cancelSummary, this@MultiSearchResultFragment::restartSummary,
            this@MultiSearchResultFragment::onSummaryQuoteClick, this@MultiSearchResultFragment::onSummaryQuoteExposure, viewModel.openAiState,
            this@MultiSearchResultFragment::onCheckChangeSummary, this@MultiSearchResultFragment::handleShare, this@MultiSearchResultFragment::onAiSummaryViewRefresh
        ) {
            viewModel.summarySourceList
        }

        //大模型结果
        viewModel.summaryString.observe(viewLifecycleOwner) {
            // Empty or null content marks the summary as not yet exposed.
            if (TextUtils.isEmpty(it?.content)) {
                hasExposureSummary = false
            } else {
                if (!hasExposureSummary) {
                    hasExposureSummary = true
                    trackExposure(PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_exp", spm = "a2jk0e.list.ai_summary.exp", params = LinkedHashMap<String, String>().also {
                        it.putAll(trackParams)
                        it["globalTraceId"] = globalTraceId
                    })
                }
            }
        }
    }

    /**
     * The host must be a SearchResultActivity, or this cast throws.
     */
    override val containerActivity: SearchResultActivity
        get() = requireActivity() as SearchResultActivity

    /**
     * Taken from the first item of the first group at the moment it is read, or "" when there are
     * no results.
     */
    val globalTraceId: String
        get() {
            return viewModel.listData.value?.firstOrNull()?.list?.firstOrNull()?.globalTraceId ?: ""
        }

    /**
     * Reports the first rendered token to the view model's statistics.
     */
    private fun onAiSummaryViewRefresh() {
        viewModel.aiStatistics.firstTokenView()
    }

    /**
     * Both branches also report a click, through restartSummary or cancelSummary.
     */
    private fun onCheckChangeSummary(check: Boolean) {
        if (check) {
            //开启
            restartSummary()
        } else {
            //关闭
            cancelSummary()
        }
    }

    /**
     * Only expanding is reported; collapsing does nothing.
     */
    private fun onClickSummaryMore(isOpenAction: Boolean) {
        if (isOpenAction) {
            trackClicked(
                PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_show_all_clk",
                spm = "a2jk0e.list.ai_summary_show_all.clk",
                params = trackParams.toMutableMap().apply {
                    this["globalTraceId"] = globalTraceId
                }
            )
        }
    }

    /**
     * docid and index go in first and trackParams after them, but globalTraceId is written last,
     * so the live value wins. The tap then opens the item the same way a list tap does.
     */
    private fun onSummaryQuoteClick(item: MultiSearchItem, index: Int) {
        trackClicked(
            PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_cite_clk",
            spm = "a2jk0e.list.ai_summary_cite.clk",
            params = LinkedHashMap<String, String>().also {
                it["docid"] = item.docId ?: ""
                it["index"] = index.toString()
                it.putAll(trackParams)
                it["globalTraceId"] = globalTraceId
            }
        )
        handleJump(item)
    }

    /**
     * globalTraceId is read once for the batch, and one exposure is reported per cited item.
     */
    private fun onSummaryQuoteExposure(list: List<MultiSearchItem>) {
        val traceId = globalTraceId
        for (item in list) {
            trackExposure(PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_cite_exp", spm = "a2jk0e.list.ai_summary_cite.exp", params = LinkedHashMap<String, String>().also {
                it["docid"] = item.docId ?: ""
                it.putAll(trackParams)
                it["globalTraceId"] = traceId
            })
        }
    }

    /**
     * Reports the redo click, then restarts. It is also reached from innerOnPageSelected after a
     * payment and when the switch turns on.
     */
    private fun restartSummary() {
        trackClicked(
            PAGE_NAME, "/BrireTecMall.ali_dr.list_ai_summary_redo_clk",
            spm = "a2jk0e.list.ai_summary_redo.clk",
            params = trackParams.toMutableMap().apply {
                this["globalTraceId"] = globalTraceId
            }
        )
        viewModel.restartSummary()
    }

    /**
     * The empty, loading and normal states each show exactly one of the empty layout, the skeleton
     * and the list. The analysis view is handled separately.
     */
    override fun showFeedEmptyView() {
        llEmpty.visibility = View.VISIBLE
        tvEmpty.text = viewModel.emptyLayTip
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.GONE
    }

    override fun showFeedLoading() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.GONE
        ivSkeleton.visibility = View.VISIBLE
    }

    override fun showFeedNormal() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.VISIBLE
        ivSkeleton.visibility = View.GONE
    }

    override val viewModelClass: Class<MultiSearchResultViewModel> = MultiSearchResultViewModel::class.java

    /**
     * The search key, search type and tracking parameters are all read through the view model or a
     * helper on each access.
     */
    override val searchKey: MutableLiveData<String>
        get() = viewModel.searchKey

    override val searchType: SearchType
        get() = viewModel.searchType

    override val trackParams: MutableMap<String, String>
        get() = getSearchResultFragmentTrackParams()

    /**
     * Only position 0 is handled. Operation 1 saves; any other value deletes, using the collectId
     * from the last page-selected event.
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        if (notify.position == 0) {
            if (notify.operation == 1) {
                //保存
                viewModel.collectionSave(
                    CollectionSaveInData(
                        CollectionTypeEnum.INTEGRATED_SEARCH.type,
                        articleTitle = viewModel.searchKey.value ?: "",
                        searchMsg = viewModel.combinationCollectionSaveInData(viewModel.searchKey.value ?: ""),
                        model = viewModel.model
                    )
                )
            } else {
                //删除
                viewModel.collectionDelete(
                    CollectionSaveInData(
                        CollectionTypeEnum.INTEGRATED_SEARCH.type,
                        articleTitle = viewModel.searchKey.value ?: "",
                        searchMsg = viewModel.combinationCollectionSaveInData(viewModel.searchKey.value ?: ""),
                        model = viewModel.model
                    ), collectId
                )
            }
        }
    }

    /**
     * Picked up and cleared in innerOnPageSelected on the next selection of this page.
     */
    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        //刷新ai免费状态，只刷新 ai，不刷新其他
        viewModel.tempCurrentPageRefreshAiState = true
    }

    // 监听登录
    fun onEventMainThread(event: LoginDispatchEvent) {
        // Only a login success sets the flag, and the next selection of this page then searches
        // again even if the key is unchanged.
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.tempCurrentPageRefreshAll = true
        }
    }

    /**
     * Shares without an explicit share type or operation, then reports the share click with the
     * current globalTraceId.
     */
    fun onEventMainThread(notify: NotifyShareEvent) {
        if (notify.position == 0) {
            viewModel.handleShare(
                params = ShareInfoData(
                    viewModel.searchKey.value ?: "",
                    viewModel.combinationCollectionSaveInData(viewModel.searchKey.value ?: ""),
                    CollectionTypeEnum.INTEGRATED_SEARCH.type,
                ).also { it.aiSummary = viewModel.aiContentLiveData.value },
                context = requireContext(), fm = requireActivity().supportFragmentManager
            )
            //上报
            trackClicked(PAGE_NAME, "/BrireTecMall.ali_dr.list_query_share_clk", spm = "a2jk0e.list.query_share.clk", params = trackParams.toMutableMap().apply {
                this["globalTraceId"] = globalTraceId
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(keyword: String = "", searchMsg: String = "") = MultiSearchResultFragment().apply {
            arguments = Bundle().apply {
                putString("keyword", keyword)
                putString("searchMsg", searchMsg)
            }
        }
    }
}
