/*
 * Keeps a cache of finished AI history messages for one session, keyed by round index (0 is the
 * oldest), and fills it from a paged history request so the chat can scroll both ways. initialize
 * must run first: it resets all state, reads totalSize from a descending first page, then either
 * loads everything (at most 4 messages) or caches the newest and the oldest page. getMessages and
 * its oldest and latest wrappers find the uncached gaps in a range and fetch the ascending pages
 * that cover them. cacheMessage adds live rounds and can extend the known total. Every network
 * call goes through requestFromServer, which turns the callback-based request into a suspend call.
 */
package com.briretec.llm.assistant.main.chat.cache

import com.briretec.llm.assistant.main.chat.ChatRecommendDataManager
import com.briretec.llm.assistant.main.chat.model.AIMessageState
import com.briretec.llm.assistant.main.chat.model.ChatMessage
import com.briretec.llm.assistant.main.chat.model.HistoryMessageConverter
import com.briretec.llm.assistant.main.chat.stream.ChatResult
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.QaHistoryInData
import com.briretec.llm.assistant.main.network.model.QaHistoryOutData
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * 双向滚动历史消息缓存管理器
 */
class ChatHistoryCacheManager {
    companion object {
        private const val TAG = "ChatHistoryCacheManager"
        /**
         * loadRange's page math relies on ascending pages of this size, so index i is on page i /
         * PAGE_SIZE + 1. For example, index 5 is on page 3, which holds indices 4..5.
         */
        const val PAGE_SIZE = 2
    }

    /**
     * Sorted by roundIndex, so the first and last keys are the lowest and highest cached rounds.
     * Only messages in a terminal state are ever stored here.
     */
    private val messageCache = sortedMapOf<Int, ChatMessage.AIMessage>()
    /**
     * The valid index range for getMessages is 0..serverTotalSize-1. It is set from the server's
     * totalSize and grown by cacheMessage.
     */
    private var serverTotalSize = 0
    /**
     * Starts at the server total and goes up by one for each cacheMessage call that passes the
     * terminal-state check.
     */
    private var mSessionFinishTotalSize = 0
    fun totalFinishSize() = mSessionFinishTotalSize
    private var currentSessionId: String? = null
    private var isInitialized = false

    private val mtop = MtopBusiness()
    /**
     * isFullyLoaded is true only when loadAll produced the result. In that case totalSize is the
     * converted message count rather than the server total.
     */
    data class InitResult(
        val initialMessages: List<ChatMessage.AIMessage>,
        val totalSize: Int,
        val isFullyLoaded: Boolean = false
    )

    /**
     * 初始化
     */
    suspend fun initialize(sessionId: String): ChatResult<InitResult> {
        // Wipes the previous session's entries and counters before anything is fetched.
        clear()
        currentSessionId = sessionId

        // 1. 请求第一页降序，获取 totalSize
        val firstPageResult = requestFromServer(
            sessionId = sessionId,
            pageNo = 1,
            pageSize = PAGE_SIZE,
            sort = "desc"
        )

        // After this failure serverTotalSize is still 0, so getMessages returns an empty list for
        // any range.
        if (firstPageResult.isFailure) {
            return ChatResult.failure(firstPageResult.exceptionOrNull() ?: Exception("加载失败"))
        }

        val firstPageData = firstPageResult.getOrThrow()
        // A missing list or totalSize is treated as an empty session.
        val total = firstPageData.qaContentList?.totalSize ?: 0
        serverTotalSize = total
        mSessionFinishTotalSize = total
        log("初始化: totalSize=$total", TAG)

        if (total == 0) {
            isInitialized = true
            return ChatResult.success(InitResult(emptyList(), 0))
        }
        //请求推荐问题
        firstPageData.qaContentList?.resultList?.firstOrNull()?.let {
            if (!it.messageId.isNullOrEmpty() && !it.query.isNullOrEmpty()) {
                ChatRecommendDataManager.prefetch(
                    sessionId,
                    it.messageId,
                    it.query,
                    it.ossInfoList?.map {
                        it.fileUrl ?: ""
                    }?.filter {
                        it.isNotEmpty()
                    }
                )
            }
        }

        // 2. 总消息数 <= 4，全量加载
        if (total <= 4) {
            return loadAll(sessionId)
        }

        // 3. 缓存第一页（反转为时间正序）
        val firstPageList = firstPageData.qaContentList?.resultList ?: emptyList()
        // The newest record is flagged while the list is still in descending order, before it is
        // reversed below.
        firstPageList.firstOrNull()?.isLatestData = true
        // Reversed into time order and numbered from the end. For example, with total 9 and 2
        // records, the page starts at round 7 and covers rounds 7..8.
        val firstPageMessages = HistoryMessageConverter.convertList(
            resultList = firstPageList.reversed(),
            startRoundIndex = total - firstPageList.size,
            sessionId = firstPageData.sessionId ?: sessionId,
            globalTraceId = firstPageData.globalTraceId
        )
        cacheMessages(firstPageMessages)

        // 4. 请求第一页升序，得到最旧 2 条（首屏显示）
        val oldestPageResult = requestFromServer(
            sessionId = sessionId,
            pageNo = 1,
            pageSize = PAGE_SIZE,
            sort = "asc"
        )

        // Failing here returns failure, but the newest page stays cached.
        if (oldestPageResult.isFailure) {
            return ChatResult.failure(oldestPageResult.exceptionOrNull() ?: Exception("加载失败"))
        }

        val oldestPageData = oldestPageResult.getOrThrow()
        val oldestList = oldestPageData.qaContentList?.resultList ?: emptyList()
        val oldestMessages = HistoryMessageConverter.convertList(
            resultList = oldestList,
            startRoundIndex = 0,
            sessionId = oldestPageData.sessionId ?: sessionId,
            globalTraceId = oldestPageData.globalTraceId
        )
        cacheMessages(oldestMessages)

        isInitialized = true
        log("初始化完成: 缓存 ${messageCache.size} 条, 显示最旧 ${oldestMessages.size} 条", TAG)

        // Returns the converted oldest page as is, including entries that cacheMessages did not
        // store because they are not terminal.
        return ChatResult.success(InitResult(oldestMessages, total))
    }

