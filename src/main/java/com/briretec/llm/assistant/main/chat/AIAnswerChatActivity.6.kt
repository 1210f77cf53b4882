package com.briretec.llm.assistant.main.chat

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.view.ChatInputView
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.mvvm.BaseActivity
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig

@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {
    lateinit var recyclerView: RecyclerView
    lateinit var inputView: ChatInputView
    lateinit var adapter: ChatMessageAdapter
    private var isStreamingGlobally = false

    /**
     * 滚动到用户消息，确保完整的问答对完全可见
     */
    private fun scrollToUserMessageAtTop(userMessagePosition: Int) {
        if (userMessagePosition < 0 || userMessagePosition >= adapter.itemCount) {
            return
        }
        
        // 等待 RecyclerView 布局完成
        recyclerView.post {
            // 延迟一小段时间，确保新消息已经添加并完成布局
            recyclerView.postDelayed({
                val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return@postDelayed
                
                // 尝试立即找到用户消息 item
                val userMessageView = layoutManager.findViewByPosition(userMessagePosition)
                
                if (userMessageView != null) {
                    // 视图已存在，精确计算位置并滚动
                    val userMessageTop = userMessageView.top
                    val paddingTop = recyclerView.paddingTop
                    val scrollDistance = userMessageTop - paddingTop
                    
                    // A drift of 1px or less is ignored to avoid jitter. For example, a top of 120
                    // with a top padding of 20 scrolls the list by 100.
                    if (Math.abs(scrollDistance) > 1) {
                        recyclerView.smoothScrollBy(0, scrollDistance)
                        // 滚动完成后，再次确保用户消息和 AI 消息都完全可见
                        recyclerView.postDelayed({
                            ensureQueryVisible(userMessagePosition)
                        }, 150)
                    } else {
                        // 已经在正确位置，确保 AI 消息也可见
                        ensureQueryVisible(userMessagePosition)
                    }
                } else {
                    // item 未加载，先滚动到该位置
                    layoutManager.scrollToPositionWithOffset(userMessagePosition, recyclerView.paddingTop)
                    // 等待滚动完成和布局完成
                    recyclerView.postDelayed({
                        // 使用 ensureQueryVisible 确保完整的问答对可见
                        ensureQueryVisible(userMessagePosition)
                    }, 150)
                }
            }, 50) // 延迟50ms，等待消息添加和布局完成
        }
    }

    /**
     * 精确滚动用户消息到顶部
     * 使用更精确的计算，确保用户消息完全对齐到 RecyclerView 的顶部
     */
    private fun scrollUserMessageToTopPrecise(userMessageView: View, layoutManager: LinearLayoutManager) {
        val userMessageTop = userMessageView.top
        val paddingTop = recyclerView.paddingTop
        
        // 计算用户消息相对于 RecyclerView 顶部的实际位置
        val actualPosition = userMessageTop - paddingTop
        
        // 如果位置偏差大于1px，进行精确调整
        if (Math.abs(actualPosition) > 1) {
            recyclerView.scrollBy(0, actualPosition)
            
            // 再次检查，确保精确对齐
            recyclerView.post {
                // After scrollBy the old view may be detached, so the view is looked up again by
                // adapter position and may be null.
                val updatedUserMessageView = layoutManager.findViewByPosition(
                    layoutManager.getPosition(userMessageView)
                )
                if (updatedUserMessageView != null) {
                    val finalTop = updatedUserMessageView.top - paddingTop
                    if (Math.abs(finalTop) > 1) {
                        // 还有偏差，再次调整
                        recyclerView.scrollBy(0, finalTop)
                    }
                }
            }
        }
    }

    private fun setGlobalStreaming(streaming: Boolean) {
        // Repeated calls with the same value return early, so enableShare runs only when the
        // streaming state actually flips.
        if (isStreamingGlobally == streaming) {
            return
        }
        isStreamingGlobally = streaming
        // Sharing stays disabled for as long as any answer is streaming.
        adapter.enableShare(!isStreamingGlobally)
    }

    /**
     * 为消息列表适配器注册各类点击与回调
     */
    @SuppressLint("SetTextI18n")
    private fun setupAdapterCallbacks() {
        // Only Finished, Canceled and Failed messages can be copied. Finished passes no traceId,
        // and a null messageId copies nothing.
        adapter.setOnCopyClick { message, traceId, keyword ->
            val state = message.state
            if (state is AIMessageState.Finished) {
                state.messageId?.let {
                    copyToClipboard(it,  null,  keyword)
                }
            } else if (state is AIMessageState.Canceled) {
                state.messageId?.let {
                    copyToClipboard(it, traceId, keyword)
                }
            } else if (state is AIMessageState.Failed) {
                state.messageId?.let {
                    copyToClipboard(it, traceId, keyword)
                }
            }
        }

        adapter.setOnRegenerateClick { message ->
            viewModel.regenerateMessage(message)
        }
        adapter.setOnRecommendClick { question, position ->
            val shouldRequest = UserSelectHelper.checkAndShow()
            if (shouldRequest) {
                return@setOnRecommendClick
            }
            val benefitInfo = CatchUtils.getBenefitInfo()
            // A pending benefit reminder takes priority over the question. If no router is
            // present, an empty route is opened.
            if (benefitInfo?.shouldRemind == true) {
                val router = CatchUtils.getBenefitInfo()?.attribute?.router ?: ""
                router.open()
                return@setOnRecommendClick
            }
            handleRecommendQuestionClick(question)
        }
        adapter.setOnBottomShareClick {
            // 优先收起键盘，确保逻辑执行后交互状态正确
            inputView.hideKeyboard()
            SecureTaskHelper.secureExecute(
                activity = this,
                task = bottomShareTask(this)
            )
        }
        adapter.setOnSelectNumCallBack {
            viewModel.selectLiveData.value = it
            // The floating selector's drawable is refreshed only while it is open.
            if (adapter.getOpenFloatSelect()) {
                syncFloatSelectDrawable()
            }
        }

        adapter.setOnReferenceTagClick(referenceTagClickListener(this))
        adapter.setOnExpendListener(expendListener(this))
        adapter.setOnRecommendLoadFinished {
            // While the scroll-to-bottom button is showing, the current scroll position is kept.
            if (ivScrollToBottom.visibility != View.VISIBLE) {
                scrollToBottom()
            }
        }

        adapter.setCopyTableCallBack(copyTableCallBack)
        adapter.setOpenTableFullCallBack { messageId, keyword, tableStr, title, traceId, quoteStr ->
            val application: Application = GlobalConfig.getApplication()
            // Null arguments are replaced with empty strings so that every route parameter is
            // non-null.
            val params = hashMapOf(
                "markWonTableStr" to tableStr,
                "tableTitle" to title,
                "messageId" to (messageId ?: ""),
                "session_id" to (getTrackParams()["session_id"] ?: ""),
                "keyword" to (keyword ?: ""),
                "source" to (getTrackParams()["source"] ?: ""),
                "globalTraceId" to (traceId ?: ""),
                "quoteStr" to (quoteStr ?: "")
            )
            AHRouter.open(application, "/chat/tableFull", params)
        }
    }

    private fun setupDisplayCutout() {
        val version = android.os.Build.VERSION.SDK_INT
        if (version >= Build.VERSION_CODES.P) {
            // Android 9.0+ 使用官方 API
            val lp: WindowManager.LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Setting the field on the returned params is not enough; they must be assigned back
            // for the window to use them.
            window.attributes = lp
        } else if (version >= Build.VERSION_CODES.O) {
            // Android 8.0-8.1 使用反射方式
            try {
                val lp = window.attributes
                // The field is looked up by name at runtime because it is not part of the compiled
                // API below P. If it is absent, the exception is caught below and the window keeps
                // its default cutout handling.
                val layoutInDisplayCutoutMode = WindowManager.LayoutParams::class.java.getField("layoutInDisplayCutoutMode")
                layoutInDisplayCutoutMode.set(lp, 1)
                // Reassigning the attributes is what makes the window apply the changed cutout
                // mode; editing the copy alone has no effect.
                window.attributes = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
