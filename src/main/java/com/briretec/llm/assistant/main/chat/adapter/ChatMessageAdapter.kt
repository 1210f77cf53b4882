/*
 * Feeds a RecyclerView with chat answers, each shown in a ChatAnswerView inflated from a single
 * layout. Callers change the list through the add, prepend, remove and set methods, and each of
 * these sends a matching notify call. State and share changes go out as partial payloads that
 * update already bound views without a full rebind. Each bind rewires the answer view's callbacks
 * to this adapter's listener fields, and click ids are resolved against the current list. Holders
 * share the selected-id list, the pager mode, the share flag and an update-type flag that decides
 * which height bind passes.
 */
package com.briretec.llm.assistant.main.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.ChatPagerModeEnum
import com.briretec.llm.assistant.main.chat.view.ChatAnswerView
import com.briretec.llm.assistant.main.network.model.ChunkInfoData
import com.briretec.llm.assistant.main.utils.moveToPosition

class ChatMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list in display order, where RecyclerView position i is messages[i]; state and
     * session updates replace entries with copies, so a message captured at bind time may no
     * longer be the stored instance.
     */
    private val messages = mutableListOf<ChatMessage>()

    /**
     * Height handed to bindMessage during incremental updates; stays 0 until setRecycleViewHeight
     * is called.
     */
    private var mRecycleViewHeight = 0

    /**
     * Set to 0 by setMessages and to 1 by add, prepend and state updates; bind reads it to choose
     * between passing 0 or mRecycleViewHeight as the height.
     */
    private var recycleViewUpdateType = 0

    /**
     * Non-null only while attached; refreshTheme does nothing while it is null.
     */
    private var mRecycleView: RecyclerView? = null

    private var onCopyClick: ((ChatMessage.AIMessage, String?, String?) -> Unit)? = null

    private var onRegenerateClick: ((ChatMessage.AIMessage) -> Unit)? = null

    private var onRecommendClick: ((String, Int) -> Unit)? = null

    //知识引用点击事件
    private var onReferenceTagClick: ((ChatMessage.AIMessage, String, Int, Set<String>, ChunkInfoData?) -> Unit)? = null

    //问答列表点击展开事件
    private var onExpendListener: (() -> Unit)? = null

    private var copyTableCallBack: ((String?, String?) -> Unit)? = null

    private var openTableFullCallBack: ((String?, String?, String, String, String?, String?) -> Unit)? = null

    //分享事件
    private var onBottomShareClick: (() -> Unit)? = null

    //推荐item加载完成回调
    private var onRecommendLoadFinished: (() -> Unit)? = null

    //选择数量变化回调
    private var onSelectNumCallBack: ((Int) -> Unit)? = null

    /**
     * While false, onShareClick scrolls to the shared message before adding it to the selection.
     */
    private var openFloatSelect: Boolean = false

    /**
     * Selected ids, matched against serverMessageId when binding; it is an ArrayList, so an id
     * added twice is counted twice in the size reported to onSelectNumCallBack.
     */
    val mSelectMessageIds : MutableList<String> by lazy {
        ArrayList<String>()
    }

    private var mChatPagerModeEnum : ChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE

    private var enableShare : Boolean = true //是否可分享

    /**
     * Marks incremental mode, so the new last item binds with the stored height.
     */
    fun addMessage(message: ChatMessage) {
        messages.add(message)
        recycleViewUpdateType = 1
        notifyItemInserted(messages.size - 1)
    }

    /**
     * Empty input returns before the flag changes; for example, 3 existing plus 2 new notifies the
     * range (3, 2).
     */
    fun addMessages(newMessages: List<ChatMessage>) {
        if (newMessages.isEmpty()) {return}
        val startPosition = messages.size
        messages.addAll(newMessages)
        recycleViewUpdateType = 1
        notifyItemRangeInserted(startPosition, newMessages.size)
    }

    /**
     * Leaves recycleViewUpdateType and mSelectMessageIds as they were.
     */
    fun clearMessages() {
        val previousSize = messages.size
        if (previousSize == 0) return
        messages.clear()
        notifyItemRangeRemoved(0, previousSize)
    }

    /**
     * The payload makes bound holders only toggle their share bar through updateShareState, while
     * later full binds read enableShare directly.
     */
    fun enableShare(enable: Boolean) {
        enableShare = enable
        notifyItemRangeChanged(
            0,
            itemCount,
            ChatMessagePayload.ShareStateUpdate(enable)
        )
    }

    /**
     * Without isRefresh, only items bound later see SELECT_MODE, and visible items keep their old
     * mode until rebound.
     */
    fun enterSelectMode(isRefresh : Boolean = false) {
        mChatPagerModeEnum = ChatPagerModeEnum.SELECT_MODE
        if (isRefresh) {
            notifyItemRangeChanged(0, itemCount)
        }
    }

    fun exitSelectMode() {
        mChatPagerModeEnum = ChatPagerModeEnum.NORMAL_MODE
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * last() throws NoSuchElementException on an empty list.
     */
    fun findLastMessageId() : String {
        return messages.last().id
    }

    /**
     * Returns -1 when there is no AI message.
     */
    fun findLatestAIMessagePosition(): Int {
        return messages.indexOfLast { it is ChatMessage.AIMessage }
    }

    fun findPositionById(messageId: String): Int {
        return messages.indexOfFirst { it.id == messageId }
    }

    fun getCopyTableCallBack(): ((String?, String?) -> Unit)? {
        return copyTableCallBack
    }

    fun getFirstUserQuestion(): String? {
        // Picks the AI message with the lowest roundIndex and returns null when there are none.
        return messages.filterIsInstance<ChatMessage.AIMessage>().minByOrNull { it.roundIndex }?.userChat
    }

    override fun getItemCount() = messages.size

    fun getLatestAIMessage(): ChatMessage.AIMessage? {
        return messages.findLast { it is ChatMessage.AIMessage } as? ChatMessage.AIMessage
    }

    fun getMChatPagerModeEnum(): ChatPagerModeEnum {
        return mChatPagerModeEnum
    }

    fun getMaxRoundIndex(): Int {
        // Returns -1 on an empty list, whereas getMinRoundIndex returns 0 in that case.
        return messages.maxOfOrNull { it.roundIndex } ?: -1
    }

    fun getMessage(position: Int): ChatMessage? {
        return messages.getOrNull(position)
    }

    // 根据消息ID获取消息
    fun getMessageById(messageId: String): ChatMessage.AIMessage? {
        return messages.filterIsInstance<ChatMessage.AIMessage>().find {
            it.id == messageId
        }
    }

    /**
     * Returns a snapshot copy, so later adapter changes do not show in it.
     */
    fun getMessages(): List<ChatMessage> = messages.toList()

    fun getMinRoundIndex(): Int {
        return messages.minOfOrNull { it.roundIndex } ?: 0
    }

    fun getNonSuccessMessages(): List<String> {
        // Collects server ids of AI messages whose state is not Finished, with a missing id mapped
        // to an empty string, so the result size always equals the count of unfinished AI
        // messages.
        return messages.filterIsInstance<ChatMessage.AIMessage>().filter {
            it.state !is AIMessageState.Finished
        }.map { it.serverMessageId ?: "" }
    }

    fun getOnBottomShareClick(): (() -> Unit)? {
        return onBottomShareClick
    }

    fun getOnCopyClick(): ((ChatMessage.AIMessage, String?, String?) -> Unit)? {
        return onCopyClick
    }

    fun getOnExpendListener(): (() -> Unit)? {
        return onExpendListener
    }

    fun getOnRecommendClick(): ((String, Int) -> Unit)? {
        return onRecommendClick
    }

    fun getOnRecommendLoadFinished(): (() -> Unit)? {
        return onRecommendLoadFinished
    }

    fun getOnReferenceTagClick(): ((ChatMessage.AIMessage, String, Int, Set<String>, ChunkInfoData?) -> Unit)? {
        return onReferenceTagClick
    }

    fun getOnRegenerateClick(): ((ChatMessage.AIMessage) -> Unit)? {
        return onRegenerateClick
    }

    fun getOnSelectNumCallBack(): ((Int) -> Unit)? {
        return onSelectNumCallBack
    }

    fun getOpenFloatSelect(): Boolean {
        return openFloatSelect
    }

    fun getOpenTableFullCallBack(): ((String?, String?, String, String, String?, String?) -> Unit)? {
        return openTableFullCallBack
    }

    fun getScreenshotMessages(): List<ChatMessage> {
        // 返回包含AI消息的消息列表
        return messages.filterIsInstance<ChatMessage.AIMessage>()
    }

    fun hasScreenshotContent(): Boolean {
        return messages.any { it is ChatMessage.AIMessage }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecycleView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type exists, so every stored entry is cast to AIMessage and every holder
        // to AIMessageViewHolder; a non-AI message at a bound position fails the cast.
        val message = messages[position] as ChatMessage.AIMessage
        (holder as AIMessageViewHolder).bind(message, position)
    }

    /**
     * viewType is not used, and every row gets the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_chat_ai_message, parent, false)
        return AIMessageViewHolder(view)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mRecycleView = null
    }

    /**
     * 批量加载历史数据
     */
    fun prependMessages(newMessages: List<ChatMessage>) {
        // Inserts at the front and keeps newMessages' own order; for example, 4 existing plus 3
        // older ones moves the old items to positions 3 to 6 and notifies (0, 3).
        if (newMessages.isEmpty()) return
        messages.addAll(0, newMessages)
        recycleViewUpdateType = 1
        notifyItemRangeInserted(0, newMessages.size)
    }

    fun refreshTheme() {
        // Refreshes Markwon on the holders currently attached, then rebinds everything so the
        // other holders pick up the theme on their next bind.
        mRecycleView?.let {
            for (i in 0 until it.childCount) {
                val holder = it.getChildViewHolder(it.getChildAt(i))
                if (holder is AIMessageViewHolder) {
                    holder.refreshMarkwon()
                }
            }
            notifyDataSetChanged()
        }
    }

    fun removeMessage(messageId: String) {
        // An unknown id finds -1 and is ignored.
        val position = findPositionById(messageId)
        if (position >= 0) {
            messages.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun removeOldestMessages(count: Int) {
        // The count is clamped to the list size; for example, 5 messages with count 8 removes 5
        // and notifies (0, 5).
        if (count <= 0 || messages.isEmpty()) return
        val removeCount = minOf(count, messages.size)
        repeat(removeCount) {
            messages.removeAt(0)
        }
        notifyItemRangeRemoved(0, removeCount)
    }

    fun setCopyTableCallBack(callBack: ((String?, String?) -> Unit)?) {
        copyTableCallBack = callBack
    }

    fun setMessages(newList: List<ChatMessage>) {
        // Full replacement sets update type 0, so every following bind passes height 0 until an
        // incremental change sets it back to 1.
        messages.clear()
        messages.addAll(newList)
        recycleViewUpdateType = 0
        notifyDataSetChanged()
    }

    /**
     * 设置分享点击事件监听
     * @param listener
     */
    fun setOnBottomShareClick(listener: (() -> Unit)?) {
        this.onBottomShareClick = listener
    }

    /**
     * 设置复制按钮点击监听
     */
    fun setOnCopyClick(listener: ((ChatMessage.AIMessage, String?, String?) -> Unit)?) {
        this.onCopyClick = listener
    }

    /**
     * 设置展开事件监听
     * @param listener
     */
    fun setOnExpendListener(listener: (() -> Unit)?) {
        this.onExpendListener = listener
    }

    /**
     * 设置推荐点击监听
     */
    fun setOnRecommendClick(listener: ((String, Int) -> Unit)?) {
        this.onRecommendClick = listener
    }

    fun setOnRecommendLoadFinished(listener: (() -> Unit)?) {
        this.onRecommendLoadFinished = listener
    }

    /**
     * 设置知识引用点击事件监听
     * @param listener
     */
    fun setOnReferenceTagClick(listener: ((ChatMessage.AIMessage, String, Int, Set<String>, ChunkInfoData?) -> Unit)?) {
        this.onReferenceTagClick = listener
    }

    /**
     * 设置重新生成点击
     */
    fun setOnRegenerateClick(listener: ((ChatMessage.AIMessage) -> Unit)?) {
        this.onRegenerateClick = listener
    }

    /**
     * 设置选择变化回调
     */
    fun setOnSelectNumCallBack(listener: ((Int) -> Unit)?) {
        this.onSelectNumCallBack = listener
    }

    fun setOpenTableFullCallBack(callBack: ((String?, String?, String, String, String?, String?) -> Unit)?) {
        openTableFullCallBack = callBack
    }

    fun setRecycleViewHeight(height: Int) {
        mRecycleViewHeight = height
    }

    /**
     * 更新消息状态
     */
    fun updateMessageState(messageId: String, state: AIMessageState) {
        val position = findPositionById(messageId)
        if (position >= 0 && messages[position] is ChatMessage.AIMessage) {
            val message = messages[position] as ChatMessage.AIMessage
            recycleViewUpdateType = 1
            // For Idle, the height and last-data flags are cleared on the stored object, an Idle
            // copy is stored briefly and Idle is sent in the payload. A copy holding the previous
            // state is then stored again. The view receives Idle through updateState, but the list
            // entry keeps its old state, so a Finished message still counts as Finished in
            // getNonSuccessMessages and on later full binds.
            if (state is AIMessageState.Idle) {
                message.isNeedSetHeight = false
                message.isLastData = false
                val oldState = message.state
                messages[position] = message.copy(state = state)
                notifyItemChanged(
                    position,
                    ChatMessagePayload.StateUpdate(state)
                )
                //处理完状态后再赋值给messages
                messages[position] = message.copy(state = oldState)
            } else {
                // Any other state is both stored and pushed to the bound view.
                messages[position] = message.copy(state = state)
                notifyItemChanged(position, ChatMessagePayload.StateUpdate(state))
            }
        }
    }

    /**
     * 更新sessionId
     */
    fun updateSessionId(messageId: String, sessionId: String) {
        // Updates the data only; no notify is sent, so the bound view shows the new session id
        // only after it rebinds.
        val position = findPositionById(messageId)
        if (position >= 0 && messages[position] is ChatMessage.AIMessage) {
            val message = messages[position] as ChatMessage.AIMessage
            messages[position] = message.copy(sessionId = sessionId)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // No payload means a full bind, and super routes it to the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }
        // Several payloads can be merged for one position and are applied in order, so the last
        // StateUpdate wins.
        payloads.forEach { payload ->
            when (payload) {
                is ChatMessagePayload.StateUpdate -> {
                    if (holder is AIMessageViewHolder) {
                        holder.updateState(payload.state)
                    }
                }
                is ChatMessagePayload.ShareStateUpdate -> {
                    if (holder is AIMessageViewHolder) {
                        holder.updateShareState(payload.enable)
                    }
                }
            }
        }
    }

    inner class AIMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val answerView = itemView.findViewById<ChatAnswerView>(R.id.chat_answer_view)

        private var currentMessage: ChatMessage.AIMessage? = null

        fun bind(message: ChatMessage.AIMessage, position: Int) {
            currentMessage = message

            answerView.apply {
                // Listeners are reassigned on every bind, so a recycled view always reports to
                // this adapter's current listener fields.
                onSelectClick = { messageId, isSelect ->
                    if (isSelect) {
                        mSelectMessageIds.add(messageId)
                    } else {
                        mSelectMessageIds.remove(messageId)
                    }
                    this@ChatMessageAdapter.onSelectNumCallBack?.invoke(mSelectMessageIds.size)
                }

                // Adds the message's server id to the selection, with null stored as an empty
                // string, reports the new count and opens the share flow. When openFloatSelect is
                // false it first scrolls to the entry whose serverMessageId matches, and that
                // lookup casts every entry to AIMessage.
                onShareClick = {messageId->
                    if (!openFloatSelect) {
                        val index = messages.indexOfFirst { (it as ChatMessage.AIMessage).serverMessageId == messageId }
                        mRecycleView!!.moveToPosition(index)
                    }
                    mSelectMessageIds.add(messageId ?: "")
                    this@ChatMessageAdapter.onSelectNumCallBack?.invoke(mSelectMessageIds.size)
                    this@ChatMessageAdapter.onBottomShareClick?.invoke()
                }

                // 设置点击监听器
                onCopyClick = { messageId, content, userChat ->
                    messages.firstOrNull { it.id == messageId }?.let {
                        // The outer listener gets the entry looked up by id at click time rather
                        // than the bind-time message, because state updates replace entries with
                        // copies; if the id is no longer in the list, the click is dropped.
                        this@ChatMessageAdapter.onCopyClick?.invoke(it as ChatMessage.AIMessage, content, userChat)
                    }
                }

                onRegenerateClick = { message ->
                    messages.firstOrNull { it.id == message }?.let {
                        // Same lookup as copy, so regeneration acts on the current stored copy of
                        // the message.
                        this@ChatMessageAdapter.onRegenerateClick?.invoke(it as ChatMessage.AIMessage)
                    }
                }

                // Passed through unchanged, with no lookup against the list.
                onRecommendItemClick = { text, agentId ->
                    this@ChatMessageAdapter.onRecommendClick?.invoke(text, agentId)
                }

                onReferenceTagClick = { messageId, url, textIndex, textPosition, chunkData ->
                    messages.firstOrNull { it.id == messageId }?.let {
                        this@ChatMessageAdapter.onReferenceTagClick?.invoke(
                            it as ChatMessage.AIMessage,
                            url,
                            textIndex,
                            textPosition,
                            chunkData
                        )
                    }
                }

                onExpendListener = {
                    this@ChatMessageAdapter.onExpendListener?.invoke()
                }

                onRecommendLoadFinished = {
                    this@ChatMessageAdapter.onRecommendLoadFinished?.invoke()
                }

                // Table callbacks pass through unchanged; a null outer callback makes the click do
                // nothing.
                copyTableCallBack = { messageId, tableContent ->
                    this@ChatMessageAdapter.copyTableCallBack?.invoke(messageId, tableContent)
                }
                openTableFullCallBack = { messageId, chatText, tableContent, tableTitle, dimName, measureName ->
                    this@ChatMessageAdapter.openTableFullCallBack?.invoke(messageId, chatText, tableContent, tableTitle, dimName, measureName)
                }

                // The view asks for the count lazily, so it sees selections made from other items
                // since this bind.
                totalSelectCount = {
                    mSelectMessageIds.size
                }

                //绑定数据
                //如果messages全部填充完，那么走这一步就不用计算高度了
                if (recycleViewUpdateType == 0) {
                    // The second argument is the height, 0 after a full replacement and
                    // mRecycleViewHeight otherwise. The third flags the first row, and selection
                    // is matched by serverMessageId.
                    bindMessage(message, 0, position == 0, false, mChatPagerModeEnum, mSelectMessageIds.contains(message.serverMessageId), enableShare)
                } else {
                    bindMessage(message, mRecycleViewHeight, position == 0, false, mChatPagerModeEnum, mSelectMessageIds.contains(message.serverMessageId), enableShare)
                }
            }
        }

        fun onParentScroll(parent: RecyclerView) {
            answerView.onParentScroll(parent)
        }

        // 刷新Markwon样式（主题切换时调用）
        fun refreshMarkwon() {
            answerView.refreshMarkwon()
        }

        fun updateShareState(enable: Boolean) {
            // Called from the ShareStateUpdate payload, so only the share bar changes and the
            // message content is not rebound.
            answerView.setBarShareEnabled(enable)
        }

        /**
         * 处理状态更新
         */
        fun updateState(state: AIMessageState) {
            // Called from the StateUpdate payload; the view gets the state carried by the payload,
            // which for Idle differs from the state kept in the list.
            answerView.updateState(state)
        }
    }
}