    /**
     * 全量加载（消息数 <= 4）
     */
    private suspend fun loadAll(sessionId: String): ChatResult<InitResult> {
        val allMessages = mutableListOf<ChatMessage.AIMessage>()
        var pageNo = 1
        var isFinish = false
        // The first request is made before the loop and each later one at its bottom, so there is
        // exactly one request per page.
        var result = requestFromServer(sessionId, pageNo, PAGE_SIZE, sort = "asc")
        while (true) {
            if (result.isFailure) {
                return ChatResult.failure(result.exceptionOrNull() ?: Exception("加载失败"))
            } else {
                val data = result.getOrThrow()
                val qaContentList = data.qaContentList
                val resultList = qaContentList?.resultList ?: emptyList()
                // An empty page ends the loop even if the page counters never match.
                if (resultList.isEmpty()) {
                    isFinish = true
                } else {
                    // This is also true when both pageNum and totalPages are null, and that page
                    // is then taken as the last one.
                    if (qaContentList?.pageNum == qaContentList?.totalPages) {
                        isFinish = true
                    }
                    pageNo += 1
                    if (isFinish) {
                        // The last element of the last ascending page is the newest round.
                        resultList.last().isLatestData = true
                    }
                    val messages = HistoryMessageConverter.convertList(
                        resultList = resultList,
                        startRoundIndex = allMessages.size,
                        sessionId = data.sessionId ?: sessionId,
                        globalTraceId = data.globalTraceId
                    )
                    allMessages.addAll(messages)
                }
            }
            if (isFinish) {
                break
            }
            result = requestFromServer(sessionId, pageNo, PAGE_SIZE, sort = "asc")
        }
        // Non-terminal messages are dropped from the cache here, but they are still returned in
        // the result below.
        cacheMessages(allMessages)
        isInitialized = true

        log("全量加载完成: 共 ${allMessages.size} 条", TAG)
        return ChatResult.success(InitResult(allMessages, allMessages.size, isFullyLoaded = true))
    }

    /**
     * 获取消息（核心方法）
     */
    suspend fun getMessages(fromIndex: Int, toIndex: Int): ChatResult<List<ChatMessage.AIMessage>> {
        // Fails until initialize has set a session; clear() also resets this.
        val sessionId = currentSessionId ?: return ChatResult.failure(Exception("未初始化"))

        val from = fromIndex
        // A negative toIndex means up to the newest round. For example, with total 10, the
        // arguments (6, -1) become the range 6..9.
        val to = if (toIndex < 0) serverTotalSize - 1 else toIndex

        // An out-of-range request is reported as success with an empty list, not as a failure.
        if (from < 0 || from > to || to >= serverTotalSize) {
            log("范围无效: from=$from, to=$to, totalSize=$serverTotalSize", TAG)
            return ChatResult.success(emptyList())
        }

        val missingRanges = findMissingRanges(from, to)

        if (missingRanges.isEmpty()) {
            // mapNotNull skips any index without an entry.
            val result = (from..to).mapNotNull { messageCache[it] }
            log("缓存命中: [$from, $to], 返回 ${result.size} 条", TAG)
            return ChatResult.success(result)
        }

        log("缓存不足: 需要补齐 $missingRanges", TAG)
        // Gaps are loaded in order and the first failure aborts. Pages fetched before that failure
        // stay cached.
        for ((start, end) in missingRanges) {
            val loadResult = loadRange(sessionId, start, end)
            if (loadResult.isFailure) {
                return ChatResult.failure(loadResult.exceptionOrNull() ?: Exception("加载失败"))
            }
        }

        // The result can still be shorter than the range if the server returned fewer records or
        // some were not terminal.
        val result = (from..to).mapNotNull { messageCache[it] }
        log("补齐后返回: [$from, $to], 共 ${result.size} 条", TAG)
        return ChatResult.success(result)
    }

