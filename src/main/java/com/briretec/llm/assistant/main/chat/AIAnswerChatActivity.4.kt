package com.briretec.llm.assistant.main.chat

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.event.CloseHomeDrawerEvent
import com.briretec.llm.assistant.main.chat.layoutmanager.PreloadOffScreenDataLayoutManager
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.chat.model.ChatSelectModeEnum
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.share.ChatBottomShareView
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.FontScaleManager
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.expandTouchView
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import de.greenrobot.event.EventBus

/**
 * AI问答聊天页面
 *
 * 功能：
 * 1. 展示问答消息列表
 * 2. 处理消息选择
 * 3. 埋点
 */
@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ChatMessageAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var inputView: ChatInputView


    @SuppressLint("SetTextI18n")
    private fun initObservers() {
        // 观察选择数量变化
        viewModel.selectLiveData.observe(this) { selectCount ->
            if (selectCount > 0) {
                tvSelectTitle.text = "已选择${selectCount}轮对话"
                // Sharing is enabled only while at least one round is selected.
                vChatShare.setItemState(ChatBottomShareView.ShareItemState.ENABLE_CLICK)
            } else {
                tvSelectTitle.text = "已选择0轮对话"
                vChatShare.setItemState(ChatBottomShareView.ShareItemState.NO_ENABLE_CLICK)
            }
            val totalCount = viewModel.totalFinishSize()
            // totalCount is matched before 0, so when no rounds are finished a count of 0 takes
            // the ALL_SELECT branch and shows the checked icon.
            when (selectCount) {
                totalCount -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.ALL_SELECT)
                    ivAllSelect.setImageResource(R.drawable.briretec_aichat_answer_checkbox_checked)
                }
                0 -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.NO_SELECT)
                    ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
                else -> {
                    viewModel.setSelectMode(ChatSelectModeEnum.PART_SELECT)
                    ivAllSelect.setImageResource(R.drawable.ah_aic_radio_unchecked)
                }
            }
        }

        // 观察输入区域状态
        viewModel.inputState.observe(this) { state ->
            inputView.setInputState(state)
        }

        // 观察页面状态
        viewModel.pageState.observe(this) { state ->
            handlePageState(state)
        }

        // 观察滚动和动画事件
        viewModel.scrollAndAnimateEvent.observe(this) { messageId ->
            scrollToUserMessageAtTop(messageId)
        }

        // 观察历史会话加载状态
        viewModel.historyLoadState.observe(this) { state ->
            handleHistoryLoadState(state)
        }

        // 观察滚动事件
        viewModel.scrollToPositionEvent.observe(this) { pos ->
            layoutManager.scrollToPositionWithOffset(pos, 0)
        }

        viewModel.scrollToBottomEvent.observe(this) { scrollToBottom() }

        // 观察备注托底浮层事件
        viewModel.remarkEvent.observe(this) { text ->
            if (text.length > 0) viewModel.showMemberToast(clMemberToast, tvTip, tvTipOperation, ivTip, text)
        }
    }

    private fun initTrackParams() {
        trackParams["source"] = intent.getStringExtra("source") ?: ""
        // Font level 2 maps to extra_large and 1 to larger. Any other level, including 0, is
        // tracked as standard.
        addTrackParam("font_size", when (FontScaleManager.getLevel()) {
            2 -> "extra_large"
            1 -> "larger"
            else -> "standard"
        })
        
        // 如果是历史会话，设置sessionId
        val historySessionId = viewModel.historySessionId
        // Blank history ids are skipped. The currentSessionId observer below overwrites session_id
        // whenever the session changes.
        if (!historySessionId.isNullOrBlank()) {
            trackParams["session_id"] = historySessionId
        }
        // 观察当前会话ID的变化
        viewModel.currentSessionId.observe(this) { newSessionId ->
            trackParams["session_id"] = newSessionId
        }
    }

    private fun initViews() {
        panelHost.attachKeyboard(this)
        panelHost.bindPanelView(slidingPanel)
        albumPanel.bindSlidingPanel(slidingPanel, panelContent)
        // 直接返回原 insets，不额外处理
        albumPanel.setOnApplyWindowInsetsListener { _, insets -> insets }

        recyclerView = findViewById(R.id.rv_messages)
        inputView = findViewById(R.id.chat_input_view)
        inputView.bindPanelHostView(panelHost)

        adapter = ChatMessageAdapter()
        layoutManager = PreloadOffScreenDataLayoutManager(this)
        // Posted so the scroll runs after the view's first layout pass rather than during
        // onCreate.
        recyclerView.post { scrollToBottom() }

        ifNewConversation.click {
            trackClicked(pageName(), "/BrireTecMall.ali_dr.qa_new.clk", spmC = "a2jk0e.qa.new.clk", properties = { trackParams })
            // Check if the current page is idle
            if (viewModel.pageState.value != ChatPageState.Idle) {
                toast("内容生成中，请稍后")
                return@click
            }
            if (UserSelectHelper.checkAndShow()) {
                return@click
            }
            // A pending benefit reminder replaces navigation to the portal, and the drawer is left
            // open.
            if (CatchUtils.getBenefitInfo()?.shouldRemind == true) {
                open(CatchUtils.getBenefitInfo()?.attribute?.router ?: "")
                return@click
            }
            // The home drawer is closed before the portal opens. Zero animations on the next line
            // make the switch instant.
            EventBus.getDefault().post(CloseHomeDrawerEvent())
            open("/main/portal")
            overridePendingTransition(0, 0); //不要动画
        }
        tvRefresh.apply {
            visibility = View.VISIBLE
            click {
                when {
                    // A history session takes precedence over share data. If neither ids nor share
                    // id and sign are set, refresh does nothing.
                    !viewModel.historySessionId.isNullOrBlank() -> {
                        viewModel.loadHistorySession()
                    }
                    !viewModel.mShareId.isNullOrBlank() && !viewModel.mSign.isNullOrBlank() -> {
                        viewModel.loadShareData(getActivity())
                    }
                }
            }
        }
        tvError.text = "加载失败，刷新一下重试"

        // The adapter is handed to the view model before its callbacks are wired.
        viewModel.setAdapter(adapter)

        setupAdapterCallbacks()
        setupInputCallbacks()

        findViewById<View>(R.id.iv_back)?.setOnClickListener { finish() }

        ifShare?.also { r ->
            if (!DoctorInfoCacheManager.getInstance().isLogin) r.visibility = View.INVISIBLE
            r.click(1000) {
                inputView.hideKeyboard()
                // Select mode is entered only inside secureExecute. The keyboard is hidden first,
                // so it doesn't cover the selection bar.
                SecureTaskHelper.secureExecute(this) {
                    viewModel.enterSelectMode()
                    viewModel.selectUserMessage()
                }
            }
        }

        // Cancel gets a 15dp larger hit area. The select-all icon and label below get 4dp each and
        // share one handler.
        tvSelectCancel.expandTouchView(15.dp2px())
        tvSelectCancel.click {
            cancelSelectMode()
        }
        ivAllSelect.expandTouchView(4.dp2px())
        ivAllSelect.click {
            clickSelectAll()
        }
        tvAllSelect.expandTouchView(4.dp2px())
        tvAllSelect.click {
            clickSelectAll()
        }

        setupScrollToBottomButton()
    }
}
