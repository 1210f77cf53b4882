/*
 * Shows one paged, filterable list of channel items, either literature or guideline depending on
 * the view model's channelTabType. Its view model lives in the parent fragment's store under a key
 * built from the fragment arguments. onCreate passes those arguments to initListRequest, and the
 * first onResume asks for filter conditions and page one. The LiveData observers in
 * initRegisterData then switch between skeleton, empty and list states, append later pages and set
 * the trailing load footer. Filter choices from the bottom dialog and the fast-screen row both go
 * through handleAllScreenSure. EventBus is registered in onStart and unregistered in onDestroy,
 * and login and payment events trigger refreshData.
 */
package com.briretec.llm.assistant.main.channel.subpage

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.channel.ChannelContentTypeItemRepository
import com.briretec.llm.assistant.main.channel.ChannelContentTypeItemViewModel
import com.briretec.llm.assistant.main.channel.ChannelTabType
import com.briretec.llm.assistant.main.channel.recycleview.MultiChannelContentAdapter
import com.briretec.llm.assistant.main.channel.recycleview.handleJump
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.search.ItemViewTag
import com.briretec.llm.assistant.main.search.SearchState
import com.briretec.llm.assistant.main.search.ui.LoginTipFollowView
import com.briretec.llm.assistant.main.utils.RecyclerViewExposureTracker
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.toUTString
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.NestingFastScreenView
import com.briretec.llm.assistant.main.views.PageLoadingView
import com.briretec.llm.assistant.main.views.basebusiness.BaseBottomScreenBusinessDialog
import com.briretec.llm.assistant.mvvm.BaseFragment
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.taobao.selvodor.statistics.JKSpmUtil
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus

/**
 * 文献/指南列表fragment
 */
class ChannelContentTypeItemFragment : BaseFragment<ChannelContentTypeItemRepository, ChannelContentTypeItemViewModel>() {
    private lateinit var llSearchScreen: LinearLayout
    /**
     * Opens the bottom filter dialog. Its text colour is primary while judgeRightScreenIsSelect()
     * is true and grey otherwise, and each filter path updates it.
     */
    lateinit var tvSearchScreen: TextView
    /**
     * Its height is copied from fastScreen once that row has been laid out with a nonzero height.
     */
    lateinit var vFastDivider: View
    private lateinit var fastScreen: NestingFastScreenView
    lateinit var rvSearchResult: RecyclerView
    lateinit var toLoginTip: LoginTipFollowView
    private lateinit var llEmpty: View
    private lateinit var tvEmpty: TextView
    private lateinit var flState: FrameLayout
    private lateinit var llSkeleton: PageLoadingView
    private lateinit var tvEmptyRefresh: TextView
    /**
     * Created in initUTExp and started again after every list emission.
     */
    lateinit var listTracker: RecyclerViewExposureTracker
    /**
     * Set once and never cleared, so the scroll click is reported at most once per fragment
     * instance.
     */
    private var scrollReported = false

    override val layoutId: Int = R.layout.fragment_channel_content_type_item

    /**
     * Only mainAdapter reads this or guidelineAdapter, so only the adapter it picks is ever built.
     */
    private val literatureAdapter: MultiChannelContentAdapter by lazy {
        MultiChannelContentAdapter(mutableListOf()).also { adapter ->
            adapter.setOnItemClickListener(itemClickListener) }
    }

    private val guidelineAdapter: MultiChannelContentAdapter by lazy {
        MultiChannelContentAdapter(mutableListOf()).also { adapter ->
            adapter.setOnItemClickListener(itemClickListener) }
    }

    /**
     * Chosen on first access and then fixed. Any tab type other than LITERATURE or GUIDELINE falls
     * back to the literature adapter.
     */
    internal val mainAdapter: MultiChannelContentAdapter by lazy {
        when (viewModel.channelTabType) {
            ChannelTabType.LITERATURE -> literatureAdapter
            ChannelTabType.GUIDELINE -> guidelineAdapter
            else -> literatureAdapter
        }
    }

