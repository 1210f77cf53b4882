/*
 * Renders one question-and-answer turn of a chat list: the user's question with its image grid, a
 * step progress view, an optional thinking block, an optional precise-evidence block, the markdown
 * answer in a nested RecyclerView, and the bar, statement, quote and recommendation views that
 * follow the answer. bindMessage clears all per-message state through resetUI, copies ids and
 * references from the message, sets up select mode and long-press menus, then passes the message
 * state to handleStateChange. Later streaming updates arrive through updateState, which copies ids
 * and references first and then calls the same handleStateChange. Each state carries the full text
 * so far, which renderContent splits into thinking, evidence and body parts. The host's
 * onParentScroll call drives the selection helpers and the one-shot exposure reports.
 */
package com.briretec.llm.assistant.main.chat.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.component.InterceptConstraintLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.callback.ITableCopyCallBack
import com.briretec.llm.assistant.main.chat.callback.ITableFullOpenCallBack
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatBenefitInfo
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.model.MessageLoadType
import com.briretec.llm.assistant.main.chat.plugin.ChatMarkDownConfig
import com.briretec.llm.assistant.main.chat.plugin.ChatMarkwonAdapter
import com.briretec.llm.assistant.main.chat.utils.MarkwonOperationHelper
import com.briretec.llm.assistant.main.chat.utils.MarkwonSelectionHelper
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.network.model.EvidenceSwitchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.qa.view.AIAnswerState
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.addLongClick
import com.briretec.llm.assistant.main.utils.addLongListener
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.getPageTrackParams
import com.briretec.llm.assistant.main.utils.isViewVisible
import com.briretec.llm.assistant.main.utils.removeLongListener
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.taobao.selvodor.business.GsonHelper
import io.noties.markwon.Markwon
import kotlin.math.abs

/**
 * The instance is reused across binds, so every field that belongs to one message has to be
 * cleared in resetUI and set again in bindMessage; a field missed there carries over from the
 * previous message.
 */
