package com.briretec.llm.assistant.main.chat

import android.widget.Toast
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPageState
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.share.ScreenshotShareHelper
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseActivity

@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: ChatMessageAdapter
    private lateinit var inputView: ChatInputView
    /**
     * Re-read on every access, so a change in ShareUtils applies to the next share without
     * recreating the activity.
     */
    private val screenshotShareEnable: Boolean
        get() = ShareUtils.getEnableShare()

    private fun handlePageState(state: ChatPageState) {
        when (state) {
            is ChatPageState.Idle -> {
                // The scroll button check runs 300 ms later rather than immediately.
                recyclerView.postDelayed({
                    updateScrollButtonVisibility()
                }, 300)
                // The share button is fully opaque only when at least one AI message has reached
                // Finished; otherwise it stays at half opacity.
                var alMsg = adapter.messages.find {
                    (it as? ChatMessage.AIMessage)?.state is AIMessageState.Finished
                } as? ChatMessage.AIMessage
                if (alMsg != null) {
                    ifShare.setAlpha(1f)
                } else {
                    ifShare.setAlpha(0.5f)
                }
                ifNewConversation.setAlpha(1f)
                setGlobalStreaming(false)
            }

            is ChatPageState.Streaming -> {
                recyclerView.postDelayed({
                    updateScrollButtonVisibility()
                }, 300)
                // Streaming updates can arrive repeatedly, so the alpha is only set when the
                // button is not already dimmed.
                if (ifShare.alpha != 0.5f) {
                    ifShare.setAlpha(0.5f)
                }
                if (ifNewConversation.alpha != 0.5f) {
                    ifNewConversation.setAlpha(0.5f)
                }
                exposureFirstToken(state.messageId, state.msgSendType, state.globalTraceId)
            }

            is ChatPageState.Error -> {
                Toast.makeText(this, state.message, Toast.LENGTH_SHORT).show()
            }

            is ChatPageState.MessageCreated -> {
                // 上报新的messageId
                reportRequest(
                    state.source,
                    state.messageId,
                    state.msgSendType,
                    state.query,
                    state.globalTraceId
                )
            }

            else -> {
                // Any other page state dims both buttons and marks the page as streaming.
                ifShare.setAlpha(0.5f)
                ifNewConversation.setAlpha(0.5f)
                setGlobalStreaming(true)
            }
        }
    }

    private fun handleRecommendQuestionClick(question: String) {
        getViewModel().sendMessage(question, "qa_recommend", emptyList())
    }

    private fun handleScreenshotShare(
        shareContent: ShareUtils.ShareContent,
        function: (shareType: ShareType) -> Unit,
    ) {
        val provider = object : ScreenshotShareHelper.ContentProvider {
            override fun getFinishedMessageCount(): Int = getViewModel().totalFinishSize()

            override fun getSelectMessageCount(): Int = adapter.mSelectMessageIds.size

            override suspend fun getScreenshotMessages(): List<ChatMessage.AIMessage> {
                return getViewModel().getScreenData()
            }
        }
        // Only the loading callback does anything; it drives pageLoading. The next two callbacks
        // are no-ops.
        screenshotHelper.execute(
            shareContent,
            provider,
            supportFragmentManager,
            { loading ->
                getViewModel().pageLoading.value = loading
            },
            { _ -> },
            { },
            function
        )
    }

    private fun handleShareAll(isAllSelect: Boolean = true) {
        if (isAllSelect) {
            //分享全文
            adapter.enterSelectMode()
            getViewModel().setAllSelect {
                updateFloatSelectPosition()
            }
        } else {
            //分享单条
            val lastMsgId = adapter.mSelectMessageIds.lastOrNull() ?: ""
            trackClicked(
                this.pageName(),
                "/BrireTecMall.ali_dr.qa_query_share",
                gmKey = "a2jk0e.qa.query_share"
            ) {
                putAll(getTrackParams())
                put("message_id", lastMsgId)

                val keyword = intent.getStringExtra("keyword") ?: ""
                put("keyword", keyword)

                val alMsg = adapter.messages.filterIsInstance<ChatMessage.AIMessage>()
                    .find { it.serverMessageId == lastMsgId }
                // A trace id exists only in the Retrieving, Answering and Finished states; any
                // other state, or no matching message, reports an empty string.
                val trackId = when (val state = alMsg?.state) {
                    is AIMessageState.Retrieving -> state.globalTraceId
                    is AIMessageState.Answering -> state.globalTraceId
                    is AIMessageState.Finished -> state.globalTraceId
                    else -> null
                }
                put("globalTraceId", trackId ?: "")
            }
            // Single-message share swaps the title bar for the selection title, hides the input
            // and shows the share bar.
            adapter.enterSelectMode(true)
            clSelectTitle.isVisible = true
            flTitle.isGone = true
            inputView.isVisible = false
            vChatShare.isVisible = true
            if (adapter.openFloatSelect) {
                // Posted so the floating selection position is computed after the layout pass.
                recyclerView.post {
                    updateFloatSelectPosition()
                }
            }
        }
        ShareUtils.bindShareDialogWithScreenshot(
            vChatShare,
            !adapter.mSelectMessageIds.isEmpty(),
            { shareType ->
                getViewModel().pageLoading.postValue(true)
                getViewModel().requestShareInfo(
                    selectMsgId = getViewModel().selectMessageId,
                    onSuccess = { shareContent ->
                        if (screenshotShareEnable) {
                            // On the screenshot path, select mode is cancelled only when
                            // Screenshot was chosen.
                            handleScreenshotShare(shareContent) {
                                if (it == ShareType.Screenshot) {
                                    cancelSelectMode()
                                }
                            }
                        } else {
                            // Select mode is left before the share sheet opens.
                            cancelSelectMode()
                            share(shareContent, shareType)
                        }
                        getViewModel().clearShareExpand()
                    },
                    onError = { msg ->
                        cancelSelectMode()
                        msg?.toast()
                    })
            },
            {
                cancelSelectMode()
            }
        )
    }

    fun handleShareClick(isAllSelect: Boolean = true) {
        // 分享前置检查
        val (result, msg) = getViewModel().checkShareAvailable()
        // If the check fails, its message is shown and select mode is never entered.
        if (!result) {
            msg.toast()
            return
        }
        handleShareAll(isAllSelect)
    }
}
