/*
 * Shows a streamed AI answer inside a vertical layout and reacts to several LiveData sources that
 * setup() subscribes to. Each streamed summary chunk goes through handleAiContent. That method
 * splits a leading <think> block into a ThinkView and a leading <evidence> block into a
 * precise-answer card, and renders the rest as markdown in the RecyclerView. Cancel, failure or
 * finish reaches onStop, guarded by isLoading, which builds the bottom bar, statement, quote list,
 * share view and recommendations inside llAllQa. A BenefitInfo, set once per answer from the first
 * chunk, decides whether the full answer is shown or the card is capped at 40% of the screen
 * height with a mask.
 */
package com.briretec.llm.assistant.main.qa.view

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.wireless.security.aopsdk.replace.android.util.DisplayMetrics
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.AIAnswerActivity
import com.briretec.llm.assistant.main.qa.BenefitInfo
import com.briretec.llm.assistant.main.qa.plugin.CustomMarkwonAdapter
import com.briretec.llm.assistant.main.qa.plugin.MarkDownConfig
import com.briretec.llm.assistant.main.search.ui.ThinkView
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.taobao.login4android.Login
import io.noties.markwon.Markwon
import pl.droidsonroids.gif.GifImageView
import kotlin.math.min

/**
 * 高精度答案、摘要
 * 快速回答 or 深度思考
 * 分享、负反馈、复制、重新回答
 * 相关疑问、参考、相关资源
 */
