package com.briretec.llm.assistant.main.chat

import android.content.res.Configuration
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.component.PanelHostLayout
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.views.AiAnswerQuoteListBottomDialog
import com.briretec.llm.assistant.mvvm.BaseActivity

/*
 * This file holds part of the AIAnswerChatActivity class: the scroll-to-bottom button,
 * the floating select control and the touch handling for the chat list and panels.
 *
 * Members used here but declared in other parts of the class:
 *   val viewModel: AIAnswerChatViewModel
 *   val albumPanel: AlbumPanelView
 *   private val allSelects: MutableList<SelectInfo>
 *   val ivFloatSelect: ImageView
 *   private val ivScrollToBottom: ImageView
 *   private val panelHost: PanelHostLayout
 *   private val slidingPanel: SlidingPanelView
 *   private fun isLatestAIMessageOverflow(): Boolean
 *   private fun isTouchInsideView(view: View, event: MotionEvent): Boolean
 *   private fun isTouchOnUserChatView(rawX: Int, rawY: Int): Boolean
 *   private fun postUpdateFloatSelect()
 *   private fun restoreAllSelectViewsVisibility()
 *   fun scrollToBottom()
 *   fun pageName(): String
 *   class SelectInfo
 */
@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {
    
    internal lateinit  var recyclerView: RecyclerView
    
    internal lateinit var adapter: ChatMessageAdapter
    
    internal lateinit var inputView: ChatInputView

    private lateinit var layoutManager: LinearLayoutManager

    private var currentStickySourceView: ImageView? = null
    private var floatSelectDirty = false

    // dispatchTouchEvent 中上拉加载区分上下滑动的状态
    private var touchStartY = 0f
    /**
     * Set on ACTION_DOWN and cleared on the first slop crossing, ACTION_UP or ACTION_CANCEL.
     */
    private var isPullUpTracked = false

    private fun setupScrollToBottomButton() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateScrollButtonVisibility()
                if (adapter.openFloatSelect){
                    postUpdateFloatSelect()
                }
                // 顶部加载更早的消息
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                if (firstVisible <= 1 && dy < 0) { // dy < 0 表示向上滑动
                    viewModel.loadOlderHistory() // 调用增量加载
                }
                
                // 底部加载更新的消息
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                if (lastVisible >= adapter.itemCount - 2 && dy > 0) { // dy > 0 表示向下滑动
                    viewModel.loadNewerHistory()
                }

                // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the loop
                // must not run with that position.
                if (firstVisible < 0) return
                for (pos in firstVisible..lastVisible) {
                    logd("onParentScroll:${recyclerView.scrollState}")
                    val holder = recyclerView.findViewHolderForAdapterPosition(pos)
                    (holder as? ChatMessageAdapter.AIMessageViewHolder)?.onParentScroll(recyclerView)
                }
            }
        })

        ivScrollToBottom.click {
            // 判断是否处于历史会话模式
            val isHistoryMode = viewModel.historySessionId.isNullOrBlank().not()

            // Only in history mode, with no answer streaming or retrieving and no new user data
            // loading, can the newest messages be missing from the list. Otherwise a plain scroll
            // is enough.
            if (isHistoryMode && viewModel.pageState.value !is ChatPageState.Streaming && viewModel.pageState.value !is ChatPageState.Retrieving && !viewModel.isLoadNewUserData()) {
                val loadState = viewModel.historyLoadState.value
                log("电梯按钮点击: isFullyLoaded=${loadState?.isFullyLoaded()}, totalSize=${loadState?.totalSize}")
                if (loadState != null && loadState.isFullyLoaded()) {
                    // 已加载到最后一条 → 滑动到底部
                    scrollToBottom()
                } else {
                    // 未加载到最后一条 → 展示缓存的最新消息并跳转
                    viewModel.showCachedLatestAndJump()
                }
                trackClicked(
                    pageName(),
                    "/BrireTecMall.ali_dr.qa_scroll_to_bottom.clk",
                    spm = "a2jk0e.qa.scroll_to_bottom.clk"
                ) {
                    trackParams.toMutableMap().apply {
                        // A null load state is reported as "false".
                        put("is_fully_loaded", (loadState?.isFullyLoaded() == true).toString())
                    }
                }
            } else {
                scrollToBottom()
            }
        }
    }

    /**
     * 弹出引用列表 BottomSheet
     * @param messageId 所属 AI 消息
     * @param references 全部引用列表
     * @param targetSort 目标 sort 值
     */
    private fun showQuoteListDialog(messageId: ChatMessage.AIMessage, references: List<MultiSearchItem>, targetSort: String) {
        if (references.isNullOrEmpty()) return
        // 找到 sort 在列表中的索引
        val initialIndex = references.indexOfFirst { it.sort == targetSort }.takeIf { it >= 0 } ?: -1
        AiAnswerQuoteListBottomDialog(
            references, this, supportFragmentManager, initialIndex
        ){
            trackParams.toMutableMap().apply {
                viewModel.currentSession?.sessionId?.let {
                    put("session_id", it)
                }
                put("message_id", messageId.id)
                put("question_id", messageId.id)
                put("msg_send_type", messageId.msgType.type)
                val globalTraceId = when (val state = messageId.state) {
                    is AIMessageState.Retrieving -> state.globalTraceId
                    is AIMessageState.Answering -> state.globalTraceId
                    is AIMessageState.Finished -> state.globalTraceId
                    else -> null
                }
                // Only the Retrieving, Answering and Finished states carry a trace id. Any other
                // state sends an empty string.
                put("globalTraceId", globalTraceId.orEmpty())
            }
        }.show()
    }

    private fun syncFloatSelectDrawable() {
        // Normal mode returns without changing the floating icon's visibility.
        if (adapter.mChatPagerModeEnum == ChatPagerModeEnum.NORMAL_MODE) {
            return
        }
        ivFloatSelect.visibility = View.VISIBLE
        val source = currentStickySourceView ?: return
        ivFloatSelect.setImageDrawable(source.drawable)
        ivFloatSelect.isEnabled = source.isEnabled
    }

    internal fun updateFloatSelectPosition() {
        if (adapter.mChatPagerModeEnum != ChatPagerModeEnum.SELECT_MODE) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        // Before the floating icon is measured its height is 0, so 17dp is used instead.
        val noHeaderDisplay = ivFloatSelect.height.takeIf { it > 0 } ?: dp2px(17)
        val hostView = (ivFloatSelect.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val hostTopOffset = noHeaderDisplay + hostView

        allSelects.clear()
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val answerView = child.findViewById<ChatAnswerView>(R.id.chat_answer_view)
            if (answerView != null) {
                // The icon's top is measured from the RecyclerView top, through the item top and
                // the answer view's top.
                val y1 = answerView.top + child.top + answerView.querySelectTopOffset
                val y2 = answerView.top + child.top + answerView.answerSelectTopOffset
                // Each answer view gives two candidates: the query select (isQuery true) and the
                // answer select.
                allSelects.add(SelectInfo(y1, answerView, true))
                allSelects.add(SelectInfo(y2, answerView, false))
            }
        }
        if (allSelects.size > 1) {
            allSelects.sortBy { it.y }
        }
        // allSelects is sorted by y, so this picks the lowest select icon whose top has already
        // scrolled above the floating icon's top margin. That is the one the floating copy should
        // stand in for.
        var foundIndex = (allSelects.indexOfLast { it.y < hostView }.takeIf { it >= 0 } ?: -1)

        // 没有位于顶部之上的候选时，若列表已离开顶部则使用第一个候选
        if (foundIndex == -1 && allSelects.isNotEmpty()) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val firstUnderHost = recyclerView.getChildAt(0)?.top ?: 0
            if (firstVisible > 0 || firstUnderHost < 0) {
                foundIndex = 0
            }
        }

        if (foundIndex < 0) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        val sticky = allSelects[foundIndex]
        val nextSelect = allSelects.getOrNull(foundIndex + 1)
        val stickyItemTop = recyclerView.findContainingItemView(sticky.answerView)?.run {
            val bottomSpace = if (sticky.isQuery) {
                sticky.answerView.queryContainerBottomOffset
            } else {
                sticky.answerView.answerContainerBottomOffset
            }
            top + sticky.answerView.top + bottomSpace
        } ?: Int.MAX_VALUE
        // The sticky icon's container bottom has scrolled past the RecyclerView top, so no
        // floating copy is shown. Int.MAX_VALUE from a detached item never reaches this branch.
        if (stickyItemTop <= 0) {
            ivFloatSelect.visibility = View.GONE
            restoreAllSelectViewsVisibility()
            currentStickySourceView = null
            return
        }
        // The container bottom pushes the floating icon up as it leaves. Example: height 17,
        // margin 10 gives hostTopOffset 27. A container bottom at 20 gives a push of -7.
        val expectedPush = if (stickyItemTop < hostTopOffset) stickyItemTop - hostTopOffset else 0
        // The next icon also pushes the floating one up once it enters the offset band. minOf
        // keeps whichever push moves it further up.
        val nextPush = if (nextSelect != null && nextSelect.y < hostTopOffset) {
            (nextSelect.y - hostTopOffset).coerceAtMost(0)
        } else {
            0
        }
        val translationY = minOf(expectedPush, nextPush)
        ivFloatSelect.visibility = View.VISIBLE
        ivFloatSelect.translationY = translationY.toFloat()
        val selectView = if (sticky.isQuery) {
            sticky.answerView.querySelectView
        } else {
            sticky.answerView.answerSelectView
        }
        ivFloatSelect.setImageDrawable(selectView.drawable)
        ivFloatSelect.isEnabled = selectView.isEnabled
        if (selectView.isEnabled) {
            // A click on the floating copy is forwarded to the real icon. The listener is cleared
            // when that icon is disabled, so a listener set for an earlier sticky icon cannot
            // fire.
            ivFloatSelect.click {
                selectView.performClick()
            }
        } else {
            ivFloatSelect.setOnClickListener(null)
        }

        // Only the icon being stood in for is hidden; all others are shown again. It is stored so
        // that syncFloatSelectDrawable can copy its drawable and enabled state later.
        restoreAllSelectViewsVisibility()
        selectView.visibility = View.INVISIBLE
        currentStickySourceView = selectView
    }

    internal fun updateScrollButtonVisibility() {
        val statisticsFooterTop = isLatestAIMessageOverflow()
        ivScrollToBottom.visibility = if (statisticsFooterTop) View.VISIBLE else View.GONE
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (action == MotionEvent.ACTION_DOWN) {
            if (panelHost.mode != PanelHostLayout.Mode.NONE) {
                if (isTouchOnUserChatView(ev.rawX.toInt(), ev.rawY.toInt())) {
                    // Returning here skips the pull tracking setup below for this gesture.
                    return super.dispatchTouchEvent(ev)
                }
                if (albumPanel.draggablePanel.isExpanded) {
                    return super.dispatchTouchEvent(ev)
                }
                // 点击面板与输入框以外的区域时收起键盘和面板
                if (!isTouchInsideView(inputView, ev)
                    && !isTouchInsideView(slidingPanel, ev)
                    && !isTouchInsideView(albumPanel.draggablePanel, ev)
                ) {
                    inputView.hideKeyboard()
                    panelHost.hidePanel()
                    // The panel is closed by this tap, and a tap that lands on the scroll button
                    // also scrolls to the bottom.
                    if (isTouchInsideView(ivScrollToBottom, ev)) {
                        scrollToBottom()
                    }
                }
            }
            touchStartY = ev.rawY
            isPullUpTracked = true
        } else if (ev.action == MotionEvent.ACTION_MOVE && isPullUpTracked) {
            val deltaY = ev.rawY - touchStartY
            val touchSlop = ViewConfiguration.get(this).scaledTouchSlop
            // A negative delta means the finger moved up. When the list is already at an end no
            // scroll happens, so onScrolled never fires. The edge load is started from here
            // instead.
            if (deltaY < -touchSlop) {
                // 上滑且已到底部时加载更新的消息
                if (!recyclerView.canScrollVertically(1)) {
                    viewModel.loadNewerHistory()
                }
                // Tracking stops after the first slop crossing, so each gesture asks for at most
                // one load.
                isPullUpTracked = false
            } else if (deltaY > touchSlop) {
                // 下滑且已到顶部时加载更早的消息
                if (!recyclerView.canScrollVertically(-1)) {
                    viewModel.loadOlderHistory()
                }
                isPullUpTracked = false
            }
        } else if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            isPullUpTracked = false
        }
        // The event is always passed on; this method never consumes touches itself.
        return super.dispatchTouchEvent(ev)
    }

    override fun getViewModelClass(): Class<AIAnswerChatViewModel> = AIAnswerChatViewModel::class.java

    /**
     * The title bar height, or 0 when the view or its layout params are absent.
     */
    override fun loadingMargin(): Int =
        findViewById<View>(R.id.cl_title_lay)?.layoutParams?.height ?: 0

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

}