    /**
     * Wraps mainAdapter with a trailing load-state footer. rvSearchResult is given helper.adapter,
     * so the footer shows below the items.
     */
    internal val helper: QuickAdapterHelper by lazy {
        QuickAdapterHelper.Builder(mainAdapter)
            .setTrailingLoadStateAdapter(object : TrailingLoadStateAdapter.OnTrailingListener {

                // Reaching the end of the list asks the view model for the next page, since
                // autoIncrement is true.
                override fun onLoad() {
                    // 上拉加载
                    viewModel.requestListData(autoIncrement = true)
                }

                // A retry on the failed footer repeats the same next-page request.
                override fun onFailRetry() {
                    viewModel.requestListData(autoIncrement = true)
                }
            })
            .build()
    }

    /**
     * Gives each tab slot its own view model inside the shared parent store. For example, type
     * "x", no subject value and position 2 give "ChannelContentTypeItemViewModel_x__2". Missing
     * arguments become empty strings and 0.
     */
    override val viewModelKey: String get() {
        val type = arguments?.getString(TYPE) ?: ""
        val subjectConditionsValue = arguments?.getString(SUBJECT_CONDITIONS_VALUE) ?: ""
        val position = arguments?.getInt(POSITION) ?: 0
        return "ChannelContentTypeItemViewModel_${type}_${subjectConditionsValue}_${position}"
    }

    /**
     * requireParentFragment() throws if this fragment is not nested in another fragment, so it
     * must always be hosted as a child.
     */
    override val viewModelOwner: ViewModelStoreOwner get() = requireParentFragment()

