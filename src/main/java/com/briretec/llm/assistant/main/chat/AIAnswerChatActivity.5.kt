package com.briretec.llm.assistant.main.chat

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.adapter.ChatMessageAdapter
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.model.MessageLoadType
import com.briretec.llm.assistant.main.chat.utils.SmartScrollHelper
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.MarkdownReferenceChunkUtils
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.mvvm.BaseActivity
import org.json.JSONArray

/**
 * AI对话页
 */
@Route(path = "/main/qa")
class AIAnswerChatActivity : BaseActivity<ChatRepository, AIAnswerChatViewModel>() {

    private lateinit var adapter: ChatMessageAdapter

    private lateinit var recyclerView: RecyclerView

    // The QA request report has been reported (to avoid duplicate reports)
    private var qaRequestReportedMap: MutableSet<String>

    // Posted at most once per animation frame by postUpdateFloatSelect to reduce the update frequency
    private val updateFloatSelectAction: Runnable
    private var floatSelectDirty = false

    /**
     * Tells whether the newest AI answer's markdown extends past the visible list area. Example:
     * list top 200, height 1000, paddingBottom 150 gives safeBottom 1050; a markdown bottom of
     * 1100 counts as overflow.
     */
    private fun isLatestAIMessageOverflow(): Boolean {
        val aiPos = adapter.findLatestAIMessagePosition()
        if (aiPos < 0) return false
        val itemView = layoutManager.findViewByPosition(aiPos)
        if (itemView == null) {
            // Item not laid out: it overflows only if it lies below the last visible item
            return aiPos > layoutManager.findLastVisibleItemPosition()
        }
        val chatAnswerView = itemView.findViewById<ChatAnswerView>(R.id.chat_answer_view) ?: return false
        val markdownBottom = chatAnswerView.getMarkdownBottomInWindow()
        // A negative bottom is treated as "no position known" and never as overflow.
        if (markdownBottom < 0) return false
        val rvLocation = IntArray(2)
        recyclerView.getLocationInWindow(rvLocation)
        val recyclerViewTop = rvLocation[1]
        val recyclerViewBottom = recyclerViewTop + recyclerView.height
        val safeBottom = recyclerViewBottom - recyclerView.paddingBottom
        return markdownBottom > safeBottom
    }

    private lateinit var layoutManager: LinearLayoutManager

    private fun setupRecyclerView() {
        adapter.setRecycleViewHeight(recyclerView.height)
        recyclerView.run {
            // Item animations are off, so change notifications redraw rows in place.
            itemAnimator = null
            setItemViewCacheSize(5) // Cache more Views to reduce rebinding
            this.layoutManager = this@AIAnswerChatActivity.layoutManager
            adapter = this@AIAnswerChatActivity.adapter
        }
    }

    private fun isTouchInsideView(view: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val tapX = event.rawX.toInt()
        val tapY = event.rawY.toInt()

        val left = location[0]
        val top = location[1]
        val right = left + view.width
        val bottom = top + view.height

        // Ranges are inclusive, so a touch exactly on the right or bottom edge counts as inside.
        return tapX in left..right && tapY in top..bottom
    }

    /**
     * Determine whether the current touch point hits the tv_user_chat text area
     */
    private fun isTouchOnUserChatView(rawX: Int, rawY: Int): Boolean {
        val rvMessages = findViewById<RecyclerView>(R.id.rv_messages) ?: return false
        val locationRv = IntArray(2)
        rvMessages.getLocationOnScreen(locationRv)
        // Converts screen coordinates to coordinates relative to the list, which
        // findChildViewUnder expects.
        val childX = (rawX - locationRv[0]).toFloat()
        val childY = (rawY - locationRv[1]).toFloat()
        val child = rvMessages.findChildViewUnder(childX, childY) ?: return false
        val tvUserChat = child.findViewById<View>(R.id.tv_user_chat) ?: return false

        val rect = Rect()
        // Only the currently visible part of the text counts as a hit.
        tvUserChat.getGlobalVisibleRect(rect)
        return rect.contains(rawX, rawY)
    }

    private fun onClickSubscriptReference(
        currentMessage: ChatMessage.AIMessage,
        sort: String,
        index: Int,
        refTagList: Set<String>,
        chunkInfo: ChunkInfoData?,
    ) {
        log("onClickReference: index=$index, sort=$sort, refTagList=$refTagList", TAG)
        // References only open once the answer has finished streaming.
        if (currentMessage.state !is AIMessageState.Finished) {
            return
        }
        // Keeps the part before the first colon of each tag, so "3:12" becomes "3". A tag without
        // a colon is used whole.
        val docIdList = refTagList.map { tag -> tag.split(":")[0] }.toSet()
        val citationFilterList = currentMessage.references?.filter { it.sort in docIdList }
        val referenceDocs = citationFilterList?.find { it.sort == sort }
        // No dialog opens unless the clicked sort is among the references named by the tags.
        if (referenceDocs == null) {
            return
        }
        // Chunk fields are cleared first so values from an earlier click don't remain on these
        // shared reference objects.
        citationFilterList?.forEach { item ->
            item.chunkInfo = null
            item.chunk = null
            item.translateChunk = null
            val chunkData = currentMessage.chunkData
            // An image chunk is attached only when the clicked chunk has an image URL. It is
            // matched by id in the finished chunk list.
            if (!chunkInfo?.imageUrl.isNullOrBlank()) {
                val finishedItem = currentMessage.state as AIMessageState.Finished
                item.chunkInfo =
                    finishedItem.chunkList?.find { chunkInfo?.id == it.id }
            }
            if (!chunkData?.originalContent.isNullOrEmpty() && !chunkData?.citations.isNullOrEmpty()) {
                val eventMap = chunkData!!.citations!![item.docId]
                if (eventMap != null) {
                    item.chunk = MarkdownReferenceChunkUtils.findChunk(chunkData.originalContent!!, sort, index, eventMap)
                    // Fallback: use the found chunk's id, but keep the match only if it carries an
                    // image URL.
                    if (item.chunkInfo == null && item.chunk != null) {
                        if (!item.chunk!!.chunkId.isNullOrBlank()) {
                            val finishedItem = currentMessage.state as AIMessageState.Finished
                            finishedItem.chunkList?.find {
                                item.chunk!!.chunkId == it.id
                            }?.let {
                                if (!it.imageUrl.isNullOrBlank()) {
                                    item.chunkInfo = it
                                }
                            }
                        }
                    }
                }
            }
        }
        // Not null here, because referenceDocs was found in this list.
        showQuoteListDialog(currentMessage, citationFilterList!!, sort)
    }