@SuppressLint("ResourceType")
class ChatAnswerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Text-selection helper over the answer RecyclerView; the field below is the one over the
     * question TextView. Both are assigned at the end of init because they need those views
     * already found.
     */
    private val markwonOperationHelper: MarkwonSelectionHelper
    private val markwonQuery: MarkwonSelectionHelper

    // markwon
    private var markwon: Markwon = createMarkwon()
    /**
     * The lambda passed here returns the current quoteList each time it runs, so the adapter sees
     * every later reassignment of that field. Reference taps from image entries are forwarded with
     * this view's local message id and the sort index turned into a string.
     */
    val adapter: ChatMarkwonAdapter = ChatMarkDownConfig.getMarkWonAdapter({ quoteList }).also { markWonAdapter ->
        markWonAdapter.getImageEntry()?.apply {
            allImgUrlsProvider = AllImageUrlsProvider(markWonAdapter)
            onImageClick = JournalImageClickHandler(context, this@ChatAnswerView)
            onReferenceClick = { sort, chunkId, sortList, chunkInfoData ->
                onReferenceTagClick?.invoke(
                    localUniqueMessageId,
                    sort.toString(),
                    chunkId,
                    sortList,
                    chunkInfoData
                )
            }
        }
    }

    /**
     * Both containers are InterceptConstraintLayout so that select mode can set
     * interceptTouchEvent and stop their children from getting touches.
     */
    private var clQuery: InterceptConstraintLayout
    private var clAnswer: InterceptConstraintLayout
    private val llSummary: LinearLayout
    private val recyclerView: RecyclerView
    private val ivQuerySelect: ImageView
    private val ivAnswerSelect: ImageView
    private val llAllQa: LinearLayout
    private val clAiContent: ConstraintLayout
    private val progressStepLoadingView: ChatProgressLoadingView
    private val llAddStreamAnim: LinearLayout
    private val loadView: LottieAnimationView
    /**
     * Nullable because findViewById may return null here; every use goes through a safe call.
     */
    private var qaCardView: ChatQaCardView? = null
    internal val tvUserChat: TextView
    private val imageGridView: ChatImageGridView
    /**
     * Created by the factory on first access, which in a normal bind is the setNeedLoadData call.
     * It starts GONE and is given llAllQa in bindView; handleIdleState removes it from llAllQa
     * again.
     */
    private val recommendView: ChatRecommendKeyView by lazy {
        RecommendKeyViewFactory(context, this).invoke().apply {
            visibility = GONE
        }
    }

    init {
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context)
            .inflate(R.layout.head_view_intelligent_chat_anwser, this, true)
        clQuery = findViewById(R.id.cl_query)
        clAnswer = findViewById(R.id.cl_answer)
        llSummary = findViewById(R.id.ll_summary)
        // itemAnimator is null, so each streamed update is applied to the rows without change
        // animations. Nested scrolling is off so that scroll gestures are handled by the outer
        // list.
        recyclerView = findViewById<RecyclerView>(R.id.rv_markdown).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ChatAnswerView.adapter
            itemAnimator = null
            isNestedScrollingEnabled = false
            setHasFixedSize(false)
        }
        ivQuerySelect = findViewById<ImageView>(R.id.iv_query_select)
        ivAnswerSelect = findViewById<ImageView>(R.id.iv_answer_select)
        llAllQa = findViewById(R.id.ll_all_qa)
        clAiContent = findViewById(R.id.cl_ai_content)
        progressStepLoadingView = findViewById(R.id.view_loading_step_loading)
        llAddStreamAnim = findViewById(R.id.ll_add_stream_anim)
        loadView = findViewById<LottieAnimationView>(R.id.iv_qa_loading).apply {
            setAnimation(R.raw.ah_aic_lottie_chunk_downloading)
            repeatCount = LottieDrawable.INFINITE
        }
        qaCardView = findViewById(R.id.ll_qa_card)
        tvUserChat = findViewById(R.id.tv_user_chat)
        // Table copy forwards the server message id, which may be null before a state supplies it,
        // and then sends a click event with the page's track params and this view's trackParams.
        adapter.setCopyCallBack(object : ITableCopyCallBack {
            override fun copyTableContent(tableContent: String) {
                copyTableCallBack?.invoke(messageId, tableContent)
                trackClicked(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_table_copy",
                    spm = "a2jk0e.qa.table.copy"
                ) {
                    putAll(context.getPageTrackParams())
                    putAll(this@ChatAnswerView.trackParams)
                }
            }
        })
        // The full-table callback receives the adapter's references serialized to JSON with
        // GsonHelper, next to the ids, the question text and the table content and title.
        adapter.setOpenCallBack(object : ITableFullOpenCallBack {
            override fun open(tableContent: String, tableTitle: String) {
                openTableFullCallBack?.invoke(
                    messageId,
                    mQueryKey,
                    tableContent,
                    tableTitle,
                    globalTraceId,
                    GsonHelper.getInstance().toJson(adapter.references)
                )
                trackClicked(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_table_expand",
                    spm = "a2jk0e.qa.table.expand"
                ) {
                    putAll(context.getPageTrackParams())
                    putAll(this@ChatAnswerView.trackParams)
                }
            }
        })
        adapter.setDownloadCallBack(TableDownloadCallBack(context, this))
        imageGridView = findViewById(R.id.chat_image_grid)
        imageGridView.onImageClick = ChatImageClickHandler(context)

        // These helpers come last because recyclerView and tvUserChat have to be assigned before
        // they are wrapped.
        this.markwonOperationHelper = MarkwonSelectionHelper(recyclerView)
        this.markwonQuery = MarkwonSelectionHelper(tvUserChat)
    }

    private var isLoading = false
    /**
     * Last full text given to renderContent; a repeat of the same text returns early. It is
     * cleared on each bind so that the first render of a new message is never skipped.
     */
    private var lastRenderedContent: String? = null
    private var isShowMask = false
    private var preciseAnswerView: ChatPreciseAnswerView? = null           //精准证据answer
    private var thinkView: ChatThinkView? = null                           //深度思考节点view回答状态
    /**
     * Cleared on every bind and handed to the precise answer view when that view is first
     * inserted.
     */
    private val mEvidenceDocList: MutableList<MultiSearchItem> = mutableListOf()
    private var openAiState: Boolean = true
    private var statementView: ChatAnswerStatementView? = null  //回答异常提示语View
    internal var warnView: ChatAnswerBarView? = null //回答正常后Bottom区域
    private var quoteListView: ChatQuoteListView? = null //回答正常后Bottom区域引用
    /**
     * Stays Uninitialized until a BenefitInfoState arrives. It decides whether thinking
     * auto-closes, whether the quote list is shown and whether recommendations are loaded.
     */
    private var benefitInfo: ChatBenefitInfo = ChatBenefitInfo.Uninitialized
    @Volatile
    private var quoteList: List<MultiSearchItem> = emptyList()  //引用列表
    /**
     * Last state other than Idle. The exposure reports only run when it is Finished, and the
     * long-press menus receive it when they are opened.
     */
    private var currentState: AIMessageState = AIMessageState.Loading
    /**
     * Last status pushed to progressStepLoadingView. Each handler sets it and then notifies the
     * progress view with the current auxiliaryGeneration and clinicalHardCase flags.
     */
    private var currentAIAnswerState: AIAnswerState<SearchSummaryResult> = AIAnswerState.Loading()
    internal var mQueryKey: String = ""
    /**
     * Local id taken from message.id and used for regenerate, copy and reference callbacks.
     * messageId, in contrast, is the server id; it may be null and is overwritten by later states.
     */
    internal var localUniqueMessageId: String = ""
    internal var currentContent: String? = null
    private var enabledShare: Boolean = true
    private var mChatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE
    private var isSelectState: Boolean = false
    internal var messageId: String? = null
    private var securityRemark: String? = null
    private var globalTraceId: String? = null
    private var sessionId: String? = null
    /**
     * Null means the flag has not been received yet. Every check compares with true or false
     * explicitly, so a null value takes neither branch; for example handleRetrievingState only
     * reports when auxiliaryGeneration is exactly false.
     */
    private var auxiliaryGeneration: Boolean? = null
    private var clinicalHardCase: Boolean? = null

    private var isAllAnswerExp = false
    /**
     * Public map shared with the quote list and all tracking calls. updateTrackParams only adds or
     * overwrites keys and resetUI does not clear it, so a key that a new message lacks keeps the
     * value from an earlier bind.
     */
    val trackParams: MutableMap<String, String> = mutableMapOf()

    /**
     * Called with the local message id, the current answer text (which may be null) and the
     * question text.
     */
    var onCopyClick: ((String, String?, String) -> Unit)? = null
    var onShareClick: ((String?) -> Unit)? = null
    var onSelectClick: ((messageId: String, select: Boolean) -> Unit)? = null
    /**
     * Supplied by the host to count the turns already selected; a null callback counts as zero
     * selections.
     */
    var totalSelectCount: (() -> (Int))? = null
    var onRegenerateClick: ((String) -> Unit)? = null
    /**
     * Arguments are the local message id, the sort index as a string, the chunk id, the sort list
     * and chunk data. Chunk data is null when the tap comes from the markdown renderer rather than
     * an image entry.
     */
    var onReferenceTagClick: ((String, String, Int, Set<String>, ChunkInfoData?) -> Unit)? = null
    var copyTableCallBack: ((String?, String) -> Unit)? = null
    /**
     * Arguments are the server message id, the question text, the table content and title, the
     * trace id and the references serialized to JSON.
     */
    var openTableFullCallBack: ((String?, String, String, String, String?, String) -> Unit)? = null
    var onExpendListener: (() -> Unit)? = null

    var onRecommendItemClick: ((msgId: String, clickPosition: Int) -> Unit)? = null

    /**
     * Invoked only when the recommendation view reports that its data loaded successfully.
     */
    var onRecommendLoadFinished: (() -> Unit)? = null  // 联想问题数据是否已经返回
    /**
     * Image links already reported as exposed, so that each link is reported at most once per
     * bind.
     */
    private val journalPicExpMap: MutableSet<String> = mutableSetOf()

    //是否是流式输入
    private var isStreamMsg: Boolean = false

    /**
     * Kept after creation so the same listener can be removed in resetUI and registered again on
     * the next bind instead of being rebuilt.
     */
    private var recycleViewLongClick: RecyclerView.OnItemTouchListener? = null

    fun bindMessage(
        message: ChatMessage.AIMessage,
        recycleViewHeight: Int = 0,
        isFirstPosition: Boolean = false,
        isPrivateMode: Boolean = false,
        chatPagerModeEnum: ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE,
        isSelectState: Boolean = false,
        enabledShare: Boolean = true,
    ) {
        // Must run first: it clears ids, references and child views that the steps below fill in
        // again.
        resetUI()
        // isBindMessageMethod true only copies ids, references and table data into fields and the
        // adapter. Rendering waits for handleStateChange at the end, after mode, images and
        // listeners are set.
        updateState(message.state, isBindMessageMethod = true)
        if (message.isNeedSetHeight) {
            setContainerHeight(recycleViewHeight)
        }
        this.mChatPagerModeEnum = chatPagerModeEnum
        this.isSelectState = isSelectState
        isLastMessage = message.isLastData
        this.enabledShare = enabledShare
        sessionId = message.sessionId
        globalTraceId = message.globalTraceId
        messageId = message.serverMessageId
        // The images are set before the question margin below because that margin depends on
        // whether the grid ended up visible.
        imageGridView.setImages(
            message.chatImageInfoList ?: emptyList(),
            isPrivateMode,
            mChatPagerModeEnum
        )
        auxiliaryGeneration = message.auxiliaryGeneration
        clinicalHardCase = message.isClinicalHardCase
        localUniqueMessageId = message.id
        // The question text is also mQueryKey. It gets a 15dp top margin when the image grid is
        // visible and none otherwise, so the text sits directly at the top when there are no
        // images.
        mQueryKey = (message.userChat ?: "").apply {
            tvUserChat.text = this
            val lp = tvUserChat.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = if (imageGridView.visibility == View.VISIBLE) dp2px(15) else 0
        }
        // Runs after mChatPagerModeEnum and isSelectState are assigned, since it reads both.
        handleSelectState(message)
        // A terminal state (Finished, Failed or Canceled) makes the progress view a snapshot;
        // Loading, Retrieving, Answering and the other states leave it live.
        if (message.state is AIMessageState.Finished || message.state is AIMessageState.Failed
            || message.state is AIMessageState.Canceled) {
            progressStepLoadingView.setSnapshot(true)
        } else {
            progressStepLoadingView.setSnapshot(false)
        }
        progressStepLoadingView.setExpendListener(onExpendListener)
        progressStepLoadingView.setQueryKey(mQueryKey)
        // Only the message at the first position shows the whole step list; every other one shows
        // a single step.
        progressStepLoadingView.setLoadingShowType(
            if (isFirstPosition) LoadingShowType.WHOLE_STEP else LoadingShowType.SINGLE_STEP
        )
        progressStepLoadingView.setChatPagerModeEnum(chatPagerModeEnum)
        recommendView.setNeedLoadData(message.isLastData)
        recommendView.alpha =
            if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) 0.5f else 1f
        // Only messages loaded as AppendMsg or FirstMsg count as streamed, and only streamed
        // messages report the full-answer exposure.
        isStreamMsg =
            message.msgType == MessageLoadType.AppendMsg || message.msgType == MessageLoadType.FirstMsg
        trackParams["msg_send_type"] = message.msgType.type
        // Registered after the mode is assigned, because both registrations return early in
        // SELECT_MODE.
        addTvQueryLongClick()
        addRecycleViewLongClick()
        handleStateChange(message.state)
        // Runs after handleStateChange so that ids taken from the state are already in the fields;
        // null ids leave the earlier map entries in place.
        updateTrackParams()
    }

    private fun updateTrackParams() {
        sessionId?.let { trackParams["session_id"] = it }
        messageId?.let {
            // The same server id is written under both message_id and question_id.
            trackParams["message_id"] = it
            trackParams["question_id"] = it
        }
        trackParams["keyword"] = mQueryKey
        globalTraceId?.let { trackParams["globalTraceId"] = it }
    }

    private fun resetUI() {
        // Listeners and selection are taken down before the fields are cleared, so no selection or
        // long-press menu stays tied to the previous message.
        removeRecycleViewLongClick()
        tvUserChat.removeLongListener()
        markwonQuery.exitSelectionMode()
        markwonOperationHelper.exitSelectionMode()
        isLastMessage = false
        mChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE
        isSelectState = false
        securityRemark = null
        messageId = null
        sessionId = null
        isLoading = false
        isShowMask = false
        currentContent = null
        currentState = AIMessageState.Loading
        currentAIAnswerState = AIAnswerState.Loading()
        lastRenderedContent = null
        // The fields below are per-bind flags for the one-shot exposure reports; clearing them
        // lets the new message report again.
        cachedTableRootViews = null
        isTableExp = false
        isAllAnswerExp = false
        journalPicExpMap.clear()
        // Only the references are dropped here; the views themselves are removed from llSummary by
        // resetAnswerMainUI below, so the next render creates fresh ones.
        thinkView = null
        preciseAnswerView = null
        mEvidenceDocList.clear()
        quoteList = emptyList()
        benefitInfo = ChatBenefitInfo.Uninitialized
        // Table titles and references are cleared in the adapter; chunk lists are not touched
        // here.
        adapter.setTableTitles(null)
        adapter.updateReferences(emptyList())
        imageGridView.setImages(emptyList())
        resetAnswerMainUI()
        clAiContent.visibility = VISIBLE
        visibility = VISIBLE
        handleStreamAnim(show = false)
        lastListSize = 0
        (llAllQa.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
        // The height listener from an earlier setContainerHeight call would otherwise keep
        // resizing this view for the new message.
        if (mContainerListener != null) {
            clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
            mContainerListener = null
        }
        // Assumes the parent has already set layoutParams. The height goes back to WRAP_CONTENT
        // until setContainerHeight asks for a minimum again.
        val lpp = layoutParams
        lpp.height = LayoutParams.WRAP_CONTENT
        layoutParams = lpp
    }

    /**
     * In SELECT_MODE no menu is registered. An existing listener is removed before it is added
     * again, so it stays registered only once even if it had not been removed. The errCode passed
     * to the menu is the one given when the listener was first created, because later calls reuse
     * the cached listener.
     */
    internal fun addRecycleViewLongClick(errCode: String = "") {
        if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) return

        this.recycleViewLongClick?.let {
            recyclerView.removeOnItemTouchListener(it)
            recyclerView.addOnItemTouchListener(it)
            return
        }

        // Each long press gives haptic feedback and builds a new menu with actions bound to this
        // view. messageId and currentState are read at press time, not at registration.
        this.recycleViewLongClick = recyclerView.addLongClick { view, _, x, y ->
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            MarkwonOperationHelper
                .setTextSelectionAction(
                    RecycleViewLongClickAction(this@ChatAnswerView, x, y)
                )
                .setTextCopyAction(CopyClickAction(this@ChatAnswerView))
                .setShareAction(ShareClickAction(this@ChatAnswerView))
                .setLikeAction(LikeStateAction(this@ChatAnswerView))
                .show(
                    context,
                    view,
                    messageId ?: "",
                    MarkwonOperationHelper.OperationType.ANSWER_TYPE,
                    currentState,
                    errCode,
                    x,
                    y
                )
        }
    }

    /**
     * Unlike the answer menu, this one has no like action and passes an empty errCode. A listener
     * from an earlier bind is removed in resetUI through removeLongListener.
     */
    internal fun addTvQueryLongClick() {
        if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) return

        tvUserChat.addLongListener { x, y ->
            tvUserChat.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            MarkwonOperationHelper
                .setTextSelectionAction(
                    TvQueryLongClickAction(this@ChatAnswerView, x, y)
                )
                .setTextCopyAction(CopyQueryTextAction(this@ChatAnswerView))
                .setShareAction(ShareQueryAction(this@ChatAnswerView))
                .show(
                    context,
                    tvUserChat,
                    messageId ?: "",
                    MarkwonOperationHelper.OperationType.QUERY_TYPE,
                    currentState,
                    "",
                    x,
                    y
                )
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun handleSelectState(aiMessage: ChatMessage.AIMessage) {
        // The adapter's image and table entries receive the page mode as well, so that rendered
        // blocks follow select mode too.
        adapter.getImageEntry()?.mChatPagerModeEnum = mChatPagerModeEnum
        adapter.getTableEntry()?.setSelectMode(mChatPagerModeEnum)
        // In SELECT_MODE both checkboxes are shown and both containers intercept touches. Only a
        // Finished message can be selected; any other state shows disabled icons and drops the tap
        // handlers.
        if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) {
            ivAnswerSelect.visibility = VISIBLE
            ivQuerySelect.visibility = VISIBLE
            clAnswer.interceptTouchEvent = true
            clQuery.interceptTouchEvent = true
            if (aiMessage.state is AIMessageState.Finished) {
                if (isSelectState) {
                    ivQuerySelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                } else {
                    ivQuerySelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
                ivQuerySelect.isEnabled = true
                ivQuerySelect.click {
                    this.toggleSelectState()
                }

                // Both checkboxes get their touch area expanded by 4dp, and both toggle the same
                // shared selection.
                ivQuerySelect.expandTouchView(4.dp2px())
                if (isSelectState) {
                    ivAnswerSelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                } else {
                    ivAnswerSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
                ivAnswerSelect.isEnabled = true
                ivAnswerSelect.click {
                    this.toggleSelectState()
                }
                ivAnswerSelect.expandTouchView(4.dp2px())
                val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                var downX = 0f
                var downY = 0f

                // The listener returns true for every event, so clAnswer consumes the whole
                // gesture. A press counts as a tap when the finger moves less than touchSlop on
                // both axes. With a slop of 8px, down at (100,200) and up at (105,203) toggles; up
                // at (100,215) is treated as a scroll and ignored.
                clAnswer.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.x
                            downY = event.y
                        }

                        MotionEvent.ACTION_UP -> {
                            val dx = abs(event.x - downX)
                            val dy = abs(event.y - downY)
                            if (dx < touchSlop && dy < touchSlop) {
                                // A tap that lands on an attached, visible recommendation view
                                // does not toggle selection, so tapping a recommendation does not
                                // select the turn.
                                val clickedOnRecommend =
                                    llAllQa.indexOfChild(recommendView) != -1 && recommendView.visibility == VISIBLE &&
                                            isTouchInView(event, clAnswer, recommendView)
                                if (!clickedOnRecommend) {
                                    this.toggleSelectState()
                                }
                            }
                        }
                    }
                    true
                }
                clQuery.click {
                    this.toggleSelectState()
                }
            } else {
                ivQuerySelect.setImageResource(R.drawable.ah_aic_radio_disabled)
                ivQuerySelect.isEnabled = false
                ivAnswerSelect.setImageResource(R.drawable.ah_aic_radio_disabled)
                ivAnswerSelect.isEnabled = false
                clAnswer.setOnTouchListener(null)
                clQuery.setOnClickListener(null)
            }
        } else {
            // Outside select mode the checkboxes are hidden and both tap handlers are removed.
            // Interception is turned off so children get their touches again.
            ivAnswerSelect.visibility = GONE
            ivQuerySelect.visibility = GONE
            clAnswer.interceptTouchEvent = false
            clAnswer.setOnTouchListener(null)
            clQuery.interceptTouchEvent = false
            clQuery.setOnClickListener(null)
        }
    }

    /**
     * Only a new selection is checked against the limit; clearing a selection is always allowed.
     * With a limit of 10 and 10 turns already selected, the toast is shown and nothing changes.
     * The host is then told the new state, with an empty string when there is no server id.
     */
    private fun toggleSelectState() {
        if (!isSelectState) {
            val totalSelect = this.totalSelectCount?.invoke() ?: 0
            if (totalSelect >= CatchUtils.getShareMessageLimitCount()) {
                toast("最多可选择${CatchUtils.getShareMessageLimitCount()}轮对话")
                return
            }
        }

        isSelectState = !isSelectState
        if (isSelectState) {
            ivQuerySelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
            ivAnswerSelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
        } else {
            ivQuerySelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
            ivAnswerSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
        }
        this.onSelectClick?.invoke(messageId ?: "", isSelectState)
    }

    /**
     * Window y of clAiContent's top plus its height, which gives its bottom edge in window
     * coordinates. The value is only meaningful after layout; before layout the height is 0.
     */
    val markdownBottomInWindow: Int
        get() {
            val location = IntArray(2)
            clAiContent.getLocationInWindow(location)
            val topInWindow = location[1]
            return topInWindow + clAiContent.height
        }

    /**
     * The event coordinates are relative to the parent, since the touch listener sits on the
     * parent. The child's bounds are moved into the parent's coordinates by subtracting the two
     * window positions, and right and bottom edges are exclusive. Example: parent at window y 500
     * and child at 900 with height 120 give a child top of 400, so touch y 450 is inside and 520
     * is outside.
     */
    private fun isTouchInView(ev: MotionEvent, parent: View, child: View): Boolean {
        val childLocation = IntArray(2)
        child.getLocationInWindow(childLocation)
        val parentLocation = IntArray(2)
        parent.getLocationInWindow(parentLocation)
        val childLeft = childLocation[0] - parentLocation[0]
        val childTop = childLocation[1] - parentLocation[1]

        return ev.x >= childLeft && ev.x < child.width + childLeft &&
                ev.y >= childTop && ev.y < child.height + childTop
    }

    /**
     * Bottom of clAnswer measured from this view's top, using the plain top offsets of
     * getViewTopOffset.
     */
    val answerContainerBottomOffset: Int
        get() {
            val parentOffset = getViewTopOffset(clAnswer)
            return parentOffset + clAnswer.height
        }

    val queryContainerBottomOffset: Int
        get() {
            val parentOffset = getViewTopOffset(clQuery)
            return parentOffset + clQuery.height
        }

    /**
     * Adds the target's top and the top of each ancestor up to, but not including, this view.
     * Scroll and translation are not included. Example: a target at top 12 inside a child at top
     * 40 gives 52. If the target is not a descendant, the loop runs up to the root.
     */
    private fun getViewTopOffset(target: View): Int {
        var offset = target.top
        var parent = target.parent as? View

        while (parent != null && parent != this) {
            offset += parent.top
            parent = parent.parent as? View
        }

        return offset
    }

    val answerSelectTopOffset: Int
        get() {
            return getViewTopOffset(ivAnswerSelect)
        }

    val querySelectTopOffset: Int
        get() {
            return getViewTopOffset(ivQuerySelect)
        }

    /**
     * Keeps this view at least mHeight tall while its content is shorter. Any earlier listener is
     * removed first, and a height of zero or less simply restores WRAP_CONTENT. The work is posted
     * so that the current height has been measured.
     */
    private fun setContainerHeight(mHeight: Int) {
        clAiContent.viewTreeObserver?.let {
            mContainerListener?.also {
                clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
            }
            mContainerListener = null
        }
        if (mHeight <= 0) {
            val lpp = layoutParams
            lpp.height = LayoutParams.WRAP_CONTENT
            layoutParams = lpp
            return
        }
        post {
            if (height < mHeight) {
                val lpp = layoutParams
                lpp.height = mHeight
                layoutParams = lpp
            }
            //添加布局变化监听，用于容器高度的设置
            mContainerListener = ViewTreeObserver.OnGlobalLayoutListener {
                // Example with mHeight 1600: a view 800 high is first set to 1600. Once
                // clAiContent itself reaches 1650, the height goes back to WRAP_CONTENT so the
                // view grows with its content. Until then, each layout pass applies the minimum
                // again.
                if (clAiContent.height >= mHeight) {
                    val lpp = layoutParams
                    lpp.height = LayoutParams.WRAP_CONTENT
                    layoutParams = lpp
                } else {
                    if (height < mHeight) {
                        val lpp = layoutParams
                        lpp.height = mHeight
                        layoutParams = lpp
                    }
                }
            }
            clAiContent.viewTreeObserver.addOnGlobalLayoutListener(mContainerListener)
        }
    }

    /**
     * The host calls this as the outer list scrolls. The selection helpers receive that list
     * before they are notified, and then the three exposure checks run. completeFinishedState also
     * calls it, so parts already visible when the answer finishes are reported without a scroll.
     */
    fun onParentScroll(recyclerView: RecyclerView) {
        quoteListView?.onParentScroll(recyclerView)
        recommendView.onParentScroll(recyclerView)
        markwonOperationHelper.setOuterRecyclerView(recyclerView)
        markwonQuery.setOuterRecyclerView(recyclerView)
        markwonOperationHelper.onParentScroll()
        markwonQuery.onParentScroll()
        reportAllAnswerExp()
        reportTableExp()
        reportJournalPicExp()
    }

    private var lastListSize = 0

    /**
     * The single global-layout listener created by setContainerHeight. It is kept so that reset,
     * idle, recommendation load and cancel can remove it.
     */
    private var mContainerListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The view is created once per bind, inserted at the top of llSummary and started once. Later
     * calls only replace its text and thinking flag, and the arrow style reflects the benefit info
     * known at creation.
     */
    private fun addThinkView(think: String, thinking: Boolean) {
        if (thinkView == null) {
            thinkView = ChatThinkView(context)
            thinkView?.setArrowUI(benefitInfo.isAIBenefitAvailable())
            llSummary.addView(
                thinkView,
                0,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            )
            thinkView?.startThink()
        }
        thinkView?.setContent(think)
        thinkView?.isThinking = thinking
    }

    /**
     * Wraps the evidence text into an EvidenceSwitchOutData with zero cost and empty id fields,
     * which is the shape notifyAnswerState takes.
     */
    private fun fakeEvidenceData(preciseAnswer: String): EvidenceSwitchOutData {
        return EvidenceSwitchOutData(
            costMillis = 0L,
            messageId = "",
            outputContent = preciseAnswer,
            traceId = "")
    }

    /**
     * The instance is reused across calls. On insertion it goes right after the thinking view when
     * that view is attached, and at the top otherwise. Its initial data and loading states are set
     * only at insertion, while each call pushes Answering with the whole evidence text so far.
     */
    private fun addPreciseAnswerView(preciseAnswer: String) {
        if (preciseAnswerView == null) {
            preciseAnswerView = ChatPreciseAnswerView(context)
        }
        // 精准证据答案尚未添加进容器则添加并初始化其数据
        if (llSummary.indexOfChild(preciseAnswerView) == -1) {
            llSummary.addView(
                preciseAnswerView,
                if (thinkView != null && llSummary.indexOfChild(thinkView) != -1) 1 else 0
            )
            preciseAnswerView?.setPreciseQuoteData(mEvidenceDocList)
            preciseAnswerView?.setFullTextLoadingState(AIAnswerState.Loading())
            preciseAnswerView?.notifyAnswerState(AIAnswerState.Loading())
            preciseAnswerView?.benefitInfo = benefitInfo
        }
        preciseAnswerView?.apply {
            notifyAnswerState(
                AIAnswerState.Answering<EvidenceSwitchOutData>(
                    result = fakeEvidenceData(
                        preciseAnswer
                    )
                )
            )
        }
    }

    /**
     * Shows the container again and puts the progress view back into Loading.
     */
    private fun handleLoadingState() {
        isLoading = true
        isShowMask = false
        clAiContent.visibility = VISIBLE
        visibility = VISIBLE
        currentAIAnswerState = AIAnswerState.Loading()
        progressStepLoadingView.notifyStatus(
            currentAIAnswerState,
            auxiliaryGeneration,
            clinicalHardCase
        )
    }

    private fun handleBottomQaCard(state: AIMessageState) {
        qaCardView?.notifyData(state, sessionId)
    }

    /**
     * Reports documents only when there is at least one and auxiliaryGeneration is exactly false;
     * with true or null the progress view keeps its current step.
     */
    private fun handleRetrievingState(state: AIMessageState.Retrieving) {
        if (state.docCount > 0 && auxiliaryGeneration == false) {
            currentAIAnswerState = AIAnswerState.Retrieveing(
                list = state.docList,
                count = state.docCount,
                result = SearchSummaryResult()
            )
            progressStepLoadingView.notifyStatus(
                currentAIAnswerState,
                auxiliaryGeneration,
                clinicalHardCase
            )
        }
    }

    /**
     * content is the full answer so far, not a delta, so the Answering status carries the whole
     * text each time.
     */
    private fun handleAnsweringState(content: String, isCacheHit: Boolean = false) {
        isLoading = true
        currentContent = content
        renderContent(content)
        currentAIAnswerState = AIAnswerState.Answering(
            result = SearchSummaryResult(content = content)
        )
        progressStepLoadingView.notifyStatus(
            currentAIAnswerState,
            auxiliaryGeneration,
            clinicalHardCase
        )
    }

    /**
     * Order matters: the last text is rendered before tables are told that streaming is complete,
     * and the bar views are built only after the progress view shows Finished. The precise answer
     * is marked Finished only if its own loading was not stopped.
     */
    private fun completeFinishedState(
        content: String,
        relationDocCount: Int = 0,
        relationDocList: List<MultiSearchItem> = emptyList()
    ) {
        isLoading = false
        renderContent(content)
        currentContent = content
        adapter.notifyTableStreamComplete()
        handleStreamAnim(show = false)
        thinkView?.stopThink(isInterrupt = false)
        thinkView?.setCloseEnable(true)
        preciseAnswerView?.setFullTextLoadingState(AIAnswerState.Finished())
        preciseAnswerView?.takeIf { !it.getLoadingIsStop() }
            ?.notifyAnswerState(AIAnswerState.Finished<EvidenceSwitchOutData>())
        currentAIAnswerState = AIAnswerState.Finished(
            list = relationDocList,
            count = relationDocCount
        )
        progressStepLoadingView.notifyStatus(
            currentAIAnswerState,
            auxiliaryGeneration,
            clinicalHardCase
        )
        handleFinishedBarView(content)
        // Reports exposure for tables, images and the answer bar that are already on screen, since
        // no scroll may follow.
        onParentScroll(recyclerView)
    }

    private fun handleFinishedState(
        content: String,
        relationDocCount: Int = 0,
        relationDocList: List<MultiSearchItem> = emptyList()
    ) {
        completeFinishedState(content, relationDocCount, relationDocList)
    }

    /**
     * A null content leaves whatever was rendered before. A null message falls back to the default
     * failure text, and thinking is stopped as interrupted.
     */
    private fun handleFailedState(
        content: String?,
        message: String?, errCode: String?
    ) {
        isLoading = false
        thinkView?.stopThink(isInterrupt = true)
        content?.let { renderContent(it) }
        currentAIAnswerState = AIAnswerState.Failed(
            message = message ?: "回答失败",
            errCode = errCode
        )
        progressStepLoadingView.notifyStatus(
            currentAIAnswerState,
            auxiliaryGeneration,
            clinicalHardCase
        )
        adapter.notifyTableStreamComplete()
        handleStreamAnim(show = false)
        handleFailedBarView(message, errCode)
    }

    /**
     * Works like the failed path but without an error code; isManual is passed on to the progress
     * view.
     */
    private fun handleCanceledState(content: String?, isManual: Boolean) {
        isLoading = false
        thinkView?.stopThink(isInterrupt = true)
        content?.let { renderContent(it) }
        currentAIAnswerState = AIAnswerState.Canceled(isManual = isManual)
        progressStepLoadingView.notifyStatus(
            currentAIAnswerState,
            auxiliaryGeneration,
            clinicalHardCase
        )
        adapter.notifyTableStreamComplete()
        handleStreamAnim(show = false)
        handleCanceledBarView()
    }

    /**
     * Idle is not stored in currentState. It removes the height listener and the recommendation
     * view and lets this view wrap its content again.
     */
    private fun handleIdleState() {
        if (mContainerListener != null) {
            clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
            mContainerListener = null
        }
        llAllQa.removeView(recommendView)
        val lp = layoutParams
        lp.height = LayoutParams.WRAP_CONTENT
        layoutParams = lp
        isLastMessage = false
    }

    /**
     * When both flags are true, ClinicalHardCase is reported first and InfoOrganize second, so
     * InfoOrganize is left in currentAIAnswerState. If only one flag is true, only its step is
     * reported; with nulls or falses nothing is sent.
     */
    private fun handleAuxiliaryGenerationAndClinicalHardCase() {
        if (auxiliaryGeneration == true) {
            if (clinicalHardCase == true) {
                currentAIAnswerState = AIAnswerState.ClinicalHardCase()
                progressStepLoadingView.notifyStatus(currentAIAnswerState, auxiliaryGeneration, clinicalHardCase)
            }
            currentAIAnswerState = AIAnswerState.InfoOrganize()
            progressStepLoadingView.notifyStatus(currentAIAnswerState, auxiliaryGeneration, clinicalHardCase)
        } else if (clinicalHardCase == true) {
            currentAIAnswerState = AIAnswerState.ClinicalHardCase()
            progressStepLoadingView.notifyStatus(currentAIAnswerState, auxiliaryGeneration, clinicalHardCase)
        }
    }

    /**
     * currentContent is first taken from the state and may then be set again by the handler.
     * BenefitInfoState only stores the info, so views already built keep their look until the next
     * render or bar build. MessageInfoState needs nothing here because updateState has already
     * copied its ids.
     */
    private fun handleStateChange(state: AIMessageState) {
        if (state !is AIMessageState.Idle) {
            currentState = state
        }
        currentContent = state.extractContent()
        when (state) {
            is AIMessageState.Loading -> {
                handleLoadingState()
                handleBottomQaCard(state)
            }

            is AIMessageState.Retrieving -> {
                handleRetrievingState(state)
            }

            is AIMessageState.Answering -> {
                // The streaming animation starts before the new text is rendered.
                handleStreamAnim(show = true)
                handleAnsweringState(state.content, state.isCacheHit)
                handleBottomQaCard(state)
            }

            is AIMessageState.Finished -> {
                handleFinishedState(state.content, state.relationDocCount, state.relationDocList)
            }

            is AIMessageState.Failed -> {
                handleFailedState(state.content, state.message, state.errCode)
                handleBottomQaCard(state)
            }

            is AIMessageState.Canceled -> {
                handleCanceledState(state.content, state.isManual)
                handleBottomQaCard(state)
            }

            is AIMessageState.BenefitInfoState -> {
                benefitInfo = state.chatBenefitInfo
            }

            is AIMessageState.AuxiliaryGenerationAndClinicalHardCaseCreated -> {
                auxiliaryGeneration = state.auxiliaryGeneration
                clinicalHardCase = state.clinicalHardCase
                handleAuxiliaryGenerationAndClinicalHardCase()
            }

            is AIMessageState.Idle -> {
                handleIdleState()
            }

            is AIMessageState.MessageInfoState -> {}
        }
    }

    /**
     * The animation is only started when it is not already running, so the stream of Answering
     * updates does not restart it. Each start sets the asset, infinite repeat and half speed
     * again.
     */
    private fun handleStreamAnim(show: Boolean) {
        if (show) {
            llAddStreamAnim.visibility = VISIBLE
            if (!loadView.isAnimating) {
                loadView.setAnimation(R.raw.ah_aic_lottie_chunk_downloading)
                loadView.repeatCount = LottieDrawable.INFINITE
                loadView.speed = 0.5f
                loadView.playAnimation()
            }
        } else {
            llAddStreamAnim.visibility = GONE
            if (loadView.isAnimating) {
                loadView.cancelAnimation()
            }
        }
    }

    /**
     * Each call gets the full text so far. Example: "<think>a</think><evidence>x</evidence>body"
     * gives a finished thinking block "a", a precise answer "x" marked Finished because a body
     * follows, and "body" as markdown. Text such as "<think>ab" only updates the thinking block,
     * marked as still thinking. The question block's margin is 11dp with thinking and 17dp
     * without.
     */
    private fun renderContent(content: String) {
        if (content.isBlank()) return
        if (lastRenderedContent == content) return
        val parts = splitThink(content)
        if (parts[0].isNotBlank()) {
            // 思考未结束时正文为空
            addThinkView(parts[0], parts.size <= 1 || parts[1].isBlank())
            (llAllQa.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = dp2px(11)
        } else {
            (llAllQa.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = dp2px(17)
        }
        // Receives the whole text, so closing the thinking block depends on the tags of the full
        // content.
        answerSortGifTimeOccurrence(content, parts[1])
        isLoading = true
        if (parts[1].isNotBlank()) {
            val answerParts = splitPreciseAnswer(parts[1])
            if (answerParts[0].isNotBlank()) {
                addPreciseAnswerView(answerParts[0])
            }
            if (answerParts[1].isNotBlank()) {
                preciseAnswerView?.notifyAnswerState(AIAnswerState.Finished<EvidenceSwitchOutData>())
                // The markdown list is shown and given to the adapter only once body text exists;
                // evidence or thinking alone keeps it hidden.
                if (recyclerView.visibility != VISIBLE) {
                    recyclerView.visibility = VISIBLE
                }
                if (adapter.recyclerView == null) {
                    adapter.recyclerView = recyclerView
                }
                // The current markwon instance is used, so a refreshMarkwon call takes effect from
                // the next changed text onward.
                adapter.setMarkdown(markwon, answerParts[1])
            }
        }
        lastRenderedContent = content
    }

    // 思考内容结束后收起思考区域
    private fun answerSortGifTimeOccurrence(markdown: String?, mainContent: String) {
        // Acts only when the text starts with the opening tag and already contains the closing
        // tag. Since it runs on every render after that, stopThink is called on each later chunk
        // as well. Auto-close only happens when the benefit is available.
        if (markdown.isNullOrBlank()) return
        if (markdown.indexOf("<think>") == 0 && markdown.contains("</think>")) {
            if (benefitInfo.isAIBenefitAvailable()) {
                thinkView?.setCloseEnable(true)
                thinkView?.autoClose()
            }
            thinkView?.stopThink()
        }
    }

    // 拆分为 [思考内容, 正文]
    private fun splitThink(markdown: String): List<String> {
        // Only text that starts exactly with the tag is split. Example: "<think>a</think>b" gives
        // ["a","b"], while "x<think>a" gives ["", "x<think>a"]. When the closing tag appears more
        // than once, only the part between the first and second one is kept as the body.
        if (markdown.indexOf("<think>") == 0) {
            val parts = markdown.split("</think>")
            val think = parts[0].replace("<think>", "")
            return if (parts.size == 1) listOf(think, "") else listOf(think, parts[1])
        }
        return listOf("", markdown)
    }

    // 拆分为 [精准证据答案, 正文]
    private fun splitPreciseAnswer(markdown: String): List<String> {
        // Same rule as splitThink, applied to the evidence tags of the body.
        // "<evidence>x</evidence>y" gives ["x","y"], and text without a leading tag goes whole
        // into the second slot.
        if (markdown.indexOf("<evidence>") == 0) {
            val parts = markdown.split("</evidence>")
            val evidence = parts[0].replace("<evidence>", "")
            return if (parts.size == 1) listOf(evidence, "") else listOf(evidence, parts[1])
        }
        return listOf("", markdown)
    }

    /**
     * Both loops go from the last child to the first so that a removal does not shift children
     * still to be visited. llSummary keeps only the RecyclerView. llAllQa keeps llSummary (and the
     * RecyclerView if it is a direct child), which removes bars, quote list and recommendations.
     */
    private fun resetAnswerMainUI() {
        recyclerView.visibility = GONE
        // 从后往前移除 llSummary 的子 view（跳过 recyclerView）
        for (i in llSummary.childCount - 1 downTo 0) {
            val child = llSummary.getChildAt(i)
            if (child != recyclerView) {
                llSummary.removeViewAt(i)
            }
        }
        adapter.clear()
        // 对llAllQa 只移除非llSummary和recyclerView的子view
        for (i in llAllQa.childCount - 1 downTo 0) {
            val child = llAllQa.getChildAt(i)
            if (child != llSummary && child != recyclerView) {
                llAllQa.removeViewAt(i)
            }
        }
    }

    // 判断errCode是否显示底部点赞和复制按钮
    private fun isShowBottomButton(errCode: String): Boolean {
        // The check is a prefix match, so "FAIL_BIZ_QA_RISK_HIT" also hides the buttons, while an
        // empty code shows them.
        val hiddenErrorCodes = listOf(
            "FAIL_BIZ_QA_RISK"
        )

        // 如果 errCode 以任何一个 目标字符串开头，就返回 false
        return !hiddenErrorCodes.any { errCode.startsWith(it) }
    }

    //对于error文案是否显示重新生成按钮，这3种不展示
    private fun isShowRefreshView(error: String): Boolean {
        val errorList = listOf(
            "FAIL_BIZ_QA_RISK_HIT",
            "FAIL_BIZ_QA_SEARCH_NULL",
            "FAIL_BIZ_QA_RISK_INTERCEPT"
        )
        // Unlike isShowBottomButton, this uses a substring match, so a code containing any of the
        // three strings anywhere returns false.
        return errorList.none { targetStr -> error.contains(targetStr) }
    }

    /**
     * The bar views are removed before they are added again because a view that already has a
     * parent cannot be added a second time. The resulting order under llAllQa is the bar, then the
     * quote list, then recommendations. Share is offered only to a logged-in user, and an empty
     * security remark falls back to a default label.
     */
    private fun handleFinishedBarView(currentContent: String?) {

        ensureBarView()
        llAllQa.removeView(warnView)
        llAllQa.removeView(statementView)
        llAllQa.removeView(quoteListView)
        llAllQa.addView(warnView)

        warnView?.apply {
            setupRestartButton(false)
            setLikesVisible(true, messageId)
            setCopyButtonVisible(!currentContent.isNullOrBlank())
            if (DoctorInfoCacheManager.getInstance().isLogin) {
                setShareVisible(true)
                setShareEnabled(enabledShare)
            } else {
                setShareVisible(false)
            }
            setSecurityRemark(
                text = if (securityRemark.isNullOrBlank()) "内容由AI生成" else securityRemark,
                color = context.resources.getColor(R.color.ah_aic_color_cccccc)
            )
        }

        // The quote list is shown only when there are references and the AI benefit is available.
        if (quoteList.isNotEmpty() && benefitInfo.isAIBenefitAvailable()) {
            ensureQuoteListView()
            quoteListView?.setData(quoteList)
            llAllQa.addView(quoteListView)
        }
        handleRecommendView()
        handleWarnButton()
    }

    /**
     * Recommendations load only with the AI benefit and a non-empty session id; otherwise the
     * height listener is removed right away. With references, bindView is called without the extra
     * number argument; without them, 12 is passed. The load callback always removes the height
     * listener and notifies the host only on success.
     */
    private fun handleRecommendView() {
        if (benefitInfo.isAIBenefitAvailable() && !sessionId.isNullOrEmpty()) {
            val onLoaded: (Boolean) -> Unit = { loaded ->
                clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
                mContainerListener = null
                if (loaded) {
                    onRecommendLoadFinished?.invoke()
                }
            }
            if (quoteList.isNotEmpty()) {
                recommendView.bindView(
                    mQueryKey,
                    llAllQa,
                    sessionId = sessionId,
                    messageId = messageId,
                    dataLoadFinishMethod = onLoaded
                )
                return
            }
            recommendView.bindView(
                mQueryKey,
                llAllQa,
                12,
                sessionId,
                messageId,
                dataLoadFinishMethod = onLoaded
            )
            return
        }
        clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
        mContainerListener = null
    }

    /**
     * The statement is always added. Without answer text, it shows the configured message for
     * errCode, then the "default" entry, then errorMsg, all in the size-12 form. With answer text
     * it shows errorMsg as is, and the bar follows with likes and copy hidden for risk codes.
     * Share is not offered after a failure.
     */
    private fun handleFailedBarView(errorMsg: String?, errCode: String?) {
        ensureBarView()
        llAllQa.removeView(warnView)
        llAllQa.removeView(statementView)
        ensureStatementView()
        val tmpCustomMsg = CatchUtils.getErrorMessageInfo(errCode)
        if (currentContent.isNullOrBlank()) {
            statementView?.apply {
                val msg = if (tmpCustomMsg.isNullOrBlank()) {
                    CatchUtils.getErrorMessageInfo("default") ?: errorMsg
                } else {
                    tmpCustomMsg
                }
                setStatement(msg, 12)
            }
        } else {
            statementView?.setStatement(errorMsg)
        }
        llAllQa.addView(statementView)
        if (!currentContent.isNullOrBlank()) {
            warnView?.apply {
                setupRestartButton(false)
                if (isShowBottomButton(errCode ?: "")) {
                    setLikesVisible(true, messageId)
                    setCopyButtonVisible(true)
                } else {
                    setLikesVisible(false)
                    setCopyButtonVisible(false)
                }
                setShareVisible(false)
            setSecurityRemark(
                text = if (securityRemark.isNullOrBlank()) "内容由AI生成" else securityRemark,
                color = context.resources.getColor(R.color.ah_aic_color_222222)
            )
            }
            llAllQa.addView(warnView)
        }

        handleRecommendView()
        handleWarnButton()
    }

    /**
     * In select mode every bar button is hidden, whatever the state that built the bar.
     */
    private fun handleWarnButton() {
        if (mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE) {
            warnView?.apply {
                btns?.forEach {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The cancel notice takes the size-12 form when there is no answer text. The bar is added only
     * when text exists, and no recommendations are loaded after a cancel.
     */
    private fun handleCanceledBarView() {
        ensureBarView()
        llAllQa.removeView(warnView)
        llAllQa.removeView(statementView)
        ensureStatementView()
        if (currentContent.isNullOrBlank()) {
            statementView?.setStatement("已为您停止生成", 12)
        } else {
            statementView?.setStatement("已为您停止生成")
        }
        llAllQa.addView(statementView)
        if (!currentContent.isNullOrBlank())  {
            warnView?.apply {
                setupRestartButton(false)
                setLikesVisible(true, messageId)
                setCopyButtonVisible(true)
                setShareVisible(false)
                setSecurityRemark(
                    text = if (securityRemark.isNullOrBlank()) "内容由AI生成" else securityRemark,
                    color = context.resources.getColor(R.color.ah_aic_color_222222)
                )
            }
            llAllQa.addView(warnView)
        }

        clAiContent.viewTreeObserver.removeOnGlobalLayoutListener(mContainerListener)
        mContainerListener = null

        handleWarnButton()
    }

    private var cachedTableRootViews: List<View>? = null
    /**
     * Depth-first search that stops at a matching view, so views with the same id nested inside a
     * match are not returned.
     */
    private fun findViewsByIdRecursive(root: View, targetId: Int): List<View> {
        val result = mutableListOf<View>()
        if (root.id == targetId) {
            result.add(root)
            return result
        }
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                result.addAll(findViewsByIdRecursive(child, targetId))
            }
        }
        return result
    }

    private var isTableExp = false
    private fun reportTableExp() {
        // This is reported at most once per bind; the first visible table sets isTableExp. The
        // table views are looked up again on each check, as rows are laid out and recycled.
        if (currentState is AIMessageState.Finished && !isTableExp) {
            val tableViews = findViewsByIdRecursive(
                recyclerView,
                R.id.markdown_table_root
            ).also { cachedTableRootViews = it }
            for (view in tableViews) {
                // Only the first visible table triggers the event; the loop stops there.
                if (view.isViewVisible()) {
                    isTableExp = true
                    trackExposure(
                        "/BrireTecMall.ali_dr.qa",
                        "/BrireTecMall.ali_dr.qa_table",
                        spm = "a2jk0e.qa.table.0"
                    ) {
                        putAll(context.getPageTrackParams())
                        putAll(trackParams)
                        put("in_expand", 0.toString())
                    }
                    break
                }
            }
        }
    }

    /**
     * Runs on every scroll after Finished. Image containers must carry a non-empty String tag, and
     * each tag is reported once per bind; containers without a tag are skipped.
     */
    private fun reportJournalPicExp() {
        if (currentState is AIMessageState.Finished) {
            adapter.getImageEntry()
            val tableViews = findViewsByIdRecursive(recyclerView, R.id.ll_image_container)
            for (view in tableViews) {
                val link = view.tag as? String
                if (!link.isNullOrEmpty() && !journalPicExpMap.contains(link) && view.isViewVisible()
                ) {
                    journalPicExpMap.add(link)
                    trackExposure(
                        "/BrireTecMall.ali_dr.qa",
                        "/BrireTecMall.ali_dr.qa_journal_pic",
                        spm = "a2jk0e.qa.journal_pic.0"
                    ) {
                        putAll(context.getPageTrackParams())
                        putAll(trackParams)
                    }
                }
            }
        }
    }

    /**
     * Reported once per bind, and only for streamed messages whose bar view exists and is visible
     * after Finished.
     */
    private fun reportAllAnswerExp() {
        if (isStreamMsg && currentState is AIMessageState.Finished && warnView != null && !isAllAnswerExp) {
            if (warnView!!.isViewVisible()) {
                isAllAnswerExp = true
                trackExposure(
                    "/BrireTecMall.ali_dr.qa",
                    "/BrireTecMall.ali_dr.qa_ai_summary_exp",
                    spm = "a2jk0e.qa.ai_summary.exp"
                ) { putAll(context.getPageTrackParams()); putAll(trackParams) }
            }
        }
    }

    /**
     * Switches this view to a screenshot look by setting screenshot mode on image entries and
     * hiding progress steps, the stream animation, bar buttons and recommendations. Any llAllQa
     * child whose class simple name is ShareView is hidden as well. The quote list mask follows
     * the argument.
     */
    fun prepareForScreenshot(isMaskVisible: Boolean) {
        adapter.getImageEntry()?.isScreenshotMode = true
        progressStepLoadingView.setHideStep()
        llAddStreamAnim.visibility = GONE
        warnView?.prepareForScreenshot()
        warnView?.btns?.forEach {
            it.visibility = View.GONE
        }
        if (llAllQa.indexOfChild(this.recommendView) != -1) {
            recommendView.visibility = GONE
        }
        for (i in 0 until llAllQa.childCount) {
            val child = llAllQa.getChildAt(i)
            if (child.javaClass.simpleName == "ShareView") {
                child.visibility = GONE
            }
        }
        quoteListView?.setMaskVisible(isMaskVisible)
    }

    /**
     * The markwon field is initialized before adapter, so these lambdas may only read adapter when
     * they run, not while the view is being constructed. Reference taps from markdown are
     * forwarded with no chunk data.
     */
    private fun createMarkwon(): Markwon {
        return ChatMarkDownConfig.getMarkWon(
            context,
            {
                adapter.references
            },
            { sort, chunkId, sortList ->
                onReferenceTagClick?.invoke(localUniqueMessageId, sort, chunkId, sortList, null)
            }
        )
    }

    /**
     * Text that was already rendered stays as it is; the new instance applies only when
     * renderContent gets text that differs from lastRenderedContent.
     */
    fun refreshMarkwon() {
        markwon = createMarkwon()
    }

    /**
     * Adds three top offsets to get llSummary's bottom in the scroll container's content
     * coordinates, then compares it with the visible window. Example: 600 + 40 + 100 = 740 against
     * scrollY 200 plus height 500 = 700 gives false.
     */
    fun isViewBottomVisibleInScrollContainer(scrollView: ViewGroup): Boolean {
        if (openAiState) {
            val viewBottom = llSummary.bottom + llAllQa.top + clAiContent.top
            val scrollViewVisibleRect =
                Rect(0, scrollView.scrollY, 0, scrollView.scrollY + scrollView.height)
            return viewBottom <= scrollViewVisibleRect.bottom
        } else {
            return true
        }
    }

    fun isShowMask(): Boolean {
        return isShowMask
    }

    fun hideTableOperation() {
        adapter.hideTableOperation()
    }

    fun isAIBenefitAvailable(): Boolean {
        return benefitInfo.isAIBenefitAvailable()
    }

    /**
     * Created once. Its track params builder returns the live map, so later updates to trackParams
     * reach it.
     */
    private fun ensureQuoteListView() {
        if (quoteListView == null) {
            quoteListView = ChatQuoteListView(context)
            quoteListView?.setExpendListener(onExpendListener)
            quoteListView?.setTrackParamsBuilder { trackParams }
        }
    }

    /**
     * Created once and reused across binds. The listeners read the fields when clicked, so they
     * use the ids and text of the current message.
     */
    private fun ensureBarView() {
        if (warnView == null) {
            warnView = ChatAnswerBarView(context).apply {
                setOnRefreshClickListener {
                    this@ChatAnswerView.onRegenerateClick?.invoke(localUniqueMessageId)
                }
                setOnCopyClickListener {
                    this@ChatAnswerView.onCopyClick?.invoke(
                        localUniqueMessageId,
                        currentContent,
                        mQueryKey
                    )
                    trackClicked(
                        "/BrireTecMall.ali_dr.qa",
                        "/BrireTecMall.ali_dr.qa_ai_summary_copy_clk",
                        spm = "a2jk0e.qa.ai_summary_copy.clk"
                    ) {
                        putAll(this@apply.context.getPageTrackParams())
                        putAll(this@ChatAnswerView.trackParams)
                    }
                }
                setOnShareClickListener {
                    this@ChatAnswerView.onShareClick?.invoke(messageId)
                }
            }
        }
    }

    private fun ensureStatementView() {
        if (statementView == null) {
            statementView = ChatAnswerStatementView(context)
        }
    }

    /**
     * Does nothing while the bar view has not been created yet.
     */
    fun setBarShareEnabled(enabled: Boolean) {
        warnView?.setShareEnabled(enabled)
    }

    private var isLastMessage = false
    /**
     * Works in two phases: first ids, security remark, table titles, chunk lists and references
     * are copied from the state into fields and the adapter, then the state is rendered unless the
     * call comes from bindMessage. Titles and chunks are applied only when non-empty, so an empty
     * list keeps the earlier data. Answering uses tableTitleList; terminal states use
     * tableSummaryTitleList.
     */
    fun updateState(state: AIMessageState, isBindMessageMethod: Boolean= false) {
        when (state) {
            is AIMessageState.MessageInfoState -> {
                messageId = state.messageId
                sessionId = state.sessionId
                globalTraceId = state.globalTraceId
            }

            is AIMessageState.Retrieving -> {
                messageId = state.messageId
                sessionId = state.sessionId
                globalTraceId = state.globalTraceId
            }

            is AIMessageState.Answering -> {
                messageId = state.messageId
                sessionId = state.sessionId
                securityRemark = state.securityRemark
                globalTraceId = state.globalTraceId
                if (!state.tableTitleList.isNullOrEmpty()) {
                    adapter.setTableTitles(state.tableTitleList)
                }
                if (!state.chunkList.isNullOrEmpty()) {
                    adapter.putChunkList(state.chunkList)
                }
                state.references?.apply {
                    // toList copies the references, so later changes to the state's list do not
                    // alter quoteList.
                    quoteList = toList()
                    adapter.updateReferences(this)
                }

            }

            is AIMessageState.Finished -> {
                messageId = state.messageId
                sessionId = state.sessionId
                securityRemark = state.securityRemark
                globalTraceId = state.globalTraceId
                if (!state.tableSummaryTitleList.isNullOrEmpty()) {
                    adapter.setTableTitles(state.tableSummaryTitleList)
                }
                if (!state.chunkList.isNullOrEmpty()) {
                    adapter.putChunkList(state.chunkList)
                }
                state.references?.apply {
                    quoteList = toList()
                    adapter.updateReferences(this)
                }
            }

            is AIMessageState.Canceled -> {
                messageId = state.messageId
                sessionId = state.sessionId
                securityRemark = state.securityRemark
                globalTraceId = state.globalTraceId
                if (!state.tableSummaryTitleList.isNullOrEmpty()) {
                    adapter.setTableTitles(state.tableSummaryTitleList)
                }
                if (!state.chunkList.isNullOrEmpty()) {
                    adapter.putChunkList(state.chunkList)
                }
                state.references?.apply {
                    quoteList = toList()
                    adapter.updateReferences(this)
                }
            }

            is AIMessageState.Failed -> {
                messageId = state.messageId
                sessionId = state.sessionId
                securityRemark = state.securityRemark
                globalTraceId = state.globalTraceId
                if (!state.tableSummaryTitleList.isNullOrEmpty()) {
                    adapter.setTableTitles(state.tableSummaryTitleList)
                }
                if (!state.chunkList.isNullOrEmpty()) {
                    adapter.putChunkList(state.chunkList)
                }
                state.references?.apply {
                    quoteList = toList()
                    adapter.updateReferences(this)
                }
            }

            else -> {

            }

        }
        // bindMessage passes true and calls handleStateChange itself once the views are
        // configured.
        if (!isBindMessageMethod) {
            handleStateChange(state)
            updateTrackParams()
        }
    }

    /**
     * isAnswer chooses between the answer helper and the question helper, and exitModeMethod is
     * handed to that helper.
     */
    internal fun enterTextSelectionMode(
        rawX: Float,
        rawY: Float,
        isAnswer: Boolean,
        exitModeMethod: () -> Unit
    ) {
        if (isAnswer) {
            markwonOperationHelper.enterSelectionMode(rawX, rawY, exitModeMethod)
        } else {
            markwonQuery.enterSelectionMode(rawX, rawY, exitModeMethod)
        }
    }

    private fun exitTextSelectionMode() {
        markwonOperationHelper.exitSelectionMode()
        markwonQuery.exitSelectionMode()
    }

    /**
     * The cached listener is kept, so addRecycleViewLongClick can register it again.
     */
    internal fun removeRecycleViewLongClick() {
        this.recycleViewLongClick?.let {
            recyclerView.removeOnItemTouchListener(it)
        }
    }

    val markdownRecyclerView: RecyclerView
        get() {
            return recyclerView
        }

    val querySelectView: ImageView
        get() {
            return ivQuerySelect
        }

    val answerSelectView: ImageView
        get() {
            return ivAnswerSelect
        }

    /**
     * Returns null until a terminal state has created the bar view.
     */
    fun getAnswerBarBtns(): List<View>? {
        return warnView?.btns
    }
}
