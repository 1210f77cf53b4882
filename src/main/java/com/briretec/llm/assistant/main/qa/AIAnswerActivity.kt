/*
 * Shows one AI answer to a question handed in through intent extras, and reports tracking events
 * and drives sharing around that answer. The view model's summaryLoading pair is the main driver:
 * two observers react to each state change, one for the send/stop button, share button alpha and
 * the share-tip bubble, and one for request, first-token and read-valid exposures. A single scroll
 * listener on svContent rechecks the "more below" hint, the title bar, recommendation and quote
 * exposures, and whether the whole answer has been seen. Long-screenshot sharing hides interactive
 * views, renders the scroll content, stacks a question header above it and a QR footer below it,
 * then restores the layout. EventBus events update the collect icon and, after login or payment,
 * ask the view model to resume.
 */
package com.briretec.llm.assistant.main.qa

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerBarView
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerQuoteListView
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerRecommendKeyView
import com.briretec.llm.assistant.main.qa.view.IntelligentAnswerView
import com.briretec.llm.assistant.main.qa.view.ProgressStepLoadingView
import com.briretec.llm.assistant.main.search.LegalRightCodeEnum
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionEvent
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.ActivityManage
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.briretec.llm.assistant.main.utils.QrCodeUtils
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.replaceNewlinesWithSpaceTrimmed
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.AiAnswerQuoteListBottomDialog
import com.briretec.llm.assistant.main.views.base.BasePopupWindow
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.utils.LZString
import com.taobao.login4android.Login
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import java.io.File
import java.io.FileOutputStream
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

@Deprecated("废弃了")
class AIAnswerActivity : BaseActivity<AIAnswerRepository, AIAnswerViewModel>() {

    internal val viewCover by lazy { findViewById<View>(R.id.view_cover) }
    internal val svContent by lazy { findViewById<NestedScrollView>(R.id.sv_content) }
    internal val analysisView by lazy { findViewById<IntelligentAnswerView>(R.id.analysis_view) }
    /**
     * The "more below" hint. refreshSendButtonState hides it while loading, and
     * checkAnswerTextBottomIsShow shows or hides it on scroll and as the answer grows. Its click
     * does anything only while the summary is Loading, and then it just clears isFromServerCache;
     * in any other state it returns at once.
     */
    private val ivTagHasMore by lazy { findViewById<ImageView>(R.id.iv_tag_has_more).apply { click {
        if (viewModel.summaryLoading.value?.second !is AIAnswerState.Loading) return@click
        viewModel.isFromServerCache.value = false
    } } }
    private val stopAnswerLoadingView by lazy { findViewById<GifImageView>(R.id.v_stop_answer_loading) }
    private val sendButton by lazy { findViewById<ImageView>(R.id.iv_send) }

    private val tvQuestion by lazy { findViewById<TextView>(R.id.tv_question) }
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val ivCollect by lazy { findViewById<ImageView>(R.id.iv_collect) }
    internal val ivShare by lazy { findViewById<TextView>(R.id.iv_share) }
    private val ivBack by lazy { findViewById<View>(R.id.iv_back) }
    private val llInput by lazy { findViewById<ViewGroup>(R.id.ll_input) }

    private val llError by lazy { findViewById<LinearLayout>(R.id.ll_error) }
    private val tvError by lazy { findViewById<TextView>(R.id.tv_error) }
    private val tvRefresh by lazy { findViewById<TextView>(R.id.tv_refresh) }