    private fun onShareClick(
        shareType: ShareType,
        shareContent: ShareUtils.ShareContent,
    ) {
        log("onShareClick: ${shareType.value}")
        if (shareType == ShareType.SHARE_SCREENSHOT) {
            // The callback runs this method again with the chosen type. Tracking below still runs
            // for the screenshot type itself.
            handleScreenshotShare(shareContent) {
                onShareClick(it, shareContent)
            }
        }
        trackClicked(
            pageCode = pageName(),
            eventId = "/BrireTecMall.ali_dr.qa_ai_summary_share_wx_clk",
            spmCode = "a2jk0e.qa.ai_summary_share.clk",
            params = {
                putAll(trackParams)
                put("type", shareType.value)
                put("message_id_list", JSONArray(viewModel.getSelectMessageId()).toString())
                if (!shareContent.originUrl.isNullOrEmpty()) {
                    put("share_url", shareContent.originUrl.toString())
                }
                activity?.intent?.getStringExtra("originUri")?.let {
                    put("url", "exampleapp://page.example${it}")
                }
                put(
                    "globalTraceIdList",
                    viewModel.getAllFinishedMessage().mapNotNull { (it.state as? AIMessageState.Finished)?.globalTraceId }.toJsonString(),
                )
            },
        )

        // These share types keep select mode active. Every other type ends it.
        if (shareType == ShareType.SHARE_WX_COPY ||
            shareType == ShareType.SHARE_SCREENSHOT ||
            shareType == ShareType.SHARE_IMG_WX
        ) {
            return
        }
        cancelSelectMode()
    }

    private fun postUpdateFloatSelect() {
        // While the flag is set, further calls return without posting, so many calls within one
        // frame post the action only once. The flag must be cleared again before another post can
        // happen.
        if (floatSelectDirty) return
        floatSelectDirty = true
        recyclerView.postOnAnimation(updateFloatSelectAction)
    }

    private fun reportRequest(
        source: String,
        messageId: String,
        msgType: MessageLoadType,
        keyword: String,
        globalTraceId: String? = null,
    ) {
        // Each message id is reported at most once. The id is recorded before tracking, so
        // repeated calls for the same message send nothing.
        if (!qaRequestReportedMap.contains(messageId)) {
            qaRequestReportedMap.add(messageId)

            trackClicked(
                pageCode = pageName(),
                eventId = "/BrireTecMall.ali_dr.qa_request",
                spmCode = "a2jk0e.qa.request.0",
                params = {
                    putAll(trackParams)
                    put("message_id", messageId)
                    put("msg_send_type", msgType.type)
                    put("question_id", messageId)
                    put("source", source)
                    put("keyword", keyword)
                    put("globalTraceId", globalTraceId ?: "")
                    put("has_audio", if (viewModel.asrUsed) "1" else "0")
                    put("img_count", (viewModel.currentStreamingMsg?.chatImageInfoList?.size ?: 0).toString())
                },
            )
        }
        // The voice-input flag is reset on every call, even when the report was skipped as a
        // duplicate.
        viewModel.asrUsed = false
    }

    /**
     * 恢复所有问答框的选择框显示
     */
    private fun restoreAllSelectViewsVisibility() {
        val visibility = if (adapter.mChatPagerModeEnum == ChatPagerModeEnum.SELECT_MODE)
            android.view.View.VISIBLE
        else
            android.view.View.GONE

        // Only attached children are updated here.
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val holder = recyclerView.getChildAt(i)
            val chatAnswerView = holder.findViewById<com.briretec.llm.assistant.main.chat.view.ChatAnswerView>(R.id.chat_answer_view)
            chatAnswerView?.getQuerySelectView()?.visibility = visibility
            chatAnswerView?.getAnswerSelectView()?.visibility = visibility
        }
    }

    private fun scrollToBottom() {
        SmartScrollHelper.smartScrollToBottom(recyclerView, smooth = true)
    }

    companion object {
        // 修改底部间隙
        @JvmStatic
        private fun applyBottomInset(v: View, insets: WindowInsets): WindowInsets {
            // The stable bottom inset becomes bottom padding while the other paddings are kept.
            val top = insets.stableInsetBottom.toInt()
            v.updatePadding(
                left = v.paddingLeft,
                top = v.paddingTop,
                right = v.paddingRight,
                bottom = top
            )
            // The insets are returned unconsumed, so child views still receive them.
            return insets
        }
    }
}