    /**
     * 获取最旧 N 条
     */
    suspend fun getOldestMessages(count: Int): ChatResult<List<ChatMessage.AIMessage>> {
        val from = 0
        // Clamped to the total: count 4 with total 3 gives the range 0..2.
        val to = minOf(count - 1, serverTotalSize - 1)
        return getMessages(from, to)
    }

    /**
     * 获取最新 N 条
     */
    suspend fun getLatestMessages(count: Int): ChatResult<List<ChatMessage.AIMessage>> {
        if (currentSessionId == null) {
            return ChatResult.failure(Exception("未初始化"))
        }
        val to = serverTotalSize - 1
        // For example, total 10 and count 3 give the range 7..9. from is clamped so it never drops
        // below 0.
        val from = maxOf(0, to - count + 1)
        return getMessages(from, to)
    }

    /**
     * 缓存单条消息
     */
    fun cacheMessage(message: ChatMessage.AIMessage) {
        // Rounds that are still streaming are ignored until they reach a terminal state.
        if (!message.state.isTerminal()) {
            return
        }
        messageCache[message.roundIndex] = message

        // A round beyond the known end extends the valid range, so getLatestMessages and
        // canLoadNewer include it.
        if (message.roundIndex >= serverTotalSize) {
            serverTotalSize = message.roundIndex + 1
        }
        mSessionFinishTotalSize++

        log("缓存消息: roundIndex=${message.roundIndex}, totalSize=$serverTotalSize", TAG)
    }

    /**
     * 检查是否可以向上加载更新的消息
     */
    fun canLoadNewer(): Boolean {
        // With an empty cache, any server data counts as loadable. For example, cached 0..1 with
        // total 9 gives true.
        val maxIndex = getCachedMaxIndex() ?: return serverTotalSize > 0
        return maxIndex < serverTotalSize - 1
    }

    /**
     * 检查是否可以向下加载更旧的消息
     */
    fun canLoadOlder(): Boolean {
        // Older messages can be loaded while round 0 is not yet cached.
        val minIndex = getCachedMinIndex() ?: return serverTotalSize > 0
        return minIndex > 0
    }

    fun getCachedMaxIndex(): Int? = messageCache.keys.lastOrNull()

    fun getCachedMinIndex(): Int? = messageCache.keys.firstOrNull()
    fun getFirstMessage(): ChatMessage.AIMessage? {
        // Round 0 is the oldest; this returns null if it has not been cached.
        return messageCache[0]
    }

    fun getTotalSize(): Int = serverTotalSize

    fun clear() {
        messageCache.clear()
        currentSessionId = null
        serverTotalSize = 0
        mSessionFinishTotalSize = 0
        isInitialized = false
        log("缓存已清空", TAG)
    }

    /**
     * 获取第一条已完成的消息
     */
    fun getFirstFinishedMessage(): ChatMessage.AIMessage? {
        // Values are visited in ascending roundIndex order, so this returns the oldest Finished
        // round. The Finished check is stricter than isTerminal, so other terminal states are
        // skipped.
        return messageCache.values.firstOrNull { message ->
            message.state is AIMessageState.Finished
        }
    }

    /**
     * 获取所有已完成的消息
     */
    fun getAllFinishedMessage(): List<ChatMessage.AIMessage> {
        return messageCache.values.filter { message ->
            message.state is AIMessageState.Finished
        }
    }

    /**
     * 获取已完成的消息数量
     */
    fun countFinishedMessages(): Int {
        return messageCache.values.count { message ->
            message.state is AIMessageState.Finished
        }
    }

    // ==================== 内部方法 ====================