    private val clMemberToast by lazy { findViewById<View>(R.id.cl_member_toast) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tv_tip) }
    private val tvTipOperation by lazy { findViewById<TextView>(R.id.tv_tip_operation) }
    private val ivTip by lazy { findViewById<IconFont>(R.id.iv_tip) }

    private val tvInput by lazy { findViewById<TextView>(R.id.et_input) }


    /**
     * The keyword extra is LZString-compressed (URI-encoded form) only when the IS_EN extra equals
     * "1"; otherwise it is read as is. A failed decompression yields null, which initData turns
     * into an empty keyword.
     */
    private val keyword: String?
        get() {
            return if ("1" == intent.getStringExtra(IS_EN)) {
                try {
                    LZString.decompressFromEncodedURIComponent(intent.getStringExtra(SEARCH_KEYWORD))
                } catch (e: Exception) {
                    null
                }
            } else intent.getStringExtra(SEARCH_KEYWORD)
        }

    internal val messageId: String
        get() {
            return viewModel.getQAMessageId()
        }

    /**
     * 埋点附加数据
     */
    internal val extraData: Map<String, String>
        get() {
            // A LinkedHashMap keeps the key order. Missing values become empty strings, so all
            // three keys are always present. It is rebuilt on every read, so the getExtraData
            // lambda given to analysisView always sees the current LiveData values.
            val map = LinkedHashMap<String, String>()
            map["question_id"] = viewModel.questionId.value ?: ""
            map["keyword"] = viewModel.questionKey.value ?: ""
            map["source"] = intent.getStringExtra(SOURCE) ?: ""
            return map
        }

    /**
     * Once-per-request guards for the first-token and full-summary exposures. The Loading branch
     * in initTrackParams resets both, so each new request can report again.
     */
    private var hasFirstTokenExp = false
    private var hasAllSummaryExp = false

    /**
     * Runs on every scroll and whenever the state becomes Finished. The full-summary exposure
     * fires only once per request, and only after analysisView reports that all summary content
     * fits inside svContent. After that, the Finished check lets the share-tip counter record the
     * query.
     */
    private fun aiAnswerContentExp() {
        val summaryState: AIAnswerState<SearchSummaryResult>? = viewModel.summaryLoading.value?.second
        if (!hasAllSummaryExp && summaryState is AIAnswerState.Finished) {
            if (analysisView.isAllSummaryContentVisible(svContent)) {
                hasAllSummaryExp = true
                trackExposure("/BrireTecMall.ali_dr.qa", "/BrireTecMall.ali_dr.qa_ai_summary_exp", null, null, "a2jk0e.qa.ai_summary.exp") {
                    putAll(this@AIAnswerActivity.trackParams)
                }
            }
        }

        // This is read again rather than reusing summaryState, so the completion check also runs
        // after the exposure has already been reported.
        val currentSummaryState = viewModel.summaryLoading.value?.second
        if (currentSummaryState is AIAnswerState.Finished) checkAndMarkAnswerCompleted()
    }

    private var targetPaperHashCode = 0

    /**
     * Main-thread handler used only for the delayed read-valid report. onDestroy clears its one
     * runnable.
     */
    private val trackHandle = Handler(Looper.getMainLooper())
    /**
     * Posted 20000 ms after the first non-empty answer token. It is removed again whenever a new
     * request enters Loading, so it reports only if the reader stays on the same answer for those
     * 20 seconds.
     */
    private val readValidTrackRunnable = Runnable {
        // This runnable is removed in onDestroy. This check also keeps it from reporting once the
        // page is gone.
        if (this.isDestroyed) return@Runnable
        trackExposure(
            "/BrireTecMall.ali_dr.qa",
            "/BrireTecMall.ali_dr.qa_read_valid_exp",
            null,
            null,
            "a2jk0e.qa.read_valid.exp"
        ) {
            put("tab", viewModel.answerTypeLiveData.value ?: "")
            put("keyword", viewModel.questionKey.value ?: "")
            put("model", viewModel.model.value ?: "")
            put("messageid", messageId)
        }
    }

    override fun pageName(): String {
        return "/BrireTecMall.ali_dr.qa"
    }

    override fun spmB(): String {
        return "qa";
    }

    /**
     * The loading overlay is offset by the title bar's layout height. If that view is missing, or
     * has no layout params yet, the offset falls back to 0.
     */
    override fun loadingMargin(): Int {
        val titleLay: View? = findViewById(R.id.cl_title_lay)
        return titleLay?.layoutParams?.height ?: 0
    }

    override fun getViewModelClass(): Class<AIAnswerViewModel> {
        return AIAnswerViewModel::class.java
    }

    /**
     * EventBus registration comes before the init calls, and onDestroy unregisters it. initData
     * may call finish() when parameters are missing, and initObserver and initTrackParams still
     * run afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_answer)
        EventBus.getDefault().register(this)
        ActivityManage.finishNotContainCurrentActivity(this)
        this.initView()
        this.initData()
        this.initObserver()
        this.initTrackParams()
    }

    /**
     * When returning to the page, the model and answer type are pulled again from the shared
     * cache. Each LiveData is written only when it differs, which avoids waking observers for no
     * change. An empty model code is ignored, and a missing answer type falls back to
     * MULTI_SEARCH.
     */
    override fun onResume() {
        super.onResume()
        // 同步当前选中的模型
        val code = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
        if (code.isNotEmpty() && code != viewModel.model.value) {
            viewModel.model.value = code
            log("model changed on resume: $code")
        }
        // 同步当前选中的回答类型
        val answerType = DoctorInfoCacheManager.getInstance().selectAnswerType ?: AIAnswerType.MULTI_SEARCH
        if (answerType.type != viewModel.answerTypeLiveData.value) {
            viewModel.answerTypeLiveData.value = answerType.type
            log("answerType changed on resume: ${answerType.type}")
        }
    }

    /**
     * Pending share-tip tasks and the read-valid runnable are dropped here, so no delayed task
     * runs against a destroyed page.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        shareTipsHandler.removeCallbacksAndMessages(null)  // 清理延迟任务
        trackHandle.removeCallbacks(readValidTrackRunnable)
    }

    override fun finish() {
        super.finish()
        // 设置退出动画为无动画
        overridePendingTransition(0, 0)
    }

    // region ::观察者::
    fun initObserver() {
        // The pair carries the previous state first and the current state second. When there is no
        // previous state, the current state is passed for both arguments of
        // refreshSendButtonState.
        viewModel.summaryLoading.observe(this) { pair -> // 接收 AI回答结果结构体
            val uiState = pair.second

            log("summaryState Changed => $uiState")

            // 更新分享按钮状态（根据AI生成状态）
            updateShareButtonState(uiState)
            refreshSendButtonState(pair.first ?: uiState, uiState)
            if (uiState is AIAnswerState.Finished) checkAndShowShareTipsOnFinished()
        }

        // The raw question is kept in originalQuestionText before newlines are flattened, so the
        // expand/collapse logic works on the unflattened text. For example, a question that wraps
        // to 3 lines at the current width switches to 16sp. Shorter text keeps whatever size is
        // already set, because nothing here resets it.
        viewModel.questionKey.observe(this) { value ->
            originalQuestionText = value
            var textContent = value.replaceNewlinesWithSpaceTrimmed()

            // 获取文本行数
            val lineCount = calculateTextLines(tvQuestion, textContent)
            if (lineCount > 2) {
                // 超过两行，使用16sp字号
                val tvQuestionPx = 16
                tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP, tvQuestionPx.toFloat())
            }

            tvQuestion.text = textContent
            tvTitle.text = textContent
        }
    }

    /**
     * 计算文本占用的行数
     */
    private fun calculateTextLines(textView: TextView, text: String): Int {
        val paint = textView.paint
        // The usable width excludes horizontal padding. Before the view is laid out, the width is
        // 0, so the method returns 0 lines and the 16sp switch in the questionKey observer does
        // not apply.
        val width = textView.width - textView.paddingLeft - textView.paddingRight

        if (width <= 0) {
            return 0
        }

        // The StaticLayout copies the TextView's paint, line spacing and font padding so that it
        // wraps the text the same way the view will. Its lineCount is then the real number of
        // display lines.
        val builder = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(textView.lineSpacingExtra, textView.lineSpacingMultiplier)
            .setIncludePad(textView.includeFontPadding)
        val staticLayout = builder.build()
        // 返回行数
        return staticLayout.lineCount
    }

    /**
     * 更新分享按钮状态
     * 根据AI生成状态，更新分享按钮的透明度
     * @param state 当前AI生成状态
     */
    internal fun updateShareButtonState(state: AIAnswerState<SearchSummaryResult>) {
        // The alpha comes from checkShareAvailable, which reads the current LiveData value, rather
        // than from the state argument. The button is fully opaque when sharing is allowed and
        // half transparent otherwise.
        val (isAvailable, _) = checkShareAvailable()
        ivShare.alpha = if (isAvailable) 1.0f else 0.5f // 更新按钮透明度：可用时完全不透明，不可用时半透明
    }

    // endregion

    // region [----功能实现----]

    /**
     * 根据回答状态刷新发送按钮与停止按钮
     * @param preUIState SummaryState
     * @param uiState SummaryState
     */
    @SuppressLint("ResourceType")
    internal fun refreshSendButtonState(preUIState: AIAnswerState<SearchSummaryResult>, uiState: AIAnswerState<SearchSummaryResult>) {
        // region 加载状态 onLoading
        if (uiState is AIAnswerState.Loading) {
            // While loading, the send button and the "more below" hint give way to the stop
            // control. Tapping it (see initView) cancels the request.
            ivTagHasMore.visibility = View.GONE
            sendButton.visibility = View.GONE
            stopAnswerLoadingView.visibility = View.VISIBLE
            // Night mode uses a static stop icon. Day mode uses an animated GIF, but only sets it
            // again when no animation is running, so repeated Loading updates do not restart the
            // animation from its first frame.
            val isNight = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            if (isNight) {
                stopAnswerLoadingView.setImageResource(R.drawable.briretec_aichat_icon_summary_stop)
            } else if (!isAnimationRunning(stopAnswerLoadingView)) {
                stopAnswerLoadingView.setImageResource(R.raw.briretec_aichat_gif_ai_answer_stop_loading)
            }
        }

        // endregion

        // region 回答状态 onContent
        else if (uiState is AIAnswerState.Answering) {
            // During streaming, only the "more below" hint is refreshed, because the answer keeps
            // growing below the viewport.
            checkAnswerTextBottomIsShow()
        }
        // endregion

        // region 答案终态，包括：成功/失败/取消 onFinished/Failed/Canceled
        else if (uiState is AIAnswerState.Finished || uiState is AIAnswerState.Failed || uiState is AIAnswerState.Canceled) {
            checkAnswerTextBottomIsShow()

            // Finished, Failed and Canceled all restore the send button and hide the stop control.
            // Any other state, such as Retrieveing, leaves both buttons unchanged.
            sendButton.visibility = View.VISIBLE
            stopAnswerLoadingView.visibility = View.GONE
        }
        // endregion
    }

    internal fun onAiSummaryViewRefresh(hasReplayText: Boolean, remark: String, remarkOperation: String, availableNum: Int) {
        // region 回答状态刷新AISummary View内部状态
        if (viewModel.isAnswerFirstToken) {
            viewModel.isAnswerFirstToken = false
            viewModel.showMemberToast(clMemberToast, tvTip, tvTipOperation, ivTip, remark, remarkOperation, availableNum)
        }
        // endregion
        viewModel.aiStatistics.firstTokenView()
        if (hasReplayText) viewModel.aiStatistics.firstReplayTextView()
    }

    internal fun onCheckChangeSummary(isChecked: Boolean, isFromUser: Boolean) {
        // region 关闭/开启
        if (isChecked) {
            // region 开启AI，重新获取一次AI
            var question = viewModel.questionKey.value ?: ""
            // Turning the switch on resubmits the current question without the refresh flag.
            // Turning it off only cancels the running request. Only user-initiated toggles are
            // tracked.
            submitQuestion(question, false)
            // endregion
        } else {
            // region 关闭AI，未发送新请求，仅取消正在进行的请求
            cancelSummary()
            // endregion
        }
        // endregion

        // tracker
        if (isFromUser) {
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_switch_clk", null, null, "a2jk0e.qa.ai_summary_switch.clk") {
                putAll(this@AIAnswerActivity.trackParams)
                put("type", if (isChecked) "on" else "off")
            }
        }
    }

    /**
     * Null fields of the selected evidence item become empty strings before the evidence question
     * is submitted with the current question text.
     */
    internal fun onEvidenceSelect(item: MultiSearchItem) {
        val relateDocId = item.docId ?: ""
        val relateMappingSort = item.sort ?: ""
        val query = viewModel.questionKey.value ?: ""
        val docType = item.docType ?: ""
        viewModel.submitEvidenceQuestion(relateDocId, relateMappingSort, query, docType)
    }

    internal fun onShareClick(shareType: ShareType, shareContent: ShareUtils.ShareContent) {
        log("onShareClick:$shareType", TAG)
        
        // Only SHARE_SCREENSHOT triggers extra work here: a long screenshot is built, and the
        // channel picked in its preview dialog comes back into this method with the same content.
        // Every share type, including that second call, is then tracked below.
        when (shareType.value) {
            ShareType.SHARE_SCREENSHOT.value -> {
                // 长图截图分享：使用 picUrl 作为二维码URL
                handleScreenshotShare(shareContent) { onShareClick(it,shareContent) }
            }
        }
        
        // The ut_question_id, ut_traceid and ut_tab extras are written into the intent by
        // initTrackParams. The share URL and page URL are added only when they are present.
        trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_share_wx_clk", null, null, "a2jk0e.qa.ai_summary_share.clk") {
            putAll(this@AIAnswerActivity.trackParams)
            // 分享渠道类型
            put("type", shareType.value)
            put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
            put("traceid", activity?.intent?.getStringExtra("ut_traceid") ?: "")
            put("tab", activity?.intent?.getStringExtra("ut_tab") ?: "")
            val nativeShareUrl = shareContent.originUrl
            if (!nativeShareUrl.isNullOrEmpty()) {
                put("share_url", nativeShareUrl)
            }
            val uri = activity?.intent?.getStringExtra("originUri")
            if (uri != null) put("url", "exampleapp://page.example" + uri)
        }
    }

    internal fun onRecommendItemClick(item: String, index: Int) {
        trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_query_rec_clk", null, null, "a2jk0e.qa.ai_summary_query_rec.clk") {
            putAll(this@AIAnswerActivity.trackParams)
            // 推荐疑问
            put("index", "$index")
            put("traceid", viewModel.qaRecommendTraceId)
        }

        // Opens a new answer page for the recommended question. It uses the cached answer type and
        // model rather than this page's values, then closes this page without a transition
        // animation.
        val application: Application = GlobalConfig.getApplication()
        val map = HashMap<String, String>()
        map["keyword"] = item
        map["answerType"] = DoctorInfoCacheManager.getInstance().selectAnswerType.type
        map["model"] = DoctorInfoCacheManager.getInstance().selectModel?.code ?: ""
        map["source"] = "qa_recommend"
        AHRouter.open(application, "/main/qa", map)
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * 查看更多引用文献，跳转到搜索页
     */
    internal fun quoteMoreClick() {
        // When checkAndShow returns true, both the navigation to the search page and its click
        // tracking are skipped.
        if (UserSelectHelper.checkAndShow()) {
            return
        }
        val application: Application = GlobalConfig.getApplication()
        val map = HashMap<String, String>()
        map["keyword"] = viewModel.questionKey.value ?: ""
        map["type"] = SearchType.MULTI_SEARCH.type
        map["source"] = "qa"
        AHRouter.open(application, "/main/search2", map)
        trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_source_doc_more_clk", null, null, "a2jk0e.qa.ai_summary_source_doc_more.clk") {
            putAll(this@AIAnswerActivity.trackParams)
        }
    }

    private fun quoteListExp() {
        // Forwards every scroll of svContent to the quote list, so the list can do its own
        // visibility work.
        analysisView?.quoteListView?.onParentScroll(svContent)
    }

    private fun recommendViewExp() {
        // Each child tagged with a String id is reported at most once, the first time it is fully
        // inside svContent. The index reported is the child's position in recommendView.
        for (i in 0 until analysisView.recommendView.childCount) {
            val recommendView = analysisView.recommendView.getChildAt(i)
            val recommendViewId = recommendView.tag

            if (recommendViewId is String) {
                if (!recommendExposedItems.contains(recommendViewId) &&
                    isViewVisibleInScrollContainer(recommendView, svContent)) {
                    // 记录已上报的ViewId
                    recommendExposedItems.add(recommendViewId.toString())
                    trackExposure("/BrireTecMall.ali_dr.qa", "/BrireTecMall.ali_dr.qa_ai_summary_query_rec_exp", null, null, "a2jk0e.qa.ai_summary_query_rec.exp") {
                        putAll(this@AIAnswerActivity.trackParams)
                        put("traceid", viewModel.qaRecommendTraceId)
                        put("index", "$i")
                    }
                }
            }
        }
    }

    /**
     * Ids of recommendations already reported. Nothing in this class clears it, so each id is
     * reported once for the life of the page.
     */
    private val recommendExposedItems: MutableSet<String> by lazy { mutableSetOf() }

    /**
     * 判断 View 是否在 ScrollView 可视范围内
     * @param view 触发可见判断的 View
     * @param scrollContainer 触发 View 所在的 ScrollView
     */
    private fun isViewVisibleInScrollContainer(view: View, scrollContainer: ViewGroup): Boolean {
        // Both rectangles are in screen coordinates. A view counts as visible only when none of it
        // is clipped. For example, a 100px-tall view with 30px cut off has a visible height of 70
        // and returns false. It must also lie between the container's top and bottom edges.
        val visibleRect = Rect()
        val containerRect = Rect()
        view.getGlobalVisibleRect(visibleRect)
        scrollContainer.getGlobalVisibleRect(containerRect)
        return visibleRect.height() == view.height &&
                visibleRect.top >= containerRect.top &&
                visibleRect.bottom <= containerRect.bottom
    }

    private fun cancelSummary() {
        viewModel.cancelSummary()
    }

    /**
     * 自动停止回答
     *
     * @param reason 触发停止的源头
     */
    internal fun autoCancelByUI(reason: String) {
        cancelSummary()
    }

    private fun restartSummary() {
        val question = viewModel.questionKey.value ?: ""
        // The restart and its flag resets happen only when the view model accepts the question.
        // isAnswerFirstToken re-arms the member toast, and isCurrentAnswerCompleted lets this
        // answer be counted again for the share tip.
        if(viewModel.isPerformAiRequest(question)) {
            viewModel.isAnswerFirstToken = true
            viewModel.restartSummary()
            isCurrentAnswerCompleted = false
        }
        // The scroll reset happens even when no request is sent.
        svContent.scrollTo(0, 0)
    }

    private fun checkQuestionVisibility() {
        // The compact title in the top bar is shown only while the full question text is not
        // completely visible in the scroll area.
        val visible = isViewVisibleInScrollContainer(tvQuestion, svContent)
        tvTitle.visibility = if (visible) View.GONE else View.VISIBLE
    }



    private fun checkAnswerTextBottomIsShow(force: Boolean = false) {
        // 回答底部距可视区域40dp以内时隐藏提示，否则显示
        if (analysisView.isViewBottomVisible(svContent, dp2px(40))) {
            ivTagHasMore.visibility = View.GONE
        } else {
            ivTagHasMore.visibility = View.VISIBLE
        }
    }

    /**
     * The floating input is prefilled with the given text. Its back action closes the whole page.
     * When it hides, its text is copied back into the input bar and the "more below" hint is
     * rechecked, because the viewport may have changed.
     */
    private fun showInputFloat(text: String? = null) {
        ivTagHasMore.visibility = View.GONE
        QAInputtingFloatView()
            .setFromView(tvInput)
            .setText(text ?: "")
            .setOnBackClick { finish() }
            .setPreHideListener { text ->
                tvInput.text = text
                checkAnswerTextBottomIsShow()
            }.show(supportFragmentManager)
    }

    /**
     * 点击角标引用，弹出对应的引用列表
     *
     * @param sort       指向引用列表索引
     * @param index      show_rank标签索引
     * @param refTagList show_rank标签列表
     */
    internal fun onClickSubscriptReference(sort: String, index: Int, refTagList: Set<String>) {
        log("onClickReference: index=$index, sort=$sort, refTagList=$refTagList", TAG)

        // Reference popups are ignored until the answer has Finished. Before that, the reference
        // list and chunk map may still be incomplete.
        if (viewModel.summaryLoading.value?.second !is AIAnswerState.Finished) {
            return
        }

        // Each tag's part before the first ':' is a reference sort. For example, the tags {"2:1",
        // "5:3"} keep only the references whose sort is "2" or "5".
        val tagSet = refTagList.map { it.split(":")[0] }.toSet()
        val referenceDocList =
            viewModel.referenceList.value?.filter { tagSet.contains(it.sort) } ?: emptyList()

        // 在引用, 则弹窗
        if (referenceDocList.any { it.sort == sort }) {
            // The popup opens only if the clicked sort is among those references. Each shown
            // item's chunk is cleared and then looked up again for this click, so a stale chunk
            // from an earlier click never shows. Items whose docId has no entry in chunkMap keep a
            // null chunk. These item objects are shared with referenceList, so they change in
            // place.
            referenceDocList.forEach {
                it.chunk = null
                val chunkMap = viewModel.chunkMap?.get(it.docId) ?: return@forEach
                it.chunk =
                    MarkdownReferenceChunkUtils.findChunk(viewModel.originalContent, sort, index, chunkMap)
            }
            showQuoteListDialog(referenceDocList, sort)
        }
    }

    internal fun onClickAllReferences() {
    }

    private fun showQuoteListDialog(
        referenceDocList: List<MultiSearchItem>,
        sort: String
    ) {
        if (referenceDocList.isEmpty()) return
        // The dialog opens at the last entry whose sort matches. It stays -1 if none matches.
        var position = -1
        referenceDocList.forEachIndexed { index, multiSearchItem ->
            if (multiSearchItem.sort == sort) {
                position = index
            }
        }

        AiAnswerQuoteListBottomDialog(
            referenceDocList,
            this,
            supportFragmentManager,
            position
        ) { getPageTrackParams() }.show()
    }

    /**
     * 展示错误信息
     */
    internal fun onErrorInfo(errorInfo: String) {
        tvError.text = errorInfo
        llError.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the refresh button's space, so the error layout does
        // not shift between cases.
        tvRefresh.visibility = if (viewModel.isShowRefreshView(errorInfo)) View.VISIBLE else View.INVISIBLE
    }

    // endregion

    // region 新的埋点

    fun initTrackParams() {
        // trackParams is filled once here from the starting values. The question id and trace id
        // are filled in later by the observers below as they arrive.
        trackParams["source"] = intent.getStringExtra("source") ?: ""
        trackParams["model"] = viewModel.model.value?: ""
        // 进入页面时的tab
        trackParams["tab"] = viewModel.answerTypeLiveData.value?: ""
        // The ut_* extras copy tracking values into the intent so that onShareClick, handleShare
        // and handleShareAll can read them back later.
        activity.intent.putExtra("ut_tab", viewModel.answerTypeLiveData.value?: "")
        trackParams["keyword"] = viewModel.questionKey.value ?: ""
        viewModel.questionId.observe(this) {
            trackParams["question_id"] = it ?: ""
            activity.intent.putExtra("ut_question_id", it ?: "")
        }
        viewModel.qaTraceId.observe(this) {
            trackParams["traceid"] = it ?: ""
            activity.intent.putExtra("ut_traceid", it ?: "")
        }
        viewModel.qaPromotionalEvent.observe(this) {
            trackExposure("/BrireTecMall.ali_dr.qa","/BrireTecMall.ali_dr.qa_ai_summary_activity_bar_exp", null, null, "a2jk0e.qa.ai_summary_activity_bar.exp") {
                putAll(this@AIAnswerActivity.trackParams)
                put("type", it?.toString() ?: "")
            }
        }

        // This is a second observer of summaryLoading, separate from the one in initObserver, and
        // it handles tracking only. Loading starts a request: it resets the once-per-request
        // flags, hides the error view, cancels any pending read-valid report and tracks the
        // request itself.
        viewModel.summaryLoading.observe(this) { (_, uiState) ->
            // Listen to summary state changes for track logic
            if (uiState is AIAnswerState.Finished) {
                aiAnswerContentExp()
            } else if (uiState is AIAnswerState.Answering) {
                // region 持续回答状态如果文字出现不为空，则打印曝光
                if (!hasFirstTokenExp && TextUtils.isEmpty(uiState.result.content).not()) {
                    // The first Answering update with non-empty content reports the first-token
                    // exposure. It also restarts the 20-second read-valid timer, so only one timer
                    // is pending at a time.
                    hasFirstTokenExp = true
                    trackExposure("/BrireTecMall.ali_dr.qa", "/BrireTecMall.ali_dr.qa_ai_summary_first_token_exp", null, null, "a2jk0e.qa.ai_summary_first_token.exp") {
                        putAll(this@AIAnswerActivity.trackParams)
                    }
                    // 首字出现20秒后上报有效阅读
                    trackHandle.removeCallbacks(readValidTrackRunnable)
                    trackHandle.postDelayed(readValidTrackRunnable, 20000)
                }
                // endregion
            } else if (uiState is AIAnswerState.Loading) {
                hasFirstTokenExp = false
                hasAllSummaryExp = false
                llError.visibility = View.GONE
                trackHandle.removeCallbacks(readValidTrackRunnable)
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_request", null, null, "a2jk0e.qa.request.0") { putAll(this@AIAnswerActivity.trackParams) }
            }
        }
    }
    // endregion :


    fun initData() {

        // Intent extras take priority. The cached answer type (default MULTI_SEARCH) and the
        // cached model code are used only when the matching extra is absent.
        val answerType = DoctorInfoCacheManager.getInstance().selectAnswerType ?: AIAnswerType.MULTI_SEARCH
        val selectModel = DoctorInfoCacheManager.getInstance().selectModel
        val code = selectModel?.code ?: ""

        // 获取参数
        viewModel.initParams(
            keyword ?: "",
            intent.getStringExtra(ANSWER_TYPE) ?: answerType.type,
            intent.getStringExtra(MODEL) ?: code,
            intent.getStringExtra(SEARCH_MSG) ?: "",
            intent.getStringExtra(COLLECT_ID) ?: "",
            SearchType.QUESTION_ANSWER.type,
            intent.getStringExtra(MESSAGE_ID) ?: "",
            intent.getStringExtra(SIGN) ?: "",
            intent.getStringExtra(PAGE_SOURCE) ?: ""
        )

        // 检测必要的参数
        if (viewModel.questionKey.value.isNullOrBlank() || viewModel.answerTypeLiveData.value.isNullOrBlank()) {
            // Without a question or an answer type the page cannot request anything, so it shows a
            // toast and closes. Nothing further in initData runs.
            toast("参数错误")
            finish()
            return
        }

        viewModel.refreshConfig()

        // AI solution params
        val summaryQuestion = viewModel.questionKey.value ?: ""
        // Whether the answer module is shown at all depends on the question; the view is still set
        // up either way.
        if (viewModel.isShowAiModule(summaryQuestion)) {
            analysisView.visibility = View.VISIBLE
        } else {
            analysisView.visibility = View.GONE
        }
        // analysisView receives the view model's LiveData objects and this activity's handlers.
        // From here on, its user actions (stop, restart, share, reference and recommendation
        // clicks) reach the methods in this class. A non-blank messageId is passed as the first
        // flag.
        analysisView.setup(
            !viewModel.messageId.isBlank(),
            viewModel.questionKey.value?:"",
            getPageTrackParams(),
            viewModel.summaryLoading,
            viewModel.evidenceState,
            viewModel.referenceList,
            viewModel.relationDocListLiveData,
            viewModel.userStateLiveData,
            viewModel.qaRecommendLiveData,
            this@AIAnswerActivity,
            onRequestStop = ::autoCancelByUI,
            onClickRestart = {
                viewModel.isFromServerCache.value = false
                restartSummary()
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_redo_clk", null, null, "a2jk0e.qa.ai_summary_redo.clk") { putAll(this@AIAnswerActivity.trackParams) }
            },
            formatContent = viewModel.formatContent,
            onCheckedChange = ::onCheckChangeSummary,
            onShareClick = ::handleShare,
            onAiSummaryViewRefresh = ::onAiSummaryViewRefresh,
            onClickAllReferences = ::onClickAllReferences,
            onClickSubscriptReference = ::onClickSubscriptReference,
            onErrorInfo = ::onErrorInfo,
            onRecommendItemClick = ::onRecommendItemClick,
            onEvidenceSelect = ::onEvidenceSelect,
            mAllShareClick = ::handleShareAll,
            quoteMoreClick = ::quoteMoreClick,
            getMessageId = { messageId },
            getExtraData = { extraData }
        )

        viewModel.handleUserState()

        viewModel.qaTraceId.observe(this) {
            analysisView.qaTraceId = it
        }

        // The flag is set back to false before requestResume, so the same true value cannot
        // trigger a second resume. Login and payment events post true here.
        viewModel.resumeLiveData.observe(this) { resume ->
            if (resume) {
                viewModel.resumeLiveData.value = false
                viewModel.requestResume()
            }
        }
        
        // 使用缓存数据时，显示遮罩并展示加载状态
        if (viewModel.isFromServerCache.value == true) {
            // When cached server data is used, a cover view and the page loading state are shown
            // over the content.
            viewCover.visibility = View.VISIBLE
            viewModel.pageLoading.postValue(true)
        }
    }

    /**
     * The question exactly as received, newlines included. updateQuestionText appends its collapse
     * link to this text.
     */
    private var originalQuestionText: String = ""
    private var isQuestionExpanded = false

    /**
     * Set when the current answer has been counted toward the share-tip threshold. It stops repeat
     * counting on later scrolls and is reset by restartSummary.
     */
    private var isCurrentAnswerCompleted = false

    // region 回答状态 -- 智能交互
    internal fun checkAndShowShareTipsOnFinished() {
        if (!DoctorInfoCacheManager.getInstance().isLogin) return
        if(shareTipsPrefs.getBoolean(KEY_SHARE_TIPS_SHOWN, false)) return

        // The bubble appears on the first new query after 5 different ones have been recorded. For
        // example, with 5 stored queries a new query gives a total of 6, which is more than 5, so
        // it is stored and the bubble shows. A query already in the set never triggers it. The
        // bubble is never shown again once KEY_SHARE_TIPS_SHOWN is set.
        val question = viewModel.questionKey.value.orEmpty()
        if(question.isBlank()) return
        
        // 记录每个不同的query，使用Set记录已完成的问题
        val completedQueries = shareTipsPrefs.getStringSet(KEY_COMPLETED_QUERIES, mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        
        // 判断是否是新的query
        val isNewQuery = !completedQueries.contains(question)
        
        // 如果是新query，计算加入后的总数量
        val totalCount = completedQueries.size + if (isNewQuery) 1 else 0
        
        // 新query且总数超过5次（即第6次）时立即显示分享引导气泡
        if (totalCount > SHARE_TIPS_TRIGGER_COUNT && isNewQuery) {
            // 立即记录query（因为会立即显示气泡，所以现在就记录）
            completedQueries.add(question)
            // The copy is written back with apply(), so the save runs asynchronously. Marking the
            // answer as completed keeps checkAndMarkAnswerCompleted from recording it again.
            shareTipsPrefs.edit().putStringSet(KEY_COMPLETED_QUERIES, completedQueries).apply()
            
            isCurrentAnswerCompleted = true
            log("第${SHARE_TIPS_TRIGGER_COUNT + 1}次query，立即显示分享引导气泡: $question")
            showShareTips()
        }
    }

    private fun checkAndMarkAnswerCompleted() {
        // 未登录状态，不显示分享引导
        if (!DoctorInfoCacheManager.getInstance().isLogin) return
        // 避免重复计数
        if (isCurrentAnswerCompleted) return
        // 如果已经显示过气泡，不再显示
        if(shareTipsPrefs.getBoolean(KEY_SHARE_TIPS_SHOWN, false)) return

        // A query is counted only when its answer has Finished and the whole summary has been on
        // screen. Because of this, fast scrolling past a partial answer does not count.
        val summaryState: AIAnswerState<SearchSummaryResult>? = viewModel.summaryLoading.value?.second
        if (summaryState !is AIAnswerState.Finished) return

        // 使用 isAllSummaryContentVisible 判断是否完全出现在屏幕上
        val isFullyVisible = analysisView.isAllSummaryContentVisible(svContent)

        // The flag is set before counting, so later scroll events for the same answer return
        // early.
        if(isFullyVisible){
            isCurrentAnswerCompleted = true
            
            // 直接增加计数
            incrementCompletedCount()
        }
    }
    
    /**
     * 增加已完成的query计数
     */
    private fun incrementCompletedCount() {
        val question = viewModel.questionKey.value.orEmpty()
        if (question.isBlank()) return
        
        // The set returned by getStringSet must not be modified, so a copy is edited and then
        // saved again. A missing key starts an empty set.
        val completedQueries = shareTipsPrefs.getStringSet(KEY_COMPLETED_QUERIES, mutableSetOf())?.toMutableSet() ?: mutableSetOf()
        
        // 如果这个query已经记录过，不重复添加
        if (completedQueries.contains(question)) {
            log("query已记录过，不重复计数: $question")
            return
        }
        
        completedQueries.add(question)
        shareTipsPrefs.edit().putStringSet(KEY_COMPLETED_QUERIES, completedQueries).apply()
        
        log("看完不同query计数: ${completedQueries.size}")
    }

    private fun generateScreenshotBitmap(
        qrCodeUrl: String? = null,
        modifier: ((Bitmap) -> Bitmap)? = null  // 中文：可选的Bitmap修改函数，用于在合成完成后修改/处理Bitmap
    ): Bitmap? {
        // The scroll content is rendered first. If that fails, nothing else is built.
        val svWrapBitmap = convertSvContentToBitmap() ?: return null

        try {
            // 创建头部和尾部Bitmap
            val headerBitmap = createHeaderBitmap(svWrapBitmap.width)
            val footerBitmap = createFooterBitmap(svWrapBitmap.width, qrCodeUrl)
            
            // 如果二维码生成失败，返回null（不兜底）
            if (footerBitmap == null) {
                // A footer of null means a URL was given but its QR code could not be made. The
                // screenshot is dropped entirely rather than shared without it.
                log("合成截图失败: 二维码生成失败")
                svWrapBitmap.recycle()
                return null
            }

            // 计算总高度
            val totalHeight = headerBitmap.height + svWrapBitmap.height + footerBitmap.height
            // The parts are stacked at the content's width. For example, a 200px header, 3000px of
            // content and a 400px footer make a 3600px-tall bitmap.
            val width = svWrapBitmap.width

            log("合成截图: 头部高度=${headerBitmap.height}, 内容高度=${svWrapBitmap.height}, 尾部高度=${footerBitmap.height}, 总高度=$totalHeight")

            // 创建最终Bitmap
            val finalBitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888)
            // The canvas is clipped to a 9dp rounded rectangle and filled white, so the corners
            // outside the curve stay transparent.
            val canvas = Canvas(finalBitmap)

            // 设置圆角背景
            val cornerRadius = dp2px(9f).toFloat()
            val path = Path().apply {
                addRoundRect(
                    RectF(0f, 0f, width.toFloat(), totalHeight.toFloat()),
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
                )
            }
            canvas.clipPath(path)
            canvas.drawColor(Color.WHITE)

            // 绘制头部、内容和尾部
            var currentTop = 0f
            canvas.drawBitmap(headerBitmap, 0f, currentTop, null)
            currentTop += headerBitmap.height
            canvas.drawBitmap(svWrapBitmap, 0f, currentTop, null)
            currentTop += svWrapBitmap.height
            canvas.drawBitmap(footerBitmap, 0f, currentTop, null)

            // 回收临时Bitmap
            headerBitmap.recycle()
            // The three part bitmaps have already been drawn into finalBitmap, so they are
            // released here and only the combined bitmap is kept.
            footerBitmap.recycle()
            svWrapBitmap.recycle()

            // 中文：支持可选的Bitmap修改逻辑，在合成完成后应用自定义处理
            var resultBitmap = finalBitmap
            // If the optional modifier throws, the combined bitmap is returned without the
            // modification.
            if (modifier != null) {
                try {
                    resultBitmap = modifier(resultBitmap)
                } catch (e: Exception) {
                    log("Bitmap修改失败: ${e.message}")
                    e.printStackTrace()
                }
            }

            return resultBitmap
        } catch (e: Exception) {
            log("合成截图失败: ${e.message}")
            e.printStackTrace()
            return svWrapBitmap
        }
    }

    /**
     * 创建头部Bitmap（显示查询语句）
     */
    private fun createHeaderBitmap(width: Int): Bitmap {
        val inflater = LayoutInflater.from(this)
        val headerView = inflater.inflate(R.layout.layout_screenshot_header, null)
        
        // 设置查询语句文本
        val queryTextView = headerView.findViewById<TextView>(R.id.tv_header_query)
        queryTextView?.let {
            val question = viewModel.questionKey.value ?: ""
            it.text = question
        }

        // The header is measured at the exact target width with unbounded height, so the question
        // text wraps fully. The bitmap then takes the measured height. The view is never attached
        // to a window and is drawn straight onto a canvas.
        headerView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        headerView.layout(0, 0, headerView.measuredWidth, headerView.measuredHeight)

        val bitmap = Bitmap.createBitmap(width, headerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        headerView.draw(canvas)

        return bitmap
    }

    /**
     * 创建尾部Bitmap（显示二维码）
     * @param width 截图宽度
     * @param qrCodeUrl 分享文章的URL，用于生成二维码
     * @return 如果生成成功返回Bitmap，失败返回null（不兜底）
     */
    private fun createFooterBitmap(width: Int, qrCodeUrl: String? = null): Bitmap? {
        val inflater = LayoutInflater.from(this)
        val footerView = inflater.inflate(R.layout.layout_screenshot_footer, null)

        // 生成二维码（150dp, 黑色前景, 白色背景）
        val qrCodeSize = dp2px(150f).toInt()
        val logoDrawable = ContextCompat.getDrawable(this, com.briretec.llm.assistant.main.R.drawable.briretec_aichat_icon_qrcode_logo)
        // With no URL, there is no QR code and its image is hidden. With a URL whose QR code
        // cannot be generated, null is returned, and generateScreenshotBitmap treats that as a
        // failure.
        val qrCodeBitmap = if (!qrCodeUrl.isNullOrEmpty()) {
            val qrCodeBitmap = QrCodeUtils.generateQrCode(qrCodeUrl, qrCodeSize, logoDrawable, Color.BLACK, Color.WHITE)
            if (qrCodeBitmap == null) {
                log("二维码生成失败，URL过长: ${qrCodeUrl.length}字符")
                return null
            }
            qrCodeBitmap
        } else {
            null
        }

        // 设置二维码到ImageView
        val qrCodeImageView = footerView.findViewById<ImageView>(R.id.iv_footer_qrcode)
        if (qrCodeBitmap != null) {
            qrCodeImageView.setImageBitmap(qrCodeBitmap)
        } else {
            // 没有二维码时，隐藏二维码区域
            qrCodeImageView.visibility = View.GONE
        }

        footerView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        footerView.layout(0, 0, footerView.measuredWidth, footerView.measuredHeight)

        val bitmap = Bitmap.createBitmap(width, footerView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        footerView.draw(canvas)

        return bitmap
    }

    private fun convertSvContentToBitmap(): Bitmap? {
        try {
            // 中文：获取svContent的第一个子View，在隐藏/恢复其子View时使用
            val childView = svContent.getChildAt(0) ?: return null
            // The first child of svContent must be a LinearLayout; anything else makes the capture
            // return null.
            val viewGroup = childView as? LinearLayout ?: return null

            // 中文：查找所有需要隐藏的视图元素
            val viewsToHide = mutableListOf<View>()
            // Controls that do not belong in a shared image are collected and hidden. Their
            // visibility is saved in the same step, so it can be restored afterwards.
            findViewsToHide(viewGroup, viewsToHide)

            log("需要隐藏的视图数量: ${viewsToHide.size}")

            // 中文：保存原始可见性
            val originalVisibilities = viewsToHide.map { it to it.visibility }

            // 中文：隐藏所有需要隐藏的视图
            viewsToHide.forEach { view ->
                view.visibility = View.GONE
            }

            // 中文：存储analysisView原始marginBottom值，用于恢复
            val analysisViewOriginalMarginBottom: Int
            val analysisViewMarginParams = analysisView.layoutParams as? ViewGroup.MarginLayoutParams

            // analysisView's bottom margin is set to 0 for the capture so that the image ends at
            // the answer. The original value is put back on both the invalid-size path and the
            // success path.
            if (analysisViewMarginParams != null) {
                // 中文：保存原始marginBottom值
                analysisViewOriginalMarginBottom = analysisViewMarginParams.bottomMargin
                // 中文：设置marginBottom为0，以便截图不包含下方间距
                analysisViewMarginParams.bottomMargin = 0
            } else {
                // 中文：如果无法转换为MarginLayoutParams，保持原样
                analysisViewOriginalMarginBottom = 0
            }
            // 中文：将修改后的LayoutParams应用到analysisView
            analysisView.layoutParams = analysisViewMarginParams

            // 测量viewGroup
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                svContent.width,
                View.MeasureSpec.EXACTLY
            )
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
            // Measuring with unbounded height gives the content's full height rather than just the
            // visible viewport, so the bitmap holds the whole scrolled content.
            viewGroup.measure(widthMeasureSpec, heightMeasureSpec)
            viewGroup.layout(0, 0, viewGroup.measuredWidth, viewGroup.measuredHeight)

            // 确保尺寸有效
            val width = svContent.width
            val height = viewGroup.measuredHeight

            // A zero width or height, for example before layout, returns null after restoring the
            // views. Bitmap.createBitmap would reject these sizes.
            if (width <= 0 || height <= 0) {
                log("截图尺寸无效: 宽度=$width, 高度=$height")

                // 中文：在返回前恢复所有视图的原始可见性
                originalVisibilities.forEach { (view, originalVisibility) ->
                    view.visibility = originalVisibility
                }

                // 中文：恢复analysisView的marginBottom值
                if (analysisViewMarginParams != null) {
                    analysisViewMarginParams.bottomMargin = analysisViewOriginalMarginBottom
                    analysisView.layoutParams = analysisViewMarginParams
                }

                return null
            }

            log("开始生成截图: 宽度=$width, 高度=$height")

            val bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888
            )

            // A white background is drawn first so that transparent parts of the views do not show
            // through in the shared image.
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE) // 确保背景是白色
            viewGroup.draw(canvas)

            // 中文：成功生成截图后恢复所有视图的原始可见性
            originalVisibilities.forEach { (view, originalVisibility) ->
                view.visibility = originalVisibility
            }

            // 中文：恢复analysisView的marginBottom值
            if (analysisViewMarginParams != null) {
                analysisViewMarginParams.bottomMargin = analysisViewOriginalMarginBottom
                analysisView.layoutParams = analysisViewMarginParams
            }

            log("截图生成成功")
            return bitmap
        } catch (e: Exception) {
            log("截图生成失败: ${e.message}")
            e.printStackTrace()
            return null
        }
    }

    /**
     * 中文：递归查找所有需要隐藏的视图
     */
    private fun findViewsToHide(view: View, viewsToHide: MutableList<View>) {
        // 检查当前视图是否需要隐藏
        when {
            // 中文：查找 IntelligentAnswerRecommendKeyView
            view is IntelligentAnswerRecommendKeyView -> {
                log("找到IntelligentAnswerRecommendKeyView，添加到隐藏列表")
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图，因为已经隐藏整个容器
                return
            }

            // 中文：查找 ShareView（私有类，通过类名判断）
            view.javaClass.simpleName == "ShareView" -> {
                log("找到ShareView，添加到隐藏列表")
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图
                return
            }

            // 中文：查找 ll_add_stream_anim（首个token动画容器）
            view.id == R.id.ll_add_stream_anim -> {
                log("找到ll_add_stream_anim，添加到隐藏列表")
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图
                return
            }

            // 中文：查找 ll_error（错误视图容器，排除已可见的情况）
            view.id == R.id.ll_error && view.visibility != View.VISIBLE -> {
                // The error container is collected only when it is not already VISIBLE, so a
                // visible error stays in the screenshot.
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图
                return
            }

            // Only the last ConstraintLayout inside the quote list is hidden; the rest of the list
            // stays in the image.
            view is IntelligentAnswerQuoteListView -> {
                log("找到IntelligentAnswerQuoteListView，检查其子视图")
                hideLastConstraintLayoutIn(view, viewsToHide)
                return
            }

            // 中文：查找 IntelligentAnswerBarView 中的按钮（反馈按钮）
            view is IntelligentAnswerBarView -> {
                // Only the bar's buttons are hidden. The bar itself and its other children stay in
                // the image, and the bar's children are not searched further.
                view.btns.let {
                    viewsToHide.addAll(it)
                }
                return
            }

            // 中文：查找问题文本视图
            view.id == R.id.tv_question -> {
                log("找到问题文本视图，添加到隐藏列表")
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图
                return
            }

            // 中文：查找 ProgressStepLoadingView
            view is ProgressStepLoadingView -> {
                log("找到ProgressStepLoadingView，添加到隐藏列表")
                viewsToHide.add(view)
                // 中文：不需要继续递归子视图
                return
            }
        }

        // 中文：递归遍历子视图
        if (view is ViewGroup) {
            // This is reached only when no branch above matched. The search then goes depth-first
            // through the children, so the first matching rule decides each view and hidden
            // containers are not searched further.
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                findViewsToHide(childView, viewsToHide)
            }
        }
    }

    /**
     * 中文：从后往前查找容器中的最后一个 ConstraintLayout 并加入隐藏列表
     */
    private fun hideLastConstraintLayoutIn(parent: ViewGroup, viewsToHide: MutableList<View>) {
        // The scan runs from the last child backwards and stops at the first ConstraintLayout.
        // Nothing is added if there is none.
        for (i in parent.childCount - 1 downTo 0) {
            val childView = parent.getChildAt(i)
            if (childView is ConstraintLayout) {
                log("找到IntelligentAnswerQuoteListView中的ConstraintLayout，添加到隐藏列表")
                viewsToHide.add(childView)
                return
            }
        }
    }

    // region 分享相关埋点回调
    /**
     * 分享按钮点击处理：埋点后调用 AIAnswerViewModel.handleRequestShareWithScreenshot 发起带截图的分享
     */
    internal fun handleShareAll() {
        trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_share", null, null, "a2jk0e.qa.share.clk") {
            putAll(this@AIAnswerActivity.trackParams)
            put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
        }
        // The current answer content is handed to the view model to build the share. The callback
        // goes on to onShareClick only when share parameters are present.
        viewModel.handleRequestShareWithScreenshot(
            this@AIAnswerActivity,
            this@AIAnswerActivity.supportFragmentManager,
            this@AIAnswerActivity.viewModel.aiContentLiveData.value,
            { shareType, params -> if (params != null) onShareClick(shareType, params) }
        )
    }

    /**
     * 处理截图分享：生成长图截图并展示截图分享弹窗
     *
     * @param shareContent 分享内容，其中 picUrl 用作二维码URL
     * @param resetVisible 截图分享弹窗中选择分享渠道后的回调
     */
    private fun handleScreenshotShare(
        shareContent: ShareUtils.ShareContent,
        resetVisible: (ShareType) -> Unit
    ) {
        log("开始生成长图截图... qrCodeUrl=${shareContent.picUrl}")
        
        // The content's picUrl is used as the QR code URL in the footer.
        val modifiedBitmap = generateScreenshotBitmap(shareContent.picUrl)
        if (modifiedBitmap != null) {
            log("截图生成成功，宽度=${modifiedBitmap.width}, 高度=${modifiedBitmap.height}")

            // 保存截图到缓存区域
            val savedPath = saveBitmapToCache(modifiedBitmap)
            // The saved path is only logged; the preview dialog is given the in-memory bitmap.
            if (savedPath != null) {
                log("✅ 截图已保存到: $savedPath")
            }

            // 使用预览界面展示截图，并支持分享
            val bitmapList = listOf(modifiedBitmap)
            // The chosen share channel is passed to resetVisible, which onShareClick uses to track
            // and handle that channel.
            ShareUtils.showScreenshotShareDialog(this, bitmapList, supportFragmentManager, {
                resetVisible(it)
            })
        } else {
            log("截图生成失败")
            toast("截图生成失败")
        }
    }

    /**
     * 将Bitmap保存到缓存区域
     * @param bitmap 要保存的Bitmap
     * @param fileName 文件名（可选，默认为时间戳）
     * @return 保存的文件路径，如果保存失败返回null
     */
    private fun saveBitmapToCache(bitmap: Bitmap, fileName: String? = null): String? {
        // Any exception, such as a file write failure, is logged and returns null.
        return try {
            // 获取外部缓存目录，不可用时使用内部缓存目录
            val cacheDir = externalCacheDir ?: cacheDir
            // The external cache is used when it is available, falling back to the app's internal
            // cache. The default name uses the current time in milliseconds. PNG is lossless, so
            // the quality value 100 has no effect.
            val finalFileName = fileName ?: "screenshot_${System.currentTimeMillis()}.png"
            val file = File(cacheDir, finalFileName)

            log("开始保存截图到: ${file.absolutePath}")

            // 使用FileOutputStream将Bitmap写入文件
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }

            log("截图保存成功: ${file.absolutePath}, 文件大小: ${file.length()} bytes")
            file.absolutePath
        } catch (e: Exception) {
            log("保存截图失败: ${e.message}")
            e.printStackTrace()
            null
        }
    }
    // endregion


    fun onEventMainThread(notify: NotifyCollectionStateEvent) {
        // The event is handled only if it targets this activity instance. State 1 marks the item
        // as collected, state 2 marks it as not collected, and any other value is ignored.
        if (this != notify.target) {
            return
        }
        if (notify.state == 1) {
            ivCollect.setImageResource(R.drawable.briretec_aichat_icon_collect_selected)
            ivCollect.setSelected(true)
        } else if (notify.state == 2) {
            ivCollect.setImageResource(R.drawable.briretec_aichat_icon_collect_unselected)
            ivCollect.setSelected(false)
        }
    }

    private fun isAnimationRunning(imageView: GifImageView): Boolean {
        // This returns true only when a drawable is set and that GIF is currently playing.
        return ((imageView.drawable != null) && (imageView.drawable as GifDrawable).isRunning)
    }

    // region 分享按钮拦截器

    /**
     * 检查当前状态是否允许分享
     * @return 是否可分享，以及不可分享时的提示文案
     */
    private fun checkShareAvailable(): Pair<Boolean,String> {
        // The checks run in order, and the first failing one supplies the message. For example, a
        // Canceled state that was not manual skips the "stopped" message and gets the generic one
        // from the non-Finished check.
        val uiState = viewModel.summaryLoading.value?.second

        if (uiState is AIAnswerState.Loading || uiState is AIAnswerState.Answering || uiState is AIAnswerState.Retrieveing || uiState is AIAnswerState.ClinicalHardCase || uiState is AIAnswerState.InfoOrganize) {
            return Pair(false,"内容生成中，请稍后")
        }
        if (uiState is AIAnswerState.Canceled && uiState.isManual) {
            return Pair(false,"已停止生成，暂不支持分享")
        }
        if (uiState !is AIAnswerState.Finished) {
            return Pair(false,"当前状态暂不支持分享")
        }

        val lastQaContent = viewModel.lastQaContent
        // Even a Finished answer cannot be shared when its rights deduction failed because the
        // user ran out of rights.
        if (lastQaContent != null && lastQaContent.deductionFailedCode == LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type) {
            return Pair(false,"当前状态暂不支持分享")
        }

        return Pair(true,"")
    }
    // endregion

    fun onEventMainThread(event: LoginDispatchEvent) {
        // Only a login-success notification triggers a resume. postValue hands the change to the
        // resumeLiveData observer set up in initData.
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            viewModel.resumeLiveData.postValue(true)
        }
    }

    fun onEventMainThread(notify: MemberPaySuccessEvent) {
        // After a successful member payment, the page asks the view model to resume.
        viewModel.resumeLiveData.postValue(true)
    }

    companion object {
        const val IS_EN = "isEn"
        const val SEARCH_KEYWORD = "keyword"
        const val ANSWER_TYPE = "answerType"
        const val MESSAGE_ID = "messageId"
        const val COLLECT_ID = "collectId"
        const val SEARCH_MSG = "searchMsg"
        const val MODEL = "model"
        const val SIGN = "sign"
        const val SOURCE ="source"

        const val PAGE_SOURCE = "page_source"

        // region 分享引导气泡相关常量
        private const val SHARE_TIPS_TRIGGER_COUNT = 5 // 超过5次（即第6次）不同query时触发
        private const val SHARE_TIPS_DURATION_MS = 5000L // 气泡显示时长
        /**
         * These preference keys live in the share_tips_prefs file and persist across pages and app
         * restarts.
         */
        private const val KEY_COMPLETED_QUERIES = "qa_completed_queries" // 记录已完成的不同query
        private const val KEY_SHARE_TIPS_SHOWN = "qa_share_tips_shown" // 是否已显示过气泡
        // endregion
    }

    // region 分享引导气泡
    /** SharePreferences实例，用于存储分享引导相关数据 */
    private val shareTipsPrefs: SharedPreferences by lazy {
        // Created on first use, because the Activity's context is needed to open the file.
        getSharedPreferences("share_tips_prefs", Context.MODE_PRIVATE)
    }
    /** 分享引导相关的Handler，页面销毁时清理 */
    private val shareTipsHandler = Handler(Looper.getMainLooper())

    /** 分享引导气泡 */
    private val toastDialog: BasePopupWindow by lazy {
        BasePopupWindow(this, R.layout.lay_ah_aic_share_tip).apply {
            setViewWidth(-2)
            setViewFocusable(true)
        }
    }

    /**
     * 显示分享引导气泡，并记录已显示过
     */
    private fun showShareTips() {
        // The bubble is recorded as shown before it is displayed, so it appears at most once, even
        // if the page closes right away. It is anchored to the share button.
        shareTipsPrefs.edit().putBoolean(KEY_SHARE_TIPS_SHOWN, true).apply()

        toastDialog.showOffset(ivShare)
    }
    // endregion


    private fun submitQuestion(
        question: String,
        isRefresh: Boolean = false
    ) {
        // Nothing is sent when the view model rejects the question. Otherwise isAnswerFirstToken
        // is re-armed so the first refresh of the new answer shows the member toast.
        if (!viewModel.isPerformAiRequest(question)) return
        viewModel.submitQuestion(question, isRefresh)
        viewModel.isAnswerFirstToken = true
    }

    /**
     * 问题文本超过3行时，支持点击展开/收起
     */
    private fun checkTextOverflow() {
        val isOverflowing = isTextOverflowing(originalQuestionText, 3)
        log("isOverflowing: $isOverflowing")
        // The question starts out expanded. When it overflows 3 lines, tapping the text toggles
        // between expanded and collapsed; otherwise any tap handler is removed.
        isQuestionExpanded = true
        if (isOverflowing) {
            updateQuestionText()
            tvQuestion.setOnClickListener {
                isQuestionExpanded = !isQuestionExpanded
                updateQuestionText()
            }
        } else {
            tvQuestion.setOnClickListener(null)
        }
    }

    private fun updateQuestionText() {
        // An empty original text is filled from what the view currently shows, so the collapse
        // link is never appended to nothing.
        if (originalQuestionText.length == 0) originalQuestionText = tvQuestion.getText().toString()
        if (isQuestionExpanded) {
            val fullText = "$originalQuestionText 收起"
            val spannable = SpannableString(fullText)

            // 设置“收起”文字的点击与样式
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    isQuestionExpanded = false
                    updateQuestionText()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.setColor(ds.linkColor) // 使用链接颜色
                    ds.setUnderlineText(false)
                }
            }

            // The spans cover the two characters after the added space. For example, for "abc" the
            // full text is "abc 收起" and the spans run from 4 to 6, covering "收起". Tapping there
            // collapses the text.
            spannable.setSpan(
                clickableSpan, originalQuestionText.length + 1, originalQuestionText.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                ForegroundColorSpan(-0xaf9f86),
                originalQuestionText.length + 1,
                originalQuestionText.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                AbsoluteSizeSpan(16, true),
                originalQuestionText.length + 1,
                originalQuestionText.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(Typeface.NORMAL),
                originalQuestionText.length + 1,
                originalQuestionText.length + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            tvQuestion.setText(spannable)
            tvQuestion.setMaxLines(Int.MAX_VALUE)
        } else {
            tvQuestion.setText(originalQuestionText)
            // When collapsed, the original text is limited to 3 lines, the same limit
            // checkTextOverflow tests against.
            tvQuestion.setMaxLines(3)
        }
    }

    private fun isTextOverflowing(text: String, maxLines: Int): Boolean {
        // 获取文本内容
        val content = text

        // 获取TextView的画笔
        val textPaint = tvQuestion.paint
        // Returns false before layout, when the width is not yet positive. Otherwise it wraps the
        // text the same way calculateTextLines does and compares the line count with maxLines.
        val width = tvQuestion.getWidth() - tvQuestion.getPaddingLeft() - tvQuestion.getPaddingRight()

        // 检查宽度是否有效
        if (width <= 0) {
            return false
        }

        // 创建StaticLayout来测量文本
        val builder = StaticLayout.Builder.obtain(
            content, 0, content.length, textPaint, width
        )
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(tvQuestion.getLineSpacingExtra(), tvQuestion.getLineSpacingMultiplier())
            .setIncludePad(tvQuestion.getIncludeFontPadding())

        val staticLayout = builder.build()

        // 检查行数是否超过最大行数
        val lineCount = staticLayout.lineCount
        return lineCount > maxLines
    }

    internal fun handleShare(shareType: ShareType) {
        // The chosen share type is handled by the view model first, then tracked with the question
        // id stored in the intent.
        viewModel.handleShareType(this, this.supportFragmentManager, shareType)
        trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_share_wx_clk", null, null, "a2jk0e.qa.ai_summary_share.clk") {
            putAll(this@AIAnswerActivity.trackParams)
            // 分享渠道类型
            put("type", shareType.value)
            put("question_id", activity?.intent?.getStringExtra("ut_question_id") ?: "")
        }
    }

    fun initView() {
        stopAnswerLoadingView.setOnClickListener {
            viewModel.cancelSummary()
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_stop_clk", null, null, "a2jk0e.qa.ai_summary_stop.clk") { putAll(this@AIAnswerActivity.trackParams) }
        }
        // Every scroll rechecks the "more below" hint, the title bar, recommendation exposures,
        // the full-summary exposure and share-tip counting, and quote list visibility.
        svContent.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            // 检查文本底部相对于当前视图的位置
            checkAnswerTextBottomIsShow(true)

            // 检查问题文本对应的 TextView 是否在 View 的可视区域内
            checkQuestionVisibility()

            // recommendView 埋点
            recommendViewExp()

            aiAnswerContentExp()

            quoteListExp()
        })
        ivBack.click { this@AIAnswerActivity.finish() }
        // A blocked share shows the reason from checkShareAvailable as a toast instead of opening
        // the share flow.
        ivShare.click {
            // region 分享拦截器
            val interceptor = checkShareAvailable()
            if (!interceptor.first) {
                toast(interceptor.second)
            } else {
                handleShareAll()
            }
            // endregion
        }
        ivCollect.click {
            if (!DoctorInfoCacheManager.getInstance().isLogin) {
                Login.login(true)
                return@click
            }

            // A selected icon posts a request to remove the collection (state 2); otherwise it
            // posts a request to add it (state 1). The icon itself changes only when a
            // NotifyCollectionStateEvent for this page comes back.
            if (ivCollect.isSelected) {
                EventBus.getDefault().post(NotifyCollectionEvent(0, 2, this.targetPaperHashCode))
                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_fav_clk", null, null, "a2jk0e.qa.ai_summary_fav.clk") {
                    putAll(this@AIAnswerActivity.trackParams)
                }
            } else {
                EventBus.getDefault().post(NotifyCollectionEvent(0, 1, this.targetPaperHashCode))

                trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_ai_summary_fav_clk", null, null, "a2jk0e.qa.ai_summary_fav.clk"){
                    putAll(this@AIAnswerActivity.trackParams)
                }
            }
        }
        // The input bar reopens the float with the text typed so far, while the question and title
        // views prefill it with the current question.
        llInput.click {
            showInputFloat(tvInput.text.toString())
        }
        tvQuestion.click {
            showInputFloat(viewModel.questionKey.value)
        }
        tvTitle.click {
            showInputFloat(viewModel.questionKey.value)
        }
        // Refresh hides the error before restarting. If restartSummary sends no request, the error
        // stays hidden anyway.
        tvRefresh.click {
            llError.visibility = View.GONE
            restartSummary()
        }
    }
}