    override val viewModelClass: Class<ChannelContentTypeItemViewModel> get() =
        ChannelContentTypeItemViewModel::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, initListRequest is never called. getInt returns 0 when POSITION is
        // absent.
        arguments?.let {
            val type = it.getString(TYPE) ?: ""
            val subjectConditionsValue = it.getString(SUBJECT_CONDITIONS_VALUE) ?: ""
            val subjectConditionsKey = it.getString(SUBJECT_CONDITIONS_KEY) ?: ""
            val position = it.getInt(POSITION)
            viewModel.initListRequest(type, subjectConditionsValue, subjectConditionsKey, position)
        }
    }


    /**
     * Paired with the registration in onStart, so the fragment keeps receiving events while it is
     * stopped, until it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 页面销毁, 解绑事件
        EventBus.getDefault().unregister(this)
    }

    /**
     * 登录成功
     * @param loginDispatchEvent
     */
    fun onEventMainThread(loginDispatchEvent: LoginDispatchEvent) {
        // Only a login-success action is handled. The parent updates its own tip, and the inline
        // tip is hidden. Registration happens in onStart, after onViewCreated, so toLoginTip is
        // already set.
        if (loginDispatchEvent.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.refreshData()
            if (viewModel.channelTabType == ChannelTabType.GUIDELINE) {
                (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipVisibility()
            } else {
                (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipVisibility()
            }
            toLoginTip.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Loads only on the first show, so returning to the page does not reload the list or reset
        // its scroll position.
        if (isFirstShow()) {
            viewModel.requestCondition()
            viewModel.requestListData()
        }
    }

    override fun onStart() {
        super.onStart()
        // 注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must exist before the observers are attached, because every observer writes to
        // them.
        initView(view)
        initRegisterData()
        vFastDivider.visibility = View.VISIBLE
        tvSearchScreen.visibility = View.VISIBLE
    }

    /**
     * All observers use viewLifecycleOwner, so they stop when the view is destroyed and are
     * attached again with the next view.
     */
    private fun initRegisterData() {

        // 显示骨架屏
        viewModel.dataLoadingAnimationLiveData.observe(viewLifecycleOwner) { show ->
            if (show) {
                // A false value does nothing here. The list observer's showFeedNormal or
                // showFeedEmptyView replaces the skeleton.
                showFeedLoading()
            }
        }

        // 显示快捷筛选
        viewModel.fastScreenLiveData.observe(viewLifecycleOwner) { items ->
            if (items.isNullOrEmpty()) {
                // With no fast filters, the literature tab hides the whole filter row. The
                // guideline tab keeps the row and only makes the divider invisible, so its space
                // is kept.
                if (viewModel.channelTabType == ChannelTabType.LITERATURE) {
                    llSearchScreen.visibility = View.GONE
                }else {
                    vFastDivider.visibility = View.INVISIBLE
                }
            } else {
                viewModel.submitList(fastScreen, items.toMutableList())
                // Waits until fastScreen has a real height, then removes itself and sets the
                // divider to that height. Each non-empty emission adds a new listener of this
                // kind.
                fastScreen.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val height = fastScreen.height
                        if (height > 0) {
                            fastScreen.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            val lp = vFastDivider.layoutParams
                            lp.height = height
                            vFastDivider.layoutParams = lp
                        }
                    }

                })
            }
        }
        // 设置列表数据
        viewModel.searchListDataLiveData.observe(viewLifecycleOwner) { list ->
            mainAdapter.highLightKeywords =
                viewModel.searchHighLightKeyLiveData.value ?: emptyList()
            // Only the first element of the emitted list is read. Its list holds the items of the
            // page that was just loaded.
            when (viewModel.channelTabType) {
                ChannelTabType.LITERATURE -> {
                    // Page one replaces the content and scrolls to the top. Any later page is
                    // appended to what is already shown.
                    if (viewModel.literatureSearchInData.pageNo == 1) {
                        rvSearchResult.scrollToPosition(0)
                        mainAdapter.submitList(list[0].list)
                    } else {
                        list[0].list?.let {
                            mainAdapter.addAll(it)
                        }
                    }
                    // Emptiness is judged on all adapter items, not on this page. An empty later
                    // page after earlier results still shows the list.
                    if (mainAdapter.items.isEmpty()) {
                        showFeedEmptyView()
                    } else {
                        // With pageSize 20, a page of 12 sets NotLoading(true), which ends paging.
                        // A full page of 20 sets NotLoading(false), so the footer can load more. A
                        // null list counts as 0.
                        if ((list[0].list?.size ?: 0) < viewModel.literatureSearchInData.pageSize)
                            helper.trailingLoadState = LoadState.NotLoading(true)
                        else
                            helper.trailingLoadState = LoadState.NotLoading(false)
                        showFeedNormal()
                    }
                }
                ChannelTabType.GUIDELINE -> {
                    // Same paging rules as the literature branch, driven by guideSearchInData.
                    if (viewModel.guideSearchInData.pageNo == 1) {
                        rvSearchResult.scrollToPosition(0)
                        mainAdapter.submitList(list[0].list)
                    } else {
                        list[0].list?.let {
                            mainAdapter.addAll(it)
                        }
                    }
                    if (mainAdapter.items.isEmpty()) {
                        showFeedEmptyView()
                    } else {
                        if ((list[0].list?.size ?: 0) < viewModel.guideSearchInData.pageSize)
                            helper.trailingLoadState = LoadState.NotLoading(true)
                        else
                            helper.trailingLoadState = LoadState.NotLoading(false)
                        showFeedNormal()
                    }
                }
                else -> {}
            }
            // When this flag is set, the parent shows its login tip and catchEnableScroll receives
            // this slot's position. After layout, the parent's child tip is shown if the last item
            // is cut off. If the last item is fully visible, the inline tip under the list is
            // shown instead.
            if (viewModel.isFollowBottomEquityCopy) {
                if (viewModel.channelTabType == ChannelTabType.GUIDELINE) {
                    (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipVisibility(true)
                    (parentFragment as? ChannelContentGuidelineFragment)?.catchEnableScroll(viewModel.mPosition)
                    // post defers the check until the items submitted above have been laid out, so
                    // visibility is measured on the new content.
                    rvSearchResult.post {
                        if (!viewModel.isLastViewFullyVisible(rvSearchResult)) {
                            (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipChildView(
                                viewModel.mPosition, true
                            );toLoginTip.visibility = View.GONE
                        } else {
                            (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipChildView(
                                viewModel.mPosition, false
                            );toLoginTip.visibility = View.VISIBLE
                        }
                    }
                } else {
                    (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipVisibility(true)
                    (parentFragment as? ChannelContentLiteratureFragment)?.catchEnableScroll(viewModel.mPosition)
                    rvSearchResult.post {
                        if (!viewModel.isLastViewFullyVisible(rvSearchResult)) {
                            (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipChildView(
                                viewModel.mPosition, true
                            );toLoginTip.visibility = View.GONE
                        } else {
                            (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipChildView(
                                viewModel.mPosition, false
                            );toLoginTip.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Restarted after every emission so that new or replaced items are reported for
            // exposure.
            listTracker.start()
        }

        // 设置顶部筛选
        viewModel.searchScreenConditionLiveData.observe(viewLifecycleOwner) { list ->
            tvSearchScreen.setTextColor(if (viewModel.judgeRightScreenIsSelect()) {
                requireContext().resources.getColor(R.color.colorPrimary)
            } else {
                requireContext().resources.getColor(R.color.ah_aic_color_666666)
            })
            tvSearchScreen.click {
                val screenContext = ThemeManager.wrapThemedContext(requireContext())
                BaseBottomScreenBusinessDialog<Any>(screenContext, childFragmentManager)
                    .setAdapter(viewModel.handleBottomScreenAdapter(screenContext, list))
                    .setSureClick { items ->
                        viewModel.handleAllScreenSure(items as List<KeyValueIntegrateOutData>)
                        if (viewModel.judgeRightScreenIsSelect()) {
                            tvSearchScreen.setTextColor(
                                requireContext().resources.getColor(
                                    R.color.colorPrimary)
                            )
                        } else {
                            tvSearchScreen.setTextColor(
                                requireContext().resources.getColor(
                                    R.color.ah_aic_color_666666)
                            )
                        }
                        // Passes the same selection to the fast-screen row, so both filter
                        // controls show one state.
                        fastScreen.submitList(initSelectList = items as List<KeyValueIntegrateOutData>)
                    }.show()
                // Reports the filter click with the page's trace id.
                trackClicked(
                    page = pageName(),
                    arg1 = "/BrireTecMall.ali_dr.${spmB()}_filter_clk",
                    spm = "a2jk0e.${spmB()}.filter.clk"
                ) {
                    putAll(trackParams)
                    put("globalTraceId", globalTraceId)
                }
            }
        }

        // 搜索开始时, 上报查询点击
        viewModel.searchStatus.observe(viewLifecycleOwner) { searchState ->
            if (searchState == SearchState.START) {
                trackClicked(
                    page = pageName(),
                    arg1 = "/BrireTecMall.ali_dr.${spmB()}_query_clk",
                    spm = "a2jk0e.${spmB()}.query.clk"
                ) {
                    putAll(trackParams)
                    put("query_param", queryParam)
                    put("search_id", viewModel.searchId)
                }
            }
        }
    }


    /**
     * Must run after rvSearchResult is assigned, which is why initView calls it last. Each exposed
     * ItemViewTag is reported with its doc id, index, query and extra fields.
     */
    private fun initUTExp() {
        listTracker = RecyclerViewExposureTracker(rvSearchResult) { list ->
            (list as List<ItemViewTag>).forEach { tag ->
                trackExposure(
                    page = pageName(),
                    arg1 = "/BrireTecMall.ali_dr.${spmB()}_item_exp",
                    spm = "${JKSpmUtil.SPM_A}.${spmB()}.item.exp"
                ) {
                    putAll(trackParams)
                    put("docid", tag.docId ?: "")
                    put("index", tag.position.toString())
                    put("query_param", queryParam)
                    put("search_id", viewModel.searchId)
                    // Extra fields are added last, so they overwrite any key set above with the
                    // same name.
                    tag.ext?.let { putAll(it) }
                }
            }
        }
    }

    private fun initView(view: View) {
        llSearchScreen = view.findViewById(R.id.ll_search_screen)
        vFastDivider = view.findViewById(R.id.v_fast_divider)
        flState = view.findViewById(R.id.fl_state)
        fastScreen = view.findViewById<NestingFastScreenView>(R.id.fast_screen).apply {
            // Selecting in the fast row applies the filters at once, just like confirming the
            // dialog, and then recolours the filter entry.
            setOnItemListener { items ->
                // 底部确认
                viewModel.handleAllScreenSure(items)
                val isUserSelected = viewModel.judgeRightScreenIsSelect()
                if (!isUserSelected) {
                    tvSearchScreen.setTextColor(
                        requireContext().resources.getColor(R.color.ah_aic_color_666666)
                    )
                } else {
                    tvSearchScreen.setTextColor(
                        requireContext().resources.getColor(R.color.colorPrimary)
                    )
                }
            }
        }
        toLoginTip = view.findViewById<LoginTipFollowView>(R.id.to_login_tip).apply {
            // The tip's view type is set once, when the view is created.
            setViewType()
        }
        llEmpty = view.findViewById(R.id.ll_empty)
        tvEmpty = view.findViewById(R.id.tv_empty)
        llSkeleton = view.findViewById<PageLoadingView>(R.id.ll_skeleton).apply {
            setAnim(R.raw.ah_aic_lottie_search_result_type_loading)
        }
        tvEmptyRefresh = view.findViewById<TextView>(R.id.tv_empty_refresh).apply {
            click {
                // Retries without autoIncrement, which requests the first page again instead of
                // the next one.
                viewModel.requestListData()
            }
        }
        rvSearchResult =
            view.findViewById<RecyclerView>(R.id.rv_search_result).apply {
                // Uses the helper's combined adapter so that the trailing load footer is part of
                // the list.
                adapter = helper.adapter
                layoutManager = LinearLayoutManager(requireContext())
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        // Only a fling that settles is reported, and only the first time.
                        if (!scrollReported && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            scrollReported = true
                            trackClicked(
                                page = pageName(),
                                arg1 = "/BrireTecMall.ali_dr.${spmB()}_scroll_clk",
                                spm = "a2jk0e.${spmB()}.scroll.clk"
                            ) {
                                putAll(trackParams)
                                put("globalTraceId", globalTraceId)
                            }
                        }
                    }
                })
            }
        // Assigned after the list setup. This is safe because it is read only in callbacks that
        // run later.
        tvSearchScreen = view.findViewById(R.id.tv_search_screen)
        initUTExp()
    }

    /**
     * The shown caller uses the defaults: the empty message is visible and the refresh button is
     * INVISIBLE, which keeps its space. Both the parent's child tip and the inline login tip are
     * hidden.
     */
    private fun showFeedEmptyView(isAllGone: Boolean = false,isShowRefresh: Boolean = false) {
        flState.visibility = View.VISIBLE
        llEmpty.visibility = if (isAllGone) View.GONE else View.VISIBLE
        tvEmpty.text = viewModel.emptyLayTip
        rvSearchResult.visibility = View.GONE
        llSkeleton.visibility = View.GONE
        tvEmptyRefresh.visibility = if (isShowRefresh) View.VISIBLE else View.INVISIBLE
        if (viewModel.channelTabType == ChannelTabType.GUIDELINE) {
            (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipChildView(
                viewModel.mPosition, false)
        } else {
            (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipChildView(
                viewModel.mPosition, false)
        }
        toLoginTip.visibility = View.GONE
    }

    /**
     * Shows the skeleton over the list and hides both login tips until data arrives.
     */
    private fun showFeedLoading() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.GONE
        llSkeleton.visibility = View.VISIBLE
        flState.visibility = View.VISIBLE
        if (viewModel.channelTabType == ChannelTabType.GUIDELINE) {
            (parentFragment as? ChannelContentGuidelineFragment)?.setLoginTipChildView(
                viewModel.mPosition, false)
        } else {
            (parentFragment as? ChannelContentLiteratureFragment)?.setLoginTipChildView(
                viewModel.mPosition, false)
        }
        toLoginTip.visibility = View.GONE
    }

    /**
     * Leaves the login tips alone. The list observer sets them after calling this.
     */
    internal fun showFeedNormal() {
        llEmpty.visibility = View.GONE
        rvSearchResult.visibility = View.VISIBLE
        llSkeleton.visibility = View.GONE
        flState.visibility = View.GONE
    }

    /**
     * Every tab type other than LITERATURE reports as the guideline page.
     */
    override fun pageName(): String = when (viewModel.channelTabType) {
        ChannelTabType.LITERATURE -> "/BrireTecMall.ali_dr.channel_paper"
        else -> "/BrireTecMall.ali_dr.channel_guideline"
    }


    /**
     * Used both in tracking spm strings and in handleJump. Non-literature tabs map to the
     * guideline value.
     */
    override fun spmB(): String = when (viewModel.channelTabType) {
        ChannelTabType.LITERATURE -> "channel_paper"
        else -> "channel_guideline"
    }

    /**
     * Serialises the active tab's search input for tracking.
     */
    internal val queryParam: String get() {
        return when (viewModel.channelTabType) {
            ChannelTabType.LITERATURE -> viewModel.literatureSearchInData.toUTString()
            else -> viewModel.guideSearchInData.toUTString()
        }
    }

    /**
     * Read from the latest emission only, so after paging it is the first item of the newest page.
     * It is empty when any level is null or empty.
     */
    internal val globalTraceId : String get() {
        return viewModel.searchListDataLiveData.value?.firstOrNull()?.list?.firstOrNull()?.globalTraceId?:""
    }

    private val itemClickListener = MultiChannelContentAdapter.OnItemClickListener{ item , position ->
        handleJump(item, spmB())
        trackClicked(
            page = pageName(),
            arg1 = "/BrireTecMall.ali_dr.${spmB()}_item_clk",
            spm = "a2jk0e.${spmB()}.item.clk",
        ) {
            putAll(trackParams)
            put("query_param", queryParam)
            put("search_id", viewModel.searchId)
            put("docid", item.docId ?: "")
            put("index", position.toString())
            put("globalTraceId", item.globalTraceId?:"")
            // has_original follows showReadSourceFlag. has_full_text is "1" when the item has
            // either a PDF or HTML content.
            put("has_original", if (item.showReadSourceFlag) "1" else "0")
            put("has_full_text", if (item.hasOriginalPdf || item.hasHtmlContent) "1" else "0")
        }
    }

    companion object {
        /**
         * These keys are shared by newInstance, viewModelKey and onCreate, so they must stay
         * identical in all three.
         */
        private const val TYPE = "type"
        private const val SUBJECT_CONDITIONS_VALUE = "subjectConditionsValue"
        private const val SUBJECT_CONDITIONS_KEY = "subjectConditionsKey"
        private const val POSITION = "position"

        @JvmStatic
        fun newInstance(type: String, subjectConditionsValue: String = "", subjectConditionsKey: String = "", position: Int = 0) =
            ChannelContentTypeItemFragment().apply {
                arguments = Bundle().also {
                    it.putString(SUBJECT_CONDITIONS_VALUE, subjectConditionsValue)
                    it.putString(SUBJECT_CONDITIONS_KEY, subjectConditionsKey)
                    it.putString(TYPE, type)
                    it.putInt(POSITION, position)
                }
            }
    }

    /**
     * 刷新数据
     * @param event
     */
    fun onEventMainThread(event: MemberPaySuccessEvent) {
        // Reloads the list after a member payment. Because registration is sticky, a payment event
        // posted earlier can also arrive when the fragment registers.
        viewModel.refreshData()
    }
}