    private suspend fun loadRange(sessionId: String, fromIndex: Int, toIndex: Int): ChatResult<Unit> {
        log("加载范围: [$fromIndex, $toIndex]", TAG)
        // Converts indices to 1-based ascending pages. For example, the range [3,6] needs pages
        // 2..4.
        val startPageNo = fromIndex / PAGE_SIZE + 1
        val endPageNo = toIndex / PAGE_SIZE + 1
        // This only happens when fromIndex is greater than toIndex.
        if (startPageNo > endPageNo) {
            return ChatResult.success(Unit)
        }

        for (pageNo in startPageNo..endPageNo) {
            val pageFromIndex = (pageNo - 1) * PAGE_SIZE
            // The last page is clamped to the known total. For example, with total 5, page 3
            // covers only index 4.
            val pageToIndex = minOf(pageNo * PAGE_SIZE - 1, serverTotalSize - 1)

            // A page is requested if any index in it is missing, including indices just outside
            // the asked range.
            val allCached = (pageFromIndex..pageToIndex).all { messageCache.containsKey(it) }
            if (allCached) {
                log("第 $pageNo 页已在缓存中，跳过", TAG)
                continue
            }

            val result = requestFromServer(sessionId, pageNo, PAGE_SIZE, sort = "asc")

            if (result.isFailure) {
                return ChatResult.failure(result.exceptionOrNull() ?: Exception("加载失败"))
            }

            val data = result.getOrThrow()
            val resultList = data.qaContentList?.resultList ?: emptyList()

            if (resultList.isNotEmpty()) {
                val messages = HistoryMessageConverter.convertList(
                    resultList = resultList,
                    startRoundIndex = pageFromIndex,
                    sessionId = data.sessionId ?: sessionId,
                    globalTraceId = data.globalTraceId
                )
                cacheMessages(messages)
                log("加载第 $pageNo 页: ${messages.size} 条, roundIndex=[${messages.firstOrNull()?.roundIndex}, ${messages.lastOrNull()?.roundIndex}]", TAG)
            }
        }

        return ChatResult.success(Unit)
    }

    /**
     * 从服务器请求数据
     */
    private suspend fun requestFromServer(
        sessionId: String,
        pageNo: Int,
        pageSize: Int,
        sort: String
    ): ChatResult<QaHistoryOutData> {
        val inData = QaHistoryInData(
            sessionId = sessionId,
            pageNo = pageNo,
            pageSize = pageSize,
            sort = sort
        )
        // Suspends until a listener callback resumes the continuation with a success or failure
        // result.
        val response = suspendCoroutine<MtopResult<QaHistoryOutData>> { continuation ->
            mtop.request(
                inData,
                QaHistoryOutData::class.java,
                10000,
                null,
                MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        apiResult: MtopResponse?
                    ) {
                        apiResult?.toString()
                        // 读取链路追踪 id，失败时忽略
                        val eagleEyeId = if (apiResult != null) {
                            try {
                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        continuation.resume(
                            MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                        )
                    }

                    override fun onSuccessCompat(
                        remoteBusiness: RemoteBusiness?,
                        requestContext: Any?,
                        requestType: Int,
                        data: Any?,
                        response: MtopResponse?
                    ) {
                        val eagleEyeId = if (response != null) {
                            try {
                                response.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                        } else {
                            null
                        }
                        // The data is cast with as?, so a payload of the wrong type becomes null
                        // and is reported as a failure below.
                        continuation.resume(
                            MtopResult.success(
                                data as? QaHistoryOutData,
                                eagleEyeId,
                                response?.retCode,
                                response?.retMsg
                            )
                        )
                    }
                }
            )
        }
        val outData = response.data
        // Success needs both the success flag and non-null data. Otherwise the server's retMsg
        // becomes the exception text.
        return if (response.isSuccess && outData != null) {
            ChatResult.success(outData)
        } else {
            ChatResult.failure(Exception(response.retMsg ?: "请求失败"))
        }
    }

    private fun cacheMessages(messages: List<ChatMessage.AIMessage>) {
        // Only terminal messages are stored, and a later message with the same roundIndex replaces
        // the earlier one.
        val finishedMessages = messages.filter { it.state.isTerminal() }
        for (message in finishedMessages) {
            messageCache[message.roundIndex] = message
        }
    }

    /**
     * Collects the uncached runs as inclusive pairs. For example, with cache {0,1,4} and range
     * 0..5, the result is [(2,3),(5,5)].
     */
    private fun findMissingRanges(from: Int, to: Int): List<Pair<Int, Int>> {
        val missingRanges = mutableListOf<Pair<Int, Int>>()
        var currentStart: Int? = null

        // When from is greater than to, the loop does nothing and the result is empty.
        for (i in from..to) {
            if (!messageCache.containsKey(i)) {
                if (currentStart == null) {
                    currentStart = i
                }
            } else {
                if (currentStart != null) {
                    missingRanges.add(currentStart to i - 1)
                    currentStart = null
                }
            }
        }

        // Closes a gap that runs to the end of the range.
        if (currentStart != null) {
            missingRanges.add(currentStart to to)
        }

        return missingRanges
    }

    /**
     * 检查 [fromIndex, toIndex] 范围内缓存是否连续
     * @return true 如果范围内的缓存是连续且完整的
     */
    fun isCacheContinuous(fromIndex: Int, toIndex: Int): Boolean {
        // There is no check against serverTotalSize, so indices past the known total count as
        // missing.
        val missingRanges = findMissingRanges(fromIndex, toIndex)
        return missingRanges.isEmpty()
    }
}