@Deprecated("废弃了")
@SuppressLint("ResourceType")
class IntelligentAnswerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    //AI问答高精度答案卡片
    private var preciseAnswerView: IntelligentPreciseAnswerView? = null

    /**
     * Lazily created in onStop and re-added under the bar to show the security remark when the
     * answer has content.
     */
    private var statementView: IntelligentAnswerStatementView? = null
    private var warnView: IntelligentAnswerBarView? = null
    /**
     * Evidence documents from the first chunk that carries any; kept for the whole answer and
     * passed to the precise-answer card when it is first attached.
     */
    private val mEvidenceDocList by lazy { mutableListOf<MultiSearchItem>() }
    /**
     * Parsed from currentSummaryResult.summaryNum in onStop; a null or blank value gives 0.
     */
    private var summerNum: Int = 0

    // 此时正在加载流式数据
    private var isLoading: Boolean = false

    // AI问答是否展示，默认展示
    private var openAiState: Boolean = true

    /**
     * Click and error callbacks stored by setup(); each may stay null, and every call site invokes
     * them with ?. so a missing one is skipped.
     */
    private var onClickAllReferences: (() -> Unit)? = null
    private var onClickSubscriptReference: ((String, Int, Set<String>) -> Unit)? = null
    private var onErrorInfo: ((String) -> Unit)? = null
    private var onEvidenceSelect: ((MultiSearchItem) -> Unit)? = null

    @Suppress("unused")
    public val adapter = MarkDownConfig.getMarkWonAdapter()
    /**
     * Built on first use and never rebuilt, so onClickSubscriptReference must already be set by
     * setup() before the first markdown render, or subscript clicks are never wired.
     */
    private val markwon by lazy {
        if (onClickSubscriptReference == null) {
            MarkDownConfig.getMarkWon(context)
        } else {
            // Subscript reference ids from the markdown plugin may be null or repeated; nulls are
            // dropped and duplicates collapse into the Set.
            MarkDownConfig.getMarkWon(context) { text, index, list -> onClickSubscriptReference?.invoke(text, index, list.orEmpty().filterNotNull().toSet()) }
        }
    }

    // 相关提问列表
    private val recommendList by lazy { mutableListOf<String>() }
    /**
     * Reference documents mirrored from the referenceList LiveData; shown as the quote list only
     * when an answer finishes with AI benefit available.
     */
    private val quoteList by lazy { mutableListOf<MultiSearchItem>() }

    // 用户权益 页面初始化时状态为未初始化状态，收到摘要接口数据后变更
    private var benefitInfo: BenefitInfo = BenefitInfo.Uninitialized

    // 当前展示的摘要结果
    private var currentSummaryResult: SearchSummaryResult? = null

    // 用户状态
    private var userState: UserStateEnum = UserStateEnum.TOURIST_STATE

    /**
     * Host callbacks for the on/off toggle, stop, restart, typed share and share-all actions, all
     * assigned in setup().
     */
    private var mCheckedChange: ((Boolean, Boolean) -> Unit)? = null
    private var mRequestStop: ((String) -> Unit)? = null
    private var mClickRestart: (() -> Unit)? = null
    private var mShareClick: ((ShareType) -> Unit)? = null
    private var mAllShareClick: (() -> Unit)? = null

    /**
     * Receives (isMainContent, tip text, a fixed VIP label, availableNum) after every handled
     * chunk; see the end of handleAiContent.
     */
    private var onAiSummaryViewRefresh: ((Boolean, String, String, Int) -> Unit)? = null
    private var quoteMoreClick: (() -> Unit)? = null

    /**
     * Suppliers read only when the bar and quote list need them, so they give current values
     * instead of values captured at setup time.
     */
    private var getMessageId: (() -> String)? = null
    private var getExtraData: (() -> Map<String, String>)? = null
    private var trackParams: Map<String, String>? = null

    /**
     * The item click is forwarded by reading onRecommendItemClick when the click happens, so a
     * callback assigned by setup() after this view is created still works.
     */
    public val recommendView: IntelligentAnswerRecommendKeyView by lazy {
        val inst =
            IntelligentAnswerRecommendKeyView(context)
        inst.setOnItemClick { key, type ->
            onRecommendItemClick?.invoke(key, type)
        }
        inst
    }

    /**
     * Set by setup(); null means recommendation clicks are ignored.
     */
    private var onRecommendItemClick: ((String, Int) -> Unit)? = null
    /**
     * Created on the first onStop and removed and re-added on each stop so it never has two
     * parents.
     */
    public var quoteListView: IntelligentAnswerQuoteListView? = null
    /**
     * One ThinkView per answer; it is cleared on a new Loading so addThinkView builds a fresh one.
     */
    private var thinkView: ThinkView? = null
    /**
     * Passed to the bar's like buttons when an answer finishes.
     */
    var qaTraceId: String? = null

    /**
     * Views from head_view_intelligent_anwser; all are resolved in init, so the layout must
     * contain every id looked up there.
     */
    private val loadView: GifImageView
    private val llSummary: LinearLayout
    private val recyclerView: RecyclerView
    private val llAllQa: LinearLayout
    private val clAiContent: ConstraintLayout
    private var llAddStreamAnim: LinearLayout
    private val progressStepLoadingView: ProgressStepLoadingView
    /**
     * Height cap in pixels, computed lazily as 40% of the screen height; 0 means not computed yet.
     */
    private var maxHeight = 0
    /**
     * Reset to 0 on each Loading; no other shown code reads it.
     */
    private var lastListSize = 0
    /**
     * True while llAllQa is clamped to maxHeight for a user without AI benefit.
     */
    private var isHasMaxHeight = false
    /**
     * True when the answer is masked because the user has no AI benefit; only this class changes
     * it.
     */
    public var isShowMask = false
        private set

    /**
     * Inflates the layout into this view, binds child views and sets up the markdown list, then
     * installs the height-limiting layout listener.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.head_view_intelligent_anwser, this, true)
        loadView = findViewById(R.id.iv_qa_loading)
        // The loading GIF is read from a raw resource.
        loadView.setImageResource(R.raw.ah_aic_chunk_downloading)
        llSummary = findViewById(R.id.ll_summary)
        recyclerView = findViewById(R.id.rv_markdown)
        // The markdown list uses the shared adapter from MarkDownConfig; setRecyclerView is called
        // again in handleAiContent before each markdown update.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        //去掉recyclerview动画
        recyclerView.itemAnimator = null

        llAllQa = findViewById(R.id.ll_all_qa)
        clAiContent = findViewById(R.id.cl_ai_content)
        llAddStreamAnim = findViewById(R.id.ll_add_stream_anim)
        progressStepLoadingView = findViewById(R.id.view_loading_step_loading)

        //处理高度
        llAllQa.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after every layout pass of llAllQa; this is the only place the list height is
            // capped or released.
            override fun onGlobalLayout() {
                // An unknown or available benefit means no cap: the height goes back to
                // wrap-content and any earlier clamp is cleared.
                if (benefitInfo is BenefitInfo.Uninitialized || benefitInfo.isAIBenefitAvailable()) {
                    isHasMaxHeight = false
                    maxHeight = 0
                    val layoutParams = llAllQa.layoutParams
                    // Set only when capped before: setting it again relays out the list on every pass.
                    if (layoutParams != null && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        llAllQa.layoutParams = layoutParams
                    }
                    resetRightsAndInterests()
                } else if (isLoading) {
                    // Capping happens only while streaming; once loading stops, whatever height
                    // was last set stays.
                    if (maxHeight == 0) {
                        // Example: a 2400 px tall display gives maxHeight = 960.
                        maxHeight =
                            (DisplayMetrics.getheightPixels(context.resources.displayMetrics) * 0.4).toInt()
                    }
                    // Only content taller than the cap is clamped, and then the mask flag is
                    // updated through handRightsAndInterests.
                    if (llAllQa.height > maxHeight) {
                        isHasMaxHeight = true
                        val layoutParams = llAllQa.layoutParams
                        layoutParams?.height = maxHeight
                        llAllQa.layoutParams = layoutParams
                        requestLayout()
                        handRightsAndInterests()
                    }
                }
            }

        })
    }

    /**
     * Compares this view's bottom, raised by offset, with the scroll viewport's bottom edge.
     * Example: bottom 1500, offset 100 gives 1400; scrollY 600 plus height 800 gives 1400, so the
     * result is true.
     */
    public fun isViewBottomVisible(scrollView: ViewGroup, offset: Int = 0): Boolean {
        val childBounds = this.bottom - offset
        val scrollBounds = scrollView.scrollY + scrollView.height
        return childBounds <= scrollBounds
    }

    /**
     * 从答案+源文引用，判断，summary的内容是否都已经被显示到了scrollview中。
     */
    public fun isAllSummaryContentVisible(scrollView: ViewGroup): Boolean {
        // Adds llSummary's bottom to the tops of llAllQa and clAiContent and compares the sum with
        // the scroll viewport's bottom. When the AI content is switched off there is nothing to
        // show, so the result is true.
        val bottomOffset: Int
        if (openAiState) {
            bottomOffset = llSummary.bottom + llAllQa.top + clAiContent.top
        } else {
            return true
        }
        val childBounds = bottomOffset
        val scrollBounds = scrollView.scrollY + scrollView.height
        return childBounds <= scrollBounds
    }

    /**
     * @param isSnapshot 是否是快照总结，false-实时搜索，true-历史快照
     * @param queryKey 本次搜索的query
     * @param summaryLoading first: 上一次的状态，second：当前状态
     * @param evidenceState first: 上一次的状态，second：当前状态
     * @param referenceList 文档内容参考资料
     * @param relationDocListLiveData 相关资源列表监听
     * @param userStateLiveData 用户状态监听
     * @param qaRecommendLiveData 相关问题查询
     * @param formatContent 格式化后的markdown 内容
     */
    public fun setup(
        isSnapshot: Boolean,
        queryKey: String,
        trackParams: Map<String, String>?,
        summaryLoading: MutableLiveData<Pair<AIAnswerState<SearchSummaryResult>?, AIAnswerState<SearchSummaryResult>>>,
        evidenceState: MutableLiveData<Pair<AIAnswerState<EvidenceSwitchOutData>?, AIAnswerState<EvidenceSwitchOutData>>>,
        referenceList: MutableLiveData<List<MultiSearchItem>>,
        relationDocListLiveData: MutableLiveData<AIAnswerState<SearchSummaryResult>>,
        userStateLiveData: MutableLiveData<UserStateEnum>,
        qaRecommendLiveData: MutableLiveData<List<String>>,
        lifecycleOwner: LifecycleOwner,
        onRequestStop: ((String) -> Unit),
        onClickRestart: (() -> Unit),
        formatContent: MutableLiveData<String>,
        isOpenAi: Boolean = true,
        onCheckedChange: ((isOpenAi: Boolean, isUserClick: Boolean) -> Unit)? = null,
        onShareClick: ((type: ShareType) -> Unit)? = null,
        onAiSummaryViewRefresh: ((Boolean, String, String, Int) -> Unit)? = null,
        onClickAllReferences: (() -> Unit)? = null,
        onClickSubscriptReference: ((position: String, sourceid: Int, ids: Set<String>) -> Unit)? = null,
        onErrorInfo: ((message: String) -> Unit)? = null,
        onRecommendItemClick: ((text: String, type: Int) -> Unit)? = null,
        onEvidenceSelect: ((data: MultiSearchItem) -> Unit)? = null,
        mAllShareClick: (() -> Unit)? = null,
        quoteMoreClick: (() -> Unit)? = null,
        getMessageId: (() -> String)? = null,
        getExtraData: (() -> Map<String, String>)? = null
    ) {
        // Stores every callback before observing anything, so the first emission already finds
        // them in place.
        this.getExtraData = getExtraData
        this.getMessageId = getMessageId
        this.trackParams = trackParams
        mCheckedChange = onCheckedChange
        mRequestStop = onRequestStop
        mClickRestart = onClickRestart
        mShareClick = onShareClick
        this.mAllShareClick = mAllShareClick
        this.quoteMoreClick = quoteMoreClick
        openAiState = isOpenAi
        this.onAiSummaryViewRefresh = onAiSummaryViewRefresh
        this.onClickAllReferences = onClickAllReferences
        this.onClickSubscriptReference = onClickSubscriptReference
        this.onErrorInfo = onErrorInfo
        this.onRecommendItemClick = onRecommendItemClick
        this.onEvidenceSelect = onEvidenceSelect

        // The progress-step view needs the query and the snapshot flag before it receives any
        // status.
        progressStepLoadingView.setQueryKey(queryKey)
        progressStepLoadingView.setSnapshot(isSnapshot)

        // Forces the AI content container visible and, if this view is visible, reports (true,
        // false) to onCheckedChange.
        handleAiContentUi(true, false)
        //格式化后的markdown内容
        formatContent.observe(lifecycleOwner) { content ->
            warnView?.let {
                // Acts only after onStop has created warnView; the copy button shows only for
                // non-blank content.
                if (!content.isNullOrBlank()) {
                    warnView?.setCopyButtonVisible(true)
                    // The listener captures the content of this emission; each new emission
                    // replaces it, so copying always uses the latest formatted text.
                    warnView?.setOnCopyClickListener {
                        val cmb =
                            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        com.alibaba.wireless.security.aopsdk.replace.android.content.ClipboardManager.setPrimaryClip(
                            cmb,
                            ClipData.newPlainText("text", content)
                        )
                        toast("复制成功")
                        // The copy click is tracked only when hosted directly by AIAnswerActivity,
                        // whose page params are added to the event.
                        if (context is AIAnswerActivity) {

                            trackClicked(
                                page = "/BrireTecMall.ali_dr.qa",
                                arg1 = "/BrireTecMall.ali_dr.qa_ai_summary_copy_clk",
                                spm = "a2jk0e.qa.ai_summary_copy.clk") {
                                putAll(context.getPageTrackParams())
                            }
                        }
                    }
                } else {
                    warnView?.setCopyButtonVisible(false)
                }
            }
        }

        //观察retrieve相关数据
        referenceList.observe(lifecycleOwner) {
            // 文档内容Retrieve
            quoteList.clear()
            // quoteList is cleared first, so a null or empty emission leaves it empty.
            val data: List<MultiSearchItem> = referenceList.value ?: return@observe
            if (data.isNullOrEmpty()) {
                return@observe
            }
            quoteList.addAll(data)
        }

        // Used only before the first answer chunk arrives; after that, benefit info comes from
        // summaryLoading.
        relationDocListLiveData.observe(lifecycleOwner) {
            //初始化权益信息
            if (currentSummaryResult == null) {
                if (it is AIAnswerState.Retrieveing) {
                    // Sets benefit info from the retrieve result, and a user without benefit may
                    // be sent to login with Login.login(true).
                    handleRightsAssignment(it.result as SearchSummaryResult?)
                    if (!benefitInfo.isAIBenefitAvailable()) {
                        if (benefitInfo.judgeIsNeedPromptLogin()) {
                            Login.login(true)
                        }
                    }
                    // Progress is updated only when the retrieve list is non-empty and count is
                    // positive.
                    it.list?.let { result ->
                        if (result.isNotEmpty() && it.count > 0) {
                            progressStepLoadingView.notifyStatus(it, benefitInfo)
                        }
                    }
                }
            }
        }
        //观察summarys
        summaryLoading.observe(lifecycleOwner) {
            // Each emission is a (previous, current) pair, and only the current state drives the
            // UI.
            log(
                "AI总结状态: ${it.first?.javaClass?.simpleName}=》${it.second?.javaClass?.simpleName}",
                "IntelligentAnswerView"
            )
            when (it.second) {
                is AIAnswerState.Loading -> {
                    //同一次查询无需重复Loading
                    if (isLoading) return@observe
                    // Resets everything for a new answer. referenceList is set to empty, which
                    // through its observer also clears quoteList.
                    isShowMask = false
                    referenceList.value = emptyList()
                    isLoading = true
                    clAiContent.visibility = VISIBLE
                    visibility = VISIBLE
                    lastListSize = 0
                    // A null currentSummaryResult lets relationDocListLiveData set the benefit
                    // info again for this answer.
                    currentSummaryResult = null
                    val layoutParams = llAllQa.layoutParams as MarginLayoutParams
                    layoutParams.topMargin = 0

                    // Clears benefit info so the first Answering chunk can set it, and so the
                    // layout listener releases any height cap.
                    handleRightsAssignment(null)
                    // An empty result with Loading makes handleAiContent take its full-reset
                    // branch.
                    handleAiContent(SearchSummaryResult("", ""), it.second!!)
                    progressStepLoadingView.notifyStatus(it.second!!, benefitInfo)
                    // The stream animation is hidden and then shown again, so it ends visible
                    // while waiting for the first chunk.
                    handleStreamAnim(false)
                    handleBottomQaCard(it.second!!)
                    handleStreamAnim(true)
                }

                is AIAnswerState.Answering -> {
                    // Each chunk carries the whole answer so far, so it replaces
                    // currentSummaryResult and the view is rebuilt from it.
                    val summaryItem = (it.second as AIAnswerState.Answering<SearchSummaryResult>).result
                    currentSummaryResult = summaryItem
                    // Benefit info is set only on the first chunk after a reset; later chunks
                    // leave it unchanged.
                    handleRightsAssignment(summaryItem)
                    handleAiContent(summaryItem, it.second!!)
                    progressStepLoadingView.notifyStatus(it.second!!, benefitInfo)
                    handleBottomQaCard(it.second!!)
                }

                is AIAnswerState.Canceled, is AIAnswerState.Failed -> {
                    // All three terminal states go through onStop, which acts only once per answer
                    // because of its isLoading guard.
                    onStop(it.second!!)
                }

                is AIAnswerState.Finished -> {
                    onStop(it.second!!)
                }

                is AIAnswerState.Resume -> {
                    //重新回答
                    isLoading = true
                    // 重置遮罩
                    isShowMask = false
                    // A resumed answer restarts streaming without resetting content, and clears
                    // benefit info so the next chunk sets it again.
                    handleStreamAnim(true)
                    handleRightsAssignment(null)
                    progressStepLoadingView.notifyStatus(it.second!!, benefitInfo)
                }

                else -> {

                }
            }
        }

        //用户状态监听
        userStateLiveData.observe(lifecycleOwner) {
            // Read in handleRightsAssignment to choose between the registered-user and visitor
            // benefit types.
            userState = it
        }

        //相关问题列表
        qaRecommendLiveData.observe(lifecycleOwner) {
            // The list is always stored, but it is shown here only when idle and entitled;
            // otherwise onStop binds it when the answer ends.
            recommendList.clear()
            recommendList.addAll(it)
            if (!isLoading && benefitInfo.isAIBenefitAvailable()) {
                recommendView.bindView(llAllQa, recommendList)
            }
        }
        //高精度答案 or 摘要切换
        evidenceState.observe(lifecycleOwner) {
            // Forwards each precise-answer state to the card if it exists; the pair's current
            // value must not be null.
            preciseAnswerView?.notifyAnswerState(it.second!!)
        }
    }

    /**
     * A null argument resets to Uninitialized. A result only sets the benefit while it is still
     * Uninitialized, so the first chunk of an answer decides it and later chunks cannot change it.
     */
    private fun handleRightsAssignment(it: SearchSummaryResult? = null) {
        if (it == null) {
            benefitInfo = BenefitInfo.Uninitialized
        } else {
            if (benefitInfo is BenefitInfo.Uninitialized) {
                // A missing deductionFailedCode becomes an empty string; availableNum is copied as
                // it is.
                benefitInfo = if (userState == UserStateEnum.REGISTER_STATE) {
                    BenefitInfo.RegisterUser(
                        it.deductionFailedCode ?: "",
                        it.availableNum,
                        ""
                    )
                } else {
                    BenefitInfo.VisitUser(
                        it.deductionFailedCode ?: "",
                        it.availableNum,
                        ""
                    )
                }
            }
        }
    }

    private fun resetRightsAndInterests() {
    }

    /**
     * Completes the answer once. It stops the progress view, the precise card and the thinking
     * view, then rebuilds the bar area in llAllQa according to the terminal state and the benefit.
     */
    private fun onStop(state: AIAnswerState<SearchSummaryResult>) {
        // Duplicate terminal states, such as Finished after Canceled, are ignored here.
        if (!isLoading) return
        isLoading = false
        progressStepLoadingView.notifyStatus(state, benefitInfo)
        handleBottomQaCard(state)
        if (preciseAnswerView != null) {
            preciseAnswerView?.setFullTextLoadingState(state)
            // If the card has not stopped by itself, it is marked Finished so it does not keep a
            // loading state.
            if (!preciseAnswerView!!.loadingIsStop) {
                preciseAnswerView?.notifyAnswerState(AIAnswerState.Finished())
            }
        }

        // A Canceled or Failed state ends thinking with the flag set to true; a Finished state
        // passes false.
        thinkView?.stopThink(state !is AIAnswerState.Finished)

        // Example: summaryNum "12" gives 12; null or "" gives 0.
        val summaryNumInt = currentSummaryResult?.summaryNum
        summerNum = if (summaryNumInt.isNullOrBlank()) {
            0
        } else {
            summaryNumInt.toInt()
        }

        // The bar is created once; the restart callback is attached only if mClickRestart was set
        // when the bar was built.
        if (warnView == null) {
            warnView = IntelligentAnswerBarView(context)
            mClickRestart?.let { callback ->
                warnView?.setOnRefreshClickListener(callback)
            }
            warnView?.setOnShareClickListener {
                mAllShareClick?.invoke()
            }
            warnView?.setExtraDataMethod(getExtraData)
        }

        // The bar, statement and quote views are detached before handleBarView re-adds them;
        // adding a view that still has a parent would throw in Android.
        llAllQa.removeView(warnView)

        if (statementView == null) {
            statementView = IntelligentAnswerStatementView(context)
        }

        llAllQa.removeView(statementView)
        warnView?.setCopyButtonVisible(false)
        warnView?.setShareVisible(false)

        // The track-params builder reads trackParams each time it runs, with an empty map when
        // setup got null.
        if (quoteListView == null) {
            quoteListView = IntelligentAnswerQuoteListView(context)
            quoteListView?.setTrackParamsBuilder {
                trackParams ?: mutableMapOf()
            }
            quoteListView?.moreClick = quoteMoreClick
        }
        llAllQa.removeView(quoteListView)

        // Streaming is over, so the stream animation is hidden before the final UI is built.
        handleStreamAnim(false)
        // With benefit available the full bar, share view and recommendations are shown.
        if (benefitInfo.isAIBenefitAvailable()) {
            handleBarView(state)
            // Share appears only when the global flag is on and there is content, and the answer
            // was neither cancelled manually nor failed.
            if (AppGlobals.enable_show_share && !TextUtils.isEmpty(
                    currentSummaryResult?.content
                ) && !(state is AIAnswerState.Canceled && state.isManual) && state !is AIAnswerState.Failed
            ) {
                ShareUtils.bindShareView(context, llAllQa, mShareClick)
                warnView?.setShareVisible(true)
            }
            recommendView.bindView(llAllQa, recommendList)

            //停止问答后即可关闭ThinkingView
            thinkView?.setCloseEnable(true)
        } else {
            // Without benefit, a short answer (1 to 99 characters) gets the mask flag unless it
            // failed with FAIL_BIZ_QA_RISK_HIT, which shows only the bar. An empty answer shows
            // the bar when no mask is active. An answer of 100 or more characters adds nothing
            // here, because handleAiContent already set the mask.
            if (currentSummaryResult?.content?.length ?: 0 < 100 && currentSummaryResult?.content?.length ?: 0 > 0) {
                if (state is AIAnswerState.Failed && !state.errCode.isNullOrBlank() && state.errCode == "FAIL_BIZ_QA_RISK_HIT") {
                    if (!isShowMask) handleBarView(state)
                    return
                }
                handRightsAndInterests()
            } else {
                if (currentSummaryResult?.content?.length ?: 0 == 0) {
                    if (!isShowMask) {
                        handleBarView(state)
                    }
                }
            }
        }
    }

    /**
     * Adds warnView to llAllQa, with 4 dp above it and 28 dp below, configured for the state. It
     * may also add the statement or quote list; the caller must have detached these views first.
     */
    private fun handleBarView(state: AIAnswerState<SearchSummaryResult>) {
        val barParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        barParam.setMargins(0, dp2px(4), 0, dp2px(28))
        when (state) {
            is AIAnswerState.Canceled -> {
                // A cancelled answer shows the large restart button with text (93×31 dp) and a
                // primary-colour stop notice whose colour is looked up by name at runtime.
                warnView?.setupRestartButton(
                    true,
                    R.drawable.briretec_aichat_icon_restart_with_text,
                    dp2px(93),
                    dp2px(31)
                )
                warnView?.setSecurityRemark(
                    "已为您停止生成",
                    ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier(
                            "token_text_primary",
                            "color",
                            context.packageName
                        )
                    )
                )
                llAllQa.addView(warnView, barParam)
                // 内容展示 statement
                if (!currentSummaryResult?.content.isNullOrBlank()) {
                    statementView?.setStatement(
                        currentSummaryResult?.securityRemark ?: "内容由AI生成"
                    )
                    llAllQa.addView(statementView)
                }
                warnView?.setLikesVisible(false)
            }

            is AIAnswerState.Failed -> {
                // The restart button is hidden only when there is no content and the error code
                // contains one of the three codes listed in isShowRefreshView. For example, empty
                // content with FAIL_BIZ_QA_RISK_HIT hides it, while empty content with any other
                // code shows it.
                if (currentSummaryResult?.content.isNullOrBlank() && !isShowRefreshView(state.errCode ?: "")) {
                    warnView?.setupRestartButton(false)
                } else {
                    warnView?.setupRestartButton(
                        true,
                        R.drawable.briretec_aichat_icon_restart_with_text,
                        dp2px(93),
                        dp2px(31)
                    )
                }

                // The failure message from the state is shown as the remark.
                warnView?.setSecurityRemark(
                    state.message, ContextCompat.getColor(
                        context,
                        context.resources.getIdentifier(
                            "token_text_primary",
                            "color",
                            context.packageName
                        )
                    )
                )

                llAllQa.addView(warnView, barParam)
                // 内容展示 statement
                if (!currentSummaryResult?.content.isNullOrBlank()) {
                    statementView?.setStatement(
                        currentSummaryResult?.securityRemark ?: "内容由AI生成"
                    )
                    llAllQa.addView(statementView)
                }
                warnView?.setLikesVisible(false)
            }

            is AIAnswerState.Finished -> {

                // A finished answer uses the small 18 dp restart icon and, when there is content,
                // a tertiary-colour remark.
                warnView?.setupRestartButton(
                    true,
                    R.drawable.ah_aic_icon_restart,
                    dp2px(18),
                    dp2px(18)
                )
                llAllQa.addView(warnView, barParam)

                // 如果有内容，只展示一下 内容由ai生成，没有的话直接展示空
                if (!currentSummaryResult?.content.isNullOrBlank()) {
                    warnView?.setSecurityRemark(
                        currentSummaryResult?.securityRemark ?: "内容由AI生成",
                        ContextCompat.getColor(context, R.color.ah_aic_color_text_tertiary)
                    )
                } else {
                    // With no content the remark is cleared, passing 0 as the colour.
                    warnView?.setSecurityRemark("", 0)
                }

                // 相关资源
                if (quoteList.isNotEmpty() && benefitInfo.isAIBenefitAvailable()) {
                    // References are listed only when there are some and the user has AI benefit.
                    quoteListView?.setData(quoteList)
                    llAllQa.addView(quoteListView)
                }

                // Like and dislike buttons appear only on finished answers and get the current
                // qaTraceId.
                warnView?.setLikesVisible(true, qaTraceId)
            }

            else -> {
                // Any other state gets the bar without a restart button or likes.
                warnView?.setupRestartButton(false)
                llAllQa.addView(warnView, barParam)

                if (!currentSummaryResult?.content.isNullOrBlank()) {
                    warnView?.setSecurityRemark(
                        currentSummaryResult?.securityRemark ?: "内容由AI生成",
                        ContextCompat.getColor(context, R.color.ah_aic_color_text_tertiary)
                    )

                } else {
                    warnView?.setSecurityRemark("", 0)
                }

                warnView?.setLikesVisible(false)
            }
        }
    }

    private fun handleBottomQaCard(state: AIAnswerState<SearchSummaryResult>) {
        return
    }

    /**
     * Sets the mask flag to the opposite of benefit availability; the flag is read by onStop and
     * exposed as isShowMask.
     */
    private fun handRightsAndInterests() {
        if (!benefitInfo.isAIBenefitAvailable()) {
            isShowMask = true
        } else {
            isShowMask = false
        }
    }

    /**
     * Returns [think, body]. Examples: "<think>abc</think>def" gives ["abc","def"]; "<think>abc"
     * (still streaming) gives ["abc",""]; "def" gives ["","def"]. Only text at index 0 counts as a
     * think block.
     */
    private fun splitThink(markdown: String): List<String> {
        if (markdown.indexOf("<think>") == 0) {
            val thinkArray = markdown.split("</think>")
            val think = thinkArray[0].replace("<think>", "")
            return if (thinkArray.size == 1) {
                listOf(think, "")
            } else {
                listOf(think, thinkArray[1])
            }
        }
        return listOf("", markdown)
    }

    /**
     * When the content starts with <think> and already contains </think>, thinking is over: an
     * entitled user's ThinkView gets close enabled and auto-closes, and the view stops thinking
     * either way.
     */
    private fun answerSortGifTimeOccurrence(markdown: String?, mainContent: String) {
        if (markdown.isNullOrBlank()) return
        if (markdown.indexOf("<think>") == 0) {
            if (markdown.contains("</think>")) {
                if (benefitInfo.isAIBenefitAvailable()) {
                    thinkView?.setCloseEnable(true)
                    thinkView?.autoClose()
                }
                thinkView?.stopThink()

                if (mainContent.isBlank()) {
                }
            }
        } else {
            //如果是正文内容，判断是否结束
            if (mainContent.isBlank()) {

            }
        }
    }

    /**
     * Shows or hides the streaming indicator row; callers toggle it at each stage of an answer.
     */
    private fun handleStreamAnim(check: Boolean) {
        if (check) {
            llAddStreamAnim.visibility = VISIBLE
        } else {
            llAddStreamAnim.visibility = GONE
        }
    }

    /**
     * Turns the AI content area on or off and records the choice in openAiState, which
     * handleAiContent checks before rendering.
     */
    private fun handleAiContentUi(isOpenAiShow: Boolean, isUserClick: Boolean) {
        openAiState = isOpenAiShow

        // When hidden, this view wraps its content, the content container is gone, and the
        // precise-answer card is detached so it can be re-inserted later.
        if (!isOpenAiShow) {
            val layoutParams = layoutParams
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setLayoutParams(layoutParams)

            clAiContent.visibility = GONE

            if (preciseAnswerView != null) {
                if (llSummary.indexOfChild(preciseAnswerView) != -1) {
                    llSummary.removeView(preciseAnswerView)
                }
            }

        } else {
            clAiContent.visibility = VISIBLE
        }
        // The host is notified only while this view is visible.
        if (visibility == VISIBLE) {
            mCheckedChange?.invoke(openAiState, isUserClick)
        }
    }

    /**
     * Returns true when the code contains none of the three listed codes. Example: "" gives true,
     * and "FAIL_BIZ_QA_SEARCH_NULL" gives false.
     */
    private fun isShowRefreshView(error: String): Boolean {
        val errorList = listOf("FAIL_BIZ_QA_RISK_HIT", "FAIL_BIZ_QA_SEARCH_NULL", "FAIL_BIZ_QA_RISK_INTERCEPT")
        val isHasDynamicPlugin = errorList.none {
            error.contains(it)
        }
        return isHasDynamicPlugin
    }

    /**
     * Called before every chunk is rendered: hides the markdown list and removes the last child of
     * llSummary unless it is the ThinkView or the markdown list, which are updated in place.
     */
    private fun removeAllExceptSummaryAndMore() {
        recyclerView.visibility = GONE
        if (llSummary.childCount == 0) return
        val lastSummaryView = llSummary.getChildAt(llSummary.childCount - 1)
        if (lastSummaryView == thinkView) return

        if (lastSummaryView == recyclerView) return // 完全不需要删除的

        llSummary.removeView(lastSummaryView)
    }

    /**
     * Clears everything from the previous answer: all llSummary children except the markdown list,
     * the adapter's content, and the added llAllQa children such as the bar, statement, quotes and
     * recommendations.
     */
    private fun resetAnswerMainUI() {
        recyclerView.visibility = GONE
        // Loops run backwards so removing a child does not shift the indexes still to be visited.
        for (i in llSummary.childCount - 1 downTo 0) {
            if (llSummary.getChildAt(i) != recyclerView) {
                llSummary.removeViewAt(i)
            }
        }
        adapter.clear()
        for (i in llAllQa.childCount - 1 downTo 0) {
            val currentChild = llAllQa.getChildAt(i)
            if (currentChild != llSummary && currentChild != recyclerView) {
                llAllQa.removeViewAt(i)
            }
        }
    }

    /**
     * Rebuilds the summary area from the whole answer text so far. Think text, precise answer and
     * markdown body are each updated in place, then onAiSummaryViewRefresh gets the tip text.
     */
    private fun handleAiContent(it: SearchSummaryResult, state: AIAnswerState<*>) {
        removeAllExceptSummaryAndMore()
        // The stale child is removed even when AI content is off, but nothing new is rendered.
        if (!openAiState) return

        //如果要刷新的话，就要重置所有内容
        var strList: List<String>
        // The empty result posted on Loading resets the UI; other states with blank content
        // continue below.
        if (it.content.isNullOrBlank() && state is AIAnswerState.Loading) {
            resetAnswerMainUI()
            thinkView = null
            mEvidenceDocList.clear()
            return
        }

        // Evidence documents are copied only the first time a chunk carries any; later chunks keep
        // the first list.
        if (!it.evidenceDocList.isNullOrEmpty() && mEvidenceDocList.isEmpty()) {
            mEvidenceDocList.clear()
            mEvidenceDocList.addAll(it.evidenceDocList ?: mutableListOf())
        }

        //用户非特权 终端弹登录
        if (!benefitInfo.isAIBenefitAvailable()) {
            // Without benefit, a body of 100 or more characters sets the mask flag, and a login
            // prompt may be shown on each such chunk.
            if ((it.content?.length ?: 0) >= 100) {
                handRightsAndInterests()
            }
            if (benefitInfo.judgeIsNeedPromptLogin()) {
                Login.login(true)
            }
        }

        // 正文开头不是（部分）think标签
        var isMainContent = false

        // Content must not be null past the reset branch above.
        val thinkTemp = splitThink(it.content!!)
        strList = thinkTemp
        if (strList[0].isNotBlank()) {
            // The thinking flag stays true until body text follows the think block.
            addThinkView(strList[0], thinkTemp.size <= 1 || strList[1].isBlank())
            // The top margin of llAllQa is 11 dp when a think block is shown and 15 dp otherwise.
            val layoutParams = llAllQa.layoutParams as MarginLayoutParams
            layoutParams.topMargin = dp2px(11)
        } else {
            val layoutParams = llAllQa.layoutParams as MarginLayoutParams
            layoutParams.topMargin = dp2px(15)
        }
        // Only think text so far: keep the stream indicator visible while a ThinkView exists.
        if (strList[1].isBlank()) {
            if (thinkView != null) {
                handleStreamAnim(true)
            }
        }
        answerSortGifTimeOccurrence(it.content, strList[1])
        // Any rendered chunk counts as streaming, even after a Resume.
        isLoading = true
        if (strList[1].isNotBlank()) {
            val mainContent = strList[1].trim()
            // Checks whether the trimmed body begins like a cut-off "<think>" tag. Example: "<thi"
            // is a prefix of "<think>", so isMainContent stays false; "Hello w" is not, so it
            // becomes true.
            isMainContent = !"<think>".startsWith(mainContent.substring(0, min(7, mainContent.length)))
            // The precise answer is split off the untrimmed body.
            val evidenceList = splitPreciseAnswer(strList[1])
            if (evidenceList[0].isNotBlank()) {
                addPreciseAnswerView(evidenceList[0])
            }
            // Once markdown body text arrives, the precise answer is complete, so it is marked
            // Finished and the markdown list is shown and filled.
            if (evidenceList[1].isNotBlank()) {
                preciseAnswerView?.notifyAnswerState(AIAnswerState.Finished())
                handleStreamAnim(true)
                recyclerView.visibility = VISIBLE
                adapter.setRecyclerView(recyclerView)
                adapter.setMarkdown(markwon, evidenceList[1])
            }
        }
        onAiSummaryViewRefresh?.invoke(
            isMainContent, if (!it.remark.isNullOrBlank()) {
                // A server remark wins, with two VIP promotion phrases removed. Otherwise an
                // entitled user with availableNum 1 to 3 gets a remaining-count tip (for example 2
                // gives "问答还剩2次…"), 0 gets an exhausted tip, and any other value gets an empty
                // tip.
                it.remark!!.replace("开通VIP畅享", "").replace("开VIP畅享", "").trim()
            } else if (benefitInfo.isAIBenefitAvailable()) {
                if (it.availableNum in 1..3) {
                    "问答还剩${it.availableNum}次，点赞/踩即可得1个月VIP"
                } else if (it.availableNum == 0) {
                    "权益即将耗尽，点赞/踩即可得1个月VIP"
                } else ""
            } else "", "开VIP畅享", it.availableNum
        )
    }

    /**
     * Creates the ThinkView once per answer at the top of llSummary and starts its animation, then
     * updates its text and thinking flag on every chunk.
     */
    private fun addThinkView(think: String, thinking: Boolean) {
        if (thinkView == null) {
            thinkView = ThinkView(context)
            // The arrow style follows the benefit state when the view is created and is not
            // updated afterwards.
            thinkView!!.setArrowUI(benefitInfo.isAIBenefitAvailable())
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            llSummary.addView(thinkView, 0, layoutParams)
            // 初始化UI展示
            thinkView?.startThink()
        }
        thinkView?.setContent(think)
        thinkView?.setThinking(thinking)
    }

    /**
     * Same split as splitThink, but for <evidence>. Example: "<evidence>A</evidence>B" gives
     * ["A","B"]; "<evidence>A" gives ["A",""]; "B" gives ["","B"].
     */
    private fun splitPreciseAnswer(markdown: String): List<String> {
        if (markdown.indexOf("<evidence>") == 0) {
            val thinkArray = markdown.split("</evidence>")
            val preciseAnswer = thinkArray[0].replace("<evidence>", "")
            return if (thinkArray.size == 1) {
                listOf(preciseAnswer, "")
            } else {
                listOf(preciseAnswer, thinkArray[1])
            }
        }
        return listOf("", markdown)
    }

    /**
     * Creates the precise-answer card once and attaches it below the ThinkView if one is present,
     * otherwise at the top of llSummary. Each call then pushes the latest precise text as an
     * Answering state.
     */
    private fun addPreciseAnswerView(preciseAnswer: String) {
        if (preciseAnswerView == null) {
            preciseAnswerView = IntelligentPreciseAnswerView(context, onClickSubscriptReference)
        }
        // Only on (re)attachment does the card get the evidence docs, a loading state, the benefit
        // info and a hidden stream indicator.
        if (llSummary.indexOfChild(preciseAnswerView) == -1) {
            if (thinkView != null && llSummary.indexOfChild(thinkView) != -1) {
                llSummary.addView(preciseAnswerView, 1)
            } else {
                llSummary.addView(preciseAnswerView, 0)
            }
            preciseAnswerView?.setPreciseQuoteData(mEvidenceDocList)
            preciseAnswerView?.setFullTextLoadingState(AIAnswerState.Loading())
            preciseAnswerView?.notifyAnswerState(AIAnswerState.Loading())
            handleStreamAnim(false)
            preciseAnswerView?.setBenefitInfo(benefitInfo)
        }
        // The select callback is re-assigned on every call, so the card always uses the current
        // onEvidenceSelect.
        preciseAnswerView?.onSelect = onEvidenceSelect
        preciseAnswerView?.notifyAnswerState(AIAnswerState.Answering(fakeEvidenceData(preciseAnswer)))
    }

    /**
     * 用精准回答文本构造占位的证据数据
     */
    private fun fakeEvidenceData(preciseAnswer: String): EvidenceSwitchOutData {
        // Only the answer text field carries data; the numeric, boolean and other string fields
        // are fixed values.
        return EvidenceSwitchOutData(0, false, "", preciseAnswer, "")
    }

    /**
     * 对外暴露 全部状态栏的按钮,包含重新回答、复制等按钮
     */
    public fun getAnswerBarBtns(): List<View>? {
        // Null until the first onStop has created the bar.
        return warnView?.btns
    }

    /* 是否具有ai权益 */
    public fun isAIBenefitAvailable(): Boolean {
        // Reads the benefit info that is set per answer; a new Loading or Resume clears it back to
        // Uninitialized.
        return benefitInfo.isAIBenefitAvailable()
    }
}
