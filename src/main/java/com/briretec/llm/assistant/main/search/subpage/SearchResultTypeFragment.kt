/*
 * Shows one search result list inside a host screen, for the search type held by a view model that
 * is looked up in the host activity under the TYPE argument. Arguments from newInstance feed the
 * view model in onCreate. onViewCreated binds the views, observes the view model's live data and
 * asks for filter conditions and the first page, and the observers switch the page among skeleton,
 * empty and list states. The host and other screens reach the fragment through EventBus events,
 * most of them filtered by this instance's hashCode, while trackParams is shared by all tracking
 * calls and kept current by observers and filter actions.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.qa.view.LoadDataAndRenderState
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchResultTypeActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyCorrectionInfoEvent
import com.briretec.llm.assistant.main.search.event.NotifyForceNoCorrectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyFragmentUiEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchConditionEvent
import com.briretec.llm.assistant.main.search.event.NotifyShareEvent
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.MultiSearchResultAdapter
import com.briretec.llm.assistant.main.search.recycerview.handleJump
import com.briretec.llm.assistant.main.search.ui.LoginTipFollowView
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.getThemedContext
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.NestingFastScreenView
import com.briretec.llm.assistant.main.views.PageLoadingView
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.briretec.router.core.AHRouter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.selvodor.statistics.JKSpmUtil
import com.taobao.login4android.broadcast.LoginAction

import de.greenrobot.event.EventBus

import kotlin.jvm.JvmStatic

class SearchResultTypeFragment : BaseFragment<SearchResultRepository, SearchResultTypeViewModel>() {

    companion object {

        const val SEARCH_KEYWORD = "keyword"

        const val SEARCH_MSG = "searchMsg"

        const val MODEL = "model"

        const val COLLECT_ID = "collectId"

        const val TYPE = "type"

        const val ANSWER_TYPE = "answerType"

        const val SOURCE = "source"

        /**
         * Null values are still put, so the key exists with a null value; onCreate turns those
         * into "" except answerType and source. answerType defaults to "ALL", and source is stored
         * only when not blank: a source of "  " leaves the key out, and onCreate then reads null.
         */
        @JvmStatic
        fun newInstance(
            keyword: String? = null, searchMsg: String? = null, model: String? = null,
            collectId: String? = null, type: String? = null, answerType: String? = null,
            source: String? = null
        ): SearchResultTypeFragment {
            return SearchResultTypeFragment().apply {
                arguments = Bundle().apply {
                    putString(SEARCH_KEYWORD, keyword)
                    putString(SEARCH_MSG, searchMsg)
                    putString(MODEL, model)
                    putString(COLLECT_ID, collectId)
                    putString(TYPE, type)
                    putString(ANSWER_TYPE, answerType ?: "ALL")
                    if (!source.isNullOrBlank()) {
                        putString(SOURCE, source)
                    }
                }
            }
        }
    }

    /**
     * Built by initUTExp once the RecyclerView exists; its callback receives the rows that became
     * visible and sends exposure events for them.
     */
    private var listTracker: RecyclerViewExposureTracker? = null

    private val onItemClickListener: MultiSearchResultAdapter.OnItemClickListener by lazy {
        // Results are the view model's MultiSearchItem rows: each opens its document page by its
        // docType through handleJump.
        MultiSearchResultAdapter.OnItemClickListener { item, position ->
            handleJump(item)
            // Document clicks are tracked only when hosted by SearchResultTypeActivity.
            if (activity is SearchResultTypeActivity) {
                // index prefers the item's own index and falls back to the adapter position, e.g.
                // position 3 becomes "3" when item.index is null.
                trackClicked(
                    "/BrireTecMall.ali_dr.${spmB()}",
                    "/BrireTecMall.ali_dr.${spmB()}_doc_clk",
                    spm = "${JKSpmUtil.SPM_A}.${spmB()}.doc.clk",
                    paramsBuilder = {
                        putAll(trackParams)
                        put("id", item.docId ?: "")
                        put("index", item.index ?: position.toString())
                        put("recommend_type", viewModel.mSearchType.type)
                        put("traceid", item.globalTraceId ?: "")
                        put("globalTraceId", getGlobalTraceId())
                    })
            }
        }
    }
    /**
     * The four typed adapters are created only if mainAdapter picks them; each passes its
     * CollectionTypeEnum type as searchType and shares the same click and suggest handlers.
     */
    private val literatureAdapter by lazy {
        MultiSearchResultAdapter(
            mutableListOf(),
            searchType = CollectionTypeEnum.LITERATURE.type
        ).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { keyword, index -> suggestClick(keyword, index) }
        }
    }
    private val guidelineAdapter by lazy {
        MultiSearchResultAdapter(
            mutableListOf(),
            searchType = CollectionTypeEnum.GUIDE.type
        ).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { keyword, index -> suggestClick(keyword, index) }
        }
    }
    private val illnessAdapter by lazy {
        MultiSearchResultAdapter(
            mutableListOf(),
            searchType = CollectionTypeEnum.DISEASE.type
        ).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { keyword, index -> suggestClick(keyword, index) }
        }
    }
    private val medicineAdapter by lazy {
        MultiSearchResultAdapter(
            mutableListOf(),
            searchType = CollectionTypeEnum.MEDICINE.type
        ).apply {
            setOnItemClickListener(onItemClickListener)
            setSuggestClick { keyword, index -> suggestClick(keyword, index) }
        }
    }
    /**
     * Chosen once, on first access, from the view model's search type, so the view model must be
     * ready by then; helper is first read in initView, after onCreate. Multi-search and
     * question-answer each get a fresh adapter without a searchType.
     */
    private val mainAdapter by lazy {
        when (viewModel.mSearchType) {
            SearchType.LITERATURE -> {
                literatureAdapter
            }

            SearchType.GUIDELINE -> {
                guidelineAdapter
            }

            SearchType.DISEASE -> {
                illnessAdapter
            }

            SearchType.DRUG -> {
                medicineAdapter
            }

            SearchType.MULTI_SEARCH -> {
                MultiSearchResultAdapter(mutableListOf()).apply {
                    setOnItemClickListener(onItemClickListener)
                    setSuggestClick { keyword, index -> suggestClick(keyword, index) }
                }
            }

            SearchType.QUESTION_ANSWER -> {
                MultiSearchResultAdapter(mutableListOf()).apply {
                    setOnItemClickListener(onItemClickListener)
                    setSuggestClick { keyword, index -> suggestClick(keyword, index) }
                }
            }
        }
    }
    /**
     * Wraps mainAdapter with a trailing load-state footer. Reaching the end of the list and
     * tapping retry after a failure both ask for the next page through autoIncrement = true, while
     * the other requestListData calls in this fragment leave it out.
     */
    private val helper by lazy {
        QuickAdapterHelper.Builder(mainAdapter)
            .setTrailingLoadStateAdapter(object : TrailingLoadStateAdapter.OnTrailingListener {
                override fun onLoad() {
                    viewModel.requestListData(autoIncrement = true)
                }

                override fun onFailRetry() {
                    viewModel.requestListData(autoIncrement = true)
                }
            })
            .build()
    }
    /**
     * View references are bound only in initView; reading one before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vFastDivider: View
    private lateinit var flState: FrameLayout
    /**
     * ssmSearchScreen, tvSearchScreen and fastScreen are not private, so code outside this class
     * can reach them once initView has run.
     */
    lateinit var ssmSearchScreen: SearchScreenMenu
    private lateinit var llSearchScreen: LinearLayout
    lateinit var tvSearchScreen: TextView
    lateinit var fastScreen: NestingFastScreenView
    private lateinit var vLine: View
    private lateinit var toLoginTip: LoginTipFollowView
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var llEmpty: View
    private lateinit var tvEmpty: TextView
    private lateinit var tvEmptyRefresh: TextView
    private lateinit var llSkeleton: PageLoadingView

    /**
     * Empty until setAppearFrom accepts a value; initUTParams prefers it over the activity's
     * source extra.
     */
    private var requestFrom = ""

    override val layoutId: Int = R.layout.fragment_search_result_type

    /**
     * Second segment of the spm and page paths, one per search type; pageName and most tracking
     * calls below are built from it.
     */
    override fun spmB(): String {
        return when (viewModel.mSearchType) {
            SearchType.MULTI_SEARCH -> "list_multi"
            SearchType.LITERATURE -> "list_paper"
            SearchType.GUIDELINE -> "list_guideline"
            SearchType.DISEASE -> "list_disease"
            SearchType.DRUG -> "list_drug"
            SearchType.QUESTION_ANSWER -> "qa"
        }
    }

    /**
     * Every type but question-answer follows one pattern, e.g. DRUG gives
     * "/BrireTecMall.ali_dr.list_drug"; question-answer yields an empty name.
     */
    override fun pageName(): String {
        return when (viewModel.mSearchType) {
            SearchType.MULTI_SEARCH -> "/BrireTecMall.ali_dr.${spmB()}"
            SearchType.LITERATURE -> "/BrireTecMall.ali_dr.${spmB()}"
            SearchType.GUIDELINE -> "/BrireTecMall.ali_dr.${spmB()}"
            SearchType.DISEASE -> "/BrireTecMall.ali_dr.${spmB()}"
            SearchType.DRUG -> "/BrireTecMall.ali_dr.${spmB()}"
            SearchType.QUESTION_ANSWER -> ""
        }
    }

    /**
     * The view model comes from the host activity's store under the TYPE argument, or "" when it
     * is missing, so two fragments of one type in the same activity use the same key.
     */
    override val viewModelOwner: ViewModelStoreOwner
        get() = requireActivity()

    override val viewModelClass: Class<SearchResultTypeViewModel>
        get() = SearchResultTypeViewModel::class.java

    override val viewModelKey: String
        get() = arguments?.getString(TYPE) ?: ""

    private fun moreClick(searchType: SearchType) {
        if (activity !is SearchResultTypeActivity) {
            viewModel.openSearchTypePage(searchType, "qa", requireActivity())
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_related_search_more_clk",
                spm = "a2jk0e.qa.related_search_more.clk",
                paramsBuilder = {
                    putAll(trackParams)
                    put("type", searchType.type)
                    put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
                    put("tab", activity?.intent?.getStringExtra("ut_tab") ?: "")
                    put("globalTraceId", getGlobalTraceId())
                })
        } else {
            viewModel.openSearchTypePage(searchType, "multi_more", requireActivity())
            trackClicked(pageName(), "/BrireTecMall.ali_dr.${spmB()}_more_clk",
                spm = "a2jk0e.${spmB()}.more.clk",
                paramsBuilder = {
                    putAll(trackParams)
                    put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
                    put("tab", searchType.subName)
                    put("globalTraceId", getGlobalTraceId())
                })
        }
    }

    /**
     * 点击分享按钮
     */
    private fun onShareClick(shareType: ShareType, shareContent: ShareUtils.ShareContent) {
        if (activity !is SearchResultTypeActivity) {
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_share_wx_clk",
                spm = "a2jk0e.qa.ai_summary_share.clk",
                paramsBuilder = {
                    putAll(trackParams)
                    put("type", shareType.value)
                    put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
                    put("traceid", activity?.intent?.getStringExtra("ut_traceid") ?: "")
                    put("tab", activity?.intent?.getStringExtra("ut_tab") ?: "")
                })
        }
    }

    /**
     * 推荐搜索词点击
     */
    private fun suggestClick(searchKeyword: String, index: Int) {
        // Tracking happens only inside SearchResultTypeActivity, but the new search below opens
        // under any host.
        if (activity is SearchResultTypeActivity) {
            trackClicked(
                "/BrireTecMall.ali_dr.${spmB()}",
                "/BrireTecMall.ali_dr.${spmB()}_query_rec_clk",
                spm = "${JKSpmUtil.SPM_A}.${spmB()}.query_rec.clk",
                paramsBuilder = {
                    putAll(trackParams)
                    put("traceid", viewModel.suggestTraceId.value as String? ?: "")
                    put("index", index.toString())
                    put("globalTraceId", viewModel.suggestGlobalTraceId)
                })
        }
        // Opens a new search route for the tapped keyword with the current type, the source tag
        // list_rec and the cached model code, or "" when no model is selected; the application
        // context is passed, not the activity.
        val application: Application = GlobalConfig.getApplication()
        val params = hashMapOf(
            "keyword" to searchKeyword,
            "type" to viewModel.mSearchType.type,
            "source" to "list_rec",
            "model" to (DoctorInfoCacheManager.getInstance().selectModel?.code ?: "")
        )
        AHRouter.open(application, "/main/search2", params)
    }

    /**
     * Argument reading, the correction flag and initUTParams all run here, before any view exists,
     * so the view model is prepared before onViewCreated issues its first requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 获取此页面关键参数
        arguments?.let {
            val searchMsg = it.getString(SEARCH_MSG) ?: ""
            val keyword = it.getString(SEARCH_KEYWORD) ?: ""
            val model = it.getString(MODEL) ?: ""
            val collectId = it.getString(COLLECT_ID) ?: ""
            val type = it.getString(TYPE) ?: ""
            val answerType = it.getString(ANSWER_TYPE)
            val source = it.getString(SOURCE)
            viewModel.initListRequest(
                searchMsg,
                keyword,
                model,
                collectId,
                type,
                answerType,
                source
            )
        }
        //  是否无纠错请求
        val isForceNoCorrection =
            activity?.intent?.getBooleanExtra("forceNoCorrection", false)
                ?: false
        // Set here, before onViewCreated calls requestListData, so the flag from the activity's
        // forceNoCorrection extra is in place for the first request.
        viewModel.forceNoCorrection = isForceNoCorrection
        // Runs after initListRequest, so the keyword and model it records are whatever that call
        // left in the live data.
        initUTParams()
    }

    /**
     * Fills trackParams, the map merged into every tracking event of this fragment, and keeps
     * search_id, traceid and query_param current through observers. These observers use the
     * fragment itself as lifecycle owner because this runs from onCreate, before a view lifecycle
     * exists.
     */
    private fun initUTParams() {
        // 搜索关键字
        trackParams.put(
            "keyword",
            viewModel.searchKeyWordLiveData.value as String? ?: ""
        )
        // 输入形式
        val appearFrom = if (requestFrom.isEmpty())
            // A non-empty requestFrom, set through setAppearFrom, takes precedence over the
            // activity's "source" extra. The extra may be absent, in which case "" is stored.
            activity?.intent?.getStringExtra(
                "source"
            ) else requestFrom
        // The source stored here is later overwritten with filter by the filter actions and with
        // correct by the correction event.
        trackParams.put("source", appearFrom ?: "")
        // 输入位置
        trackParams.put(
            "input_loc",
            activity?.intent?.getStringExtra("input_loc") ?: ""
        )
        // 检索筛选 filter
        trackParams.put("filter", activity?.intent?.getStringExtra("filter") ?: "")
        // 问题id
        trackParams.put("question_id", "")
        // tab
        trackParams.put("tab", "")
        // 模型
        trackParams.put("model", viewModel.modelLiveData.value as String? ?: "")
        // 检索出来的 id
        viewModel.searchId.observe(this) {
            // search_id stays "" while the id is null; setAppearFrom checks this key to decide
            // whether the appearance source may still change.
            trackParams.put("search_id", it ?: "")
        }
        viewModel.searchTraceId.observe(this) {
            trackParams.put("traceid", it ?: "")
        }

        // 请求 request 打点参数
        viewModel.trackQuery.observe(this) { trackQuery ->
            trackParams.put("query_param", trackQuery)
            // Each query the view model emits records one request event, carrying the query_param
            // just stored.
            trackClicked(
                "/BrireTecMall.ali_dr.${spmB()}",
                "/BrireTecMall.ali_dr.${spmB()}_request",
                spm = "${JKSpmUtil.SPM_A}.${spmB()}.request.clk",
                paramsBuilder = { putAll(trackParams) }
            )
        }
    }

    /**
     * Binds every view, wires the fast filter, skeleton animation and refresh button, and installs
     * the adapter; it must run before initRegisterData because those observers write to these
     * views.
     */
    private fun initView(rootView: View) {
        vFastDivider = rootView.findViewById(R.id.v_fast_divider)
        flState = rootView.findViewById(R.id.fl_state)

        ssmSearchScreen = rootView.findViewById(R.id.ssm_search_screen)
        llSearchScreen = rootView.findViewById(R.id.ll_search_screen)
        tvSearchScreen = rootView.findViewById(R.id.tv_search_screen)
        fastScreen = rootView.findViewById<NestingFastScreenView>(R.id.fast_screen).apply {
            // A fast-filter choice is applied at once and marks the next request source as filter.
            // The filter label then turns primary when a right-side condition is selected, and
            // otherwise takes the theme color found by the resource name token_text_secondary.
            setOnItemListener {
                trackParams.put("source", "filter")
                viewModel.handleAllScreenSure(it)
                val isSelect = viewModel.judgeRightScreenIsSelect()
                if (!isSelect) {
                    this@SearchResultTypeFragment.tvSearchScreen.setTextColor(
                        ContextCompat.getColor(
                            this@SearchResultTypeFragment.getThemedContext(),
                            requireContext().resources.getIdentifier(
                                "token_text_secondary",
                                "color",
                                requireContext().packageName
                            )
                        )
                    )
                } else {
                    this@SearchResultTypeFragment.tvSearchScreen.setTextColor(requireContext().resources.getColor(R.color.colorPrimary))
                }
            }
        }

        vLine = rootView.findViewById(R.id.v_line)
        toLoginTip = rootView.findViewById<LoginTipFollowView>(R.id.to_login_tip).apply {
            // The inline login tip is given the current search type.
            setViewType(viewModel.mSearchType)
        }
        llEmpty = rootView.findViewById(R.id.ll_empty)
        tvEmpty = rootView.findViewById<TextView>(R.id.tv_empty)

        llSkeleton = rootView.findViewById<PageLoadingView>(R.id.ll_skeleton).apply {
            when (viewModel.mSearchType) {
                SearchType.MULTI_SEARCH, SearchType.QUESTION_ANSWER -> {
                    // AI 回答 loading
                    setAnim(com.briretec.llm.assistant.main.R.raw.ah_aic_lottie_search_result_ai_answer_loading)
                }

                else -> {
                    setAnim(com.briretec.llm.assistant.main.R.raw.ah_aic_lottie_search_result_type_loading)
                }
            }
        }
        tvEmptyRefresh = rootView.findViewById<TextView>(R.id.tv_empty_refresh).apply {
            click {
                // Reloads from the first page, without autoIncrement, unlike the footer's retry.
                viewModel.requestListData()
            }
        }
        rvSearchResult =
            rootView.findViewById<RecyclerView>(R.id.rv_search_result).apply {
                // helper.adapter joins mainAdapter with the trailing footer; this is the first
                // read of helper and so of mainAdapter.
                adapter = helper.adapter
                layoutManager = LinearLayoutManager(requireContext())
            }
        // Called last because the tracker needs rvSearchResult to be bound.
        initUTExp()
    }

    /**
     * Observers use viewLifecycleOwner, so they detach with the view and are added again on the
     * next onViewCreated.
     */
    private fun initRegisterData() {
        // 入口 loading 注册
        viewModel.dataLoadingAnimationLiveData.observe(viewLifecycleOwner) { startDataLoading ->
            if (startDataLoading) {
                // Only true shows the skeleton; false does nothing here, as the list observer
                // replaces the skeleton with the list or the empty view.
                showFeedLoading()
            }
        }

        // 多类型搜索列表数据
        viewModel.searchListDataLiveData.observe(viewLifecycleOwner) { searchList ->
            if (searchList.isNullOrEmpty()) {
                // A null list and an empty group list both lead to the empty view.
                showFeedEmptyView()
            } else {
                showFeedNormal()
                // Groups are flattened in order into one list, a null group list counting as
                // empty, e.g. groups of 3 and 2 rows give 5 rows; if every group is empty the list
                // is still shown, with no rows.
                mainAdapter.submitList(searchList.flatMap { it.list.orEmpty() })
                // Checked after submitList, so it sees the new rows.
                showToLoginTip()
            }
        }
        // 快捷筛选
        viewModel.fastScreenLiveData.observe(viewLifecycleOwner) { screenData ->
            viewModel.submitList(fastScreen, screenData)
            // Registered per emission and removed on its first callback, so the divider is set
            // once, from the visibility fastScreen has after that layout pass.
            fastScreen.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    fastScreen.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    vFastDivider.visibility =
                        if (fastScreen.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                }
            })
        }
        //右上角筛选条件
        viewModel.searchScreenConditionLiveData.observe(viewLifecycleOwner) { conditions ->
            llSearchScreen.setVisibility(View.VISIBLE)
            // The filter menu is rebuilt from each new condition list, with its title and page
            // adapter supplied by the view model.
            ssmSearchScreen.setData(
                viewModel.handleScreenTitle(),
                viewModel.handleScreenAdapter(requireContext(), childFragmentManager, conditions)
            )
            ssmSearchScreen.setTabItemClick(SearchResultTypeScreenTabListener(this, conditions))
            // Confirming the menu records source filter and reloads from the first page.
            ssmSearchScreen.setSureClick { _, _ ->
                trackParams.put("source", "filter")
                viewModel.requestListData()
            }
            // Same coloring rule as the fast filter listener, so the label matches the current
            // selection whenever conditions arrive.
            tvSearchScreen.setTextColor(
                if (viewModel.judgeRightScreenIsSelect())
                    requireContext().resources.getColor(R.color.colorPrimary)
                else ContextCompat.getColor(
                    getThemedContext(),
                    requireContext().resources.getIdentifier(
                        "token_text_secondary",
                        "color",
                        requireContext().packageName
                    )
                )
            )
            // The filter label opens the panel of the server's conditions; its choice narrows the list.
            tvSearchScreen.click(onViewClick = SearchResultTypeScreenDialogAction(this, conditions))
        }
        // Every correction result is forwarded as an event, with null sent as "".
        viewModel.queryCorrectRes.observe(viewLifecycleOwner) { correctRes ->
            EventBus.getDefault().post(NotifyCorrectionInfoEvent(correctRes ?: ""))
        }

    }

    /**
     * Views are bound first and observers added next, so both are in place before the condition,
     * list and collection requests start.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initRegisterData()
        //请求筛选条件
        viewModel.requestCondition()
        viewModel.requestListData()
        viewModel.judgeCollectionStatus()
    }

    /**
     * 先白屏占位，接口获取完数据后，再去加载数据
     */
    private fun showFeedLoading() {
        // flState holds both the skeleton and the empty view; while loading only the skeleton
        // shows, and the host activity's tip and the inline tip are both turned off.
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.GONE
        llSkeleton.visibility = View.VISIBLE
        flState.visibility = View.VISIBLE
        (activity as? SearchResultTypeActivity)?.setLoginTipChildView(viewModel.mSearchType, false)
        toLoginTip.visibility = View.GONE
    }

    /**
     * 空视图
     * @param isAllGone 是否列表以及内容都不展示。因为在 showEmptyView 前可能会有部分 UI 展示了
     */
    private fun showFeedEmptyView(isAllGone: Boolean = false, isShowRefresh: Boolean = false) {
        // isAllGone keeps the frame but hides the empty message. A hidden refresh button uses
        // INVISIBLE rather than GONE, so it keeps its space, and vLine is hidden too.
        flState.visibility = View.VISIBLE
        llEmpty.visibility = if (isAllGone) View.GONE else View.VISIBLE
        tvEmpty.text = viewModel.emptyLayTip
        rvSearchResult.visibility = View.GONE
        llSkeleton.visibility = View.GONE
        vLine.visibility = View.GONE
        if (isShowRefresh) {
            tvEmptyRefresh.visibility = View.VISIBLE
        } else {
            tvEmptyRefresh.visibility = View.INVISIBLE
        }
        (activity as? SearchResultTypeActivity)?.setLoginTipChildView(viewModel.mSearchType, false)
        toLoginTip.visibility = View.GONE
    }

    /**
     * 设置 无登录态提示
     */
    private fun showToLoginTip() {
        // Posted so the check runs after the RecyclerView lays out the new rows. When the last row
        // is not fully visible the host activity's tip is turned on and the inline one hidden;
        // when the last row fits, the inline tip shows instead.
        rvSearchResult.post {
            if (!viewModel.isLastViewFullyVisible(rvSearchResult)) {
                (activity as? SearchResultTypeActivity)?.setLoginTipChildView(viewModel.mSearchType, true)
                toLoginTip.visibility = View.GONE
            } else {
                (activity as? SearchResultTypeActivity)?.setLoginTipChildView(viewModel.mSearchType, false)
                toLoginTip.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 展示普通列表
     */
    private fun showFeedNormal() {
        // Turns the state frame off and the list on; vLine and the login tips are left as they
        // are.
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.VISIBLE
        llSkeleton.visibility = View.GONE
        flState.visibility = View.GONE
    }

    /**
     * Re-posts this page's current correction text before super.onResume, so listeners get it each
     * time the page resumes, not only when it changes.
     */
    override fun onResume() {
        // 发送 eventbus 通知纠错信息
        EventBus.getDefault().post(
            NotifyCorrectionInfoEvent(viewModel.queryCorrectRes.value ?: "")
        )
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The filter menu is closed whenever the page pauses.
        ssmSearchScreen.dismiss()
    }

    override fun onStart() {
        super.onStart()
        // onStart repeats each time the page returns, so registration is guarded; registerSticky
        // also delivers sticky events already posted, such as a NotifyFragmentUiEvent sent before
        // this fragment started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered only in onDestroy, so events keep arriving while the page is stopped.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 设置数据是否要立即渲染展示
     */
    fun onEventMainThread(notify: NotifyFragmentUiEvent) {
        // Events carry the hashCode of the fragment they target; every other instance ignores
        // them.
        if (hashCode() != notify.targetPagerHashCode) {
            return
        }
        // Only multi-search and question-answer react. If loading has finished, an empty result
        // shows the empty view and a full one needs nothing; otherwise rendering is switched to
        // immediate and the view model handles the data.
        if (viewModel.mSearchType == SearchType.MULTI_SEARCH || viewModel.mSearchType == SearchType.QUESTION_ANSWER) {
            if (!notify.isOpenAi) {
                vLine.visibility = View.GONE
            }

            val loadAndRenderState = viewModel.loadAndRenderStateLiveData.value
            if (loadAndRenderState is LoadDataAndRenderState.Finish) {
                if (loadAndRenderState.isDataEmpty) {
                    showFeedEmptyView(isAllGone = false)
                }
            } else {
                viewModel.isImmediateRendering = true
                viewModel.handleAllOrQuestionData()
            }
        }
        // Removed after handling, for every search type, so a later registerSticky does not
        // deliver it again.
        EventBus.getDefault().removeStickyEvent(notify)
    }

    /**
     * 切去其他 tab 时执行
     */
    fun onPageDisSelected() {

    }

    /**
     * 界面展示在第一个时
     */
    fun onPageSelected() {
    }

    /**
     * 收藏点击事件
     */
    fun onEventMainThread(notify: NotifyCollectionEvent) {
        // Unlike the other targeted events, a null target is rejected explicitly.
        if (notify.targetPagerHashCode == null || hashCode() != notify.targetPagerHashCode) {
            return
        }
        // operation 1 saves the collection; any other value deletes it, so 0 and 2 both delete.
        if (notify.operation == 1) {
            viewModel.collectionSave()

            if (activity is SearchResultTypeActivity) {
                trackClicked(
                    "/BrireTecMall.ali_dr.${spmB()}",
                    "/BrireTecMall.ali_dr.${spmB()}_query_fav_clk",
                    spm = "${JKSpmUtil.SPM_A}.${spmB()}.query_fav.clk",
                    paramsBuilder = {
                        putAll(trackParams)
                        put("fav_type", "fav")
                    })
            }
        } else {
            viewModel.collectionDelete()
            if (activity is SearchResultTypeActivity) {
                trackClicked(
                    "/BrireTecMall.ali_dr.${spmB()}",
                    "/BrireTecMall.ali_dr.${spmB()}_query_fav_clk",
                    spm = "${JKSpmUtil.SPM_A}.${spmB()}.query_fav.clk",
                    paramsBuilder = {
                        putAll(trackParams)
                        put("fav_type", "unfav")
                    })
            }
        }
    }

    fun onEventMainThread(notify: NotifyShareEvent) {
        if (hashCode() != notify.targetPagerHashCode) {
            return
        }
        // The event's AI summary goes to the view model's share handling along with the child
        // fragment manager.
        viewModel.handleRequestShare(
            requireContext(),
            childFragmentManager,
            notify.aiSummary
        )
        //新增打点
        if (activity is SearchResultTypeActivity) {
            trackClicked(
                "/BrireTecMall.ali_dr.${spmB()}",
                "/BrireTecMall.ali_dr.${spmB()}_query_share_clk",
                spm = "${JKSpmUtil.SPM_A}.${spmB()}.query_share.clk",
                paramsBuilder = {
                    putAll(trackParams)
                })
        }
    }

    /**
     * 处理登录事件
     */
    fun onEventMainThread(event: LoginDispatchEvent) {
        // Not targeted by hashCode: every registered instance reloads on login success and hides
        // its inline tip; other login actions are ignored.
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.refreshData()
            (activity as? SearchResultTypeActivity)?.setLoginTipVisibility()
            toLoginTip.visibility = View.GONE
        }
    }

    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        // Also untargeted: any member payment success reloads every registered instance.
        viewModel.refreshData()
    }

    fun onEventMainThread(notify: NotifyForceNoCorrectionEvent) {
        // 用户手动纠错点击
        trackParams["source"] = "correct"
        // Untargeted as well: every registered instance sets forceNoCorrection for its later
        // requests and reloads, tagged with source correct.
        viewModel.forceNoCorrection = true
        viewModel.refreshData()
    }

    /**
     * 接受搜索框的关键词变化
     */
    fun onEventMainThread(notify: NotifySearchConditionEvent) {
        if (hashCode() != notify.targetPagerHashCode) {
            return
        }
        // The keyword is stored before requestListData and judgeCollectionStatus run.
        viewModel.searchKeyWordLiveData.value = notify.searchKey
        viewModel.requestListData()
        viewModel.judgeCollectionStatus()

    }

    /**
     * Accepted only before a search_id is known and only when non-empty; with search_id still ""
     * and from "x", requestFrom becomes "x", but once an id is stored calls are ignored. It
     * reaches trackParams only if set before onCreate runs initUTParams.
     */
    fun setAppearFrom(from: String?) {
        if (trackParams["search_id"].isNullOrEmpty() && !from.isNullOrEmpty()) {
            requestFrom = from
        }
    }

    /**
     * Empty until the searchId observer has stored a value.
     */
    fun getSearchId(): String {
        return trackParams["search_id"] ?: ""
    }

    fun getGlobalTraceId(): String {
        // Taken from the first row of the first result group; "" when there are no groups, the
        // first group has no rows or that row has no trace id.
        return (viewModel.searchListDataLiveData.value)?.firstOrNull()?.list?.firstOrNull()?.globalTraceId
            ?: ""
    }

    /**
     * 列表曝光埋点
     */
    private fun initUTExp() {
        // Rows without a docId are skipped. Inside SearchResultTypeActivity, a row whose docId
        // equals the suggest trace id counts as a query suggestion exposure, and any other as a
        // document exposure with its id; under any other host every row is reported on the qa page
        // path.
        listTracker = RecyclerViewExposureTracker(rvSearchResult) {
            for (visibleItem in it) {
                if (!TextUtils.isEmpty(visibleItem.docId)) {
                    if (activity is SearchResultTypeActivity) {
                        if (visibleItem.docId == viewModel.suggestTraceId.value) {
                            trackExposure(
                                "/BrireTecMall.ali_dr.${spmB()}",
                                "/BrireTecMall.ali_dr.${spmB()}_query_rec_exp",
                                spm = "${JKSpmUtil.SPM_A}.${spmB()}.query_rec.exp",
                                paramsBuilder = {
                                    putAll(trackParams)
                                }
                            )
                        } else {
                            trackExposure(
                                "/BrireTecMall.ali_dr.${spmB()}",
                                "/BrireTecMall.ali_dr.${spmB()}_doc_exp",
                                spm = "${JKSpmUtil.SPM_A}.${spmB()}.doc.exp",
                                paramsBuilder = {
                                    putAll(trackParams)
                                    put("id", visibleItem.docId ?: "")
                                }
                            )
                        }
                    } else if (activity !is SearchResultTypeActivity) {
                        val docId = visibleItem.docId
                        trackExposure(
                            "/BrireTecMall.ali_dr.qa",
                            "/BrireTecMall.ali_dr.qa_doc_exp",
                            spm = "a2jk0e.qa.doc.exp",
                            paramsBuilder = {
                                putAll(trackParams)
                                put("id", docId ?: "")
                            }
                        )
                    }
                }
            }
        }
    }
}
