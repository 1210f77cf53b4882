/*
 * Backs the "me" screen: it loads the logged-in user's info and an optional activity tip, then
 * pages through history entries with a cursor made of time and id. requestData and requestHistory
 * both go through requestHistoryFirstPage, which resets the cursor, the list and the generation
 * counter and then calls loadHistoryPage. loadHistoryPage appends each page to allHistoryItems and
 * publishes an ArrayList copy to historyList. Delete and rename change allHistoryItems in place.
 * The tab position picks the history type string sent with list and delete requests.
 */
package com.briretec.llm.assistant.main.home

import androidx.lifecycle.MutableLiveData

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.getRetMsg
import com.briretec.llm.assistant.main.network.model.HistoryInfoItem
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.SearchHistoryDeleteInData
import com.briretec.llm.assistant.main.network.model.SearchHistoryInData
import com.briretec.llm.assistant.main.network.model.SearchHistoryOutData
import com.briretec.llm.assistant.main.network.model.UserActivityContentInfoItem
import com.briretec.llm.assistant.main.network.model.UserActivityInfoInData
import com.briretec.llm.assistant.main.network.model.UserActivityInfoOutData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.SimpleViewModel
import com.taobao.selvodor.business.`in`.CollectionHistoryInData
import com.taobao.selvodor.business.out.UserInfoCheckOutData

class MeViewModel : SimpleViewModel() {
    companion object {
        /**
         * Rows asked for per page; when checkHasMore is false, a page shorter than this sets
         * hasMore to false.
         */
        private const val PAGE_SIZE = 20
    }

    val userInfo = MutableLiveData<UserInfoCheckOutData>()
    /**
     * Gets an empty UserActivityContentInfoItem whenever there is no tip to show, so observers
     * still receive a value.
     */
    val userAutoTipInfoLiveData: MutableLiveData<UserActivityContentInfoItem> by lazy {
        MutableLiveData()
    }
    val historyList = MutableLiveData<List<HistoryInfoItem>>()
    val mtop = MtopBusiness()
    /**
     * Holds every page loaded since the last reset; historyList gets shallow ArrayList copies, so
     * both share the same item objects.
     */
    private val allHistoryItems = mutableListOf<HistoryInfoItem>()

    /** 下一页游标：上一页最后一条记录的 historyTime */
    private var cursorTime: String? = null

    /** 下一页游标：上一页最后一条记录的 id */
    private var cursorId: Long? = null

    /** Bumped on every first-page request so pages fetched with an older cursor are dropped. */
    private var historyGeneration = 0
    var isLoading = false
        private set
    var hasMore = true
        private set
    /**
     * Starts at 0, so history requests use the multiple question-answer type until the tab
     * changes.
     */
    val currentTabPosition = MutableLiveData(0)

    /**
     * Tab 0 maps to multiple question-answer; any other value, including null, maps to search.
     */
    private fun getHistoryType(): String = when (currentTabPosition.value) {
        0 -> "MULTIPLE_QUESTION_ANSWER"
        else -> "SEARCH"
    }

    /**
     * Sends the item's id with the current tab's type; on success handleDeleteSuccess fixes the
     * cursor and republishes the list before the callback gets true.
     */
    fun deleteHistoryItem(item: HistoryInfoItem, onResult: ((Boolean) -> Unit)? = null) {
        launch {
            val inData = SearchHistoryDeleteInData(listOf(item.id), getHistoryType(), false)
            val result = mtop.request(inData, ResponseOutData::class.java)
            if (result.isSuccess()) {
                handleDeleteSuccess(item.id)
                InputCaches.clearCache()
                onResult?.invoke(true)
            } else {
                onResult?.invoke(false)
            }
        }
    }

    /**
     * Deletes by the item's sessionId through the multiple-QA delete API, then does the same local
     * cleanup as deleteHistoryItem.
     */
    fun deleteMultipleQAHistoryItem(item: HistoryInfoItem, onResult: ((Boolean) -> Unit)? = null) {
        launch {
            val inData = CollectionHistoryInData().apply {
                setVERSION("1.0")
                setNEED_ECODE(true)
                this.API_NAME = "mtop.briretec.doctor.llm.multiple.qa.delete"
                this.sessionId = item.sessionId
            }

            val result = mtop.request(inData, ResponseOutData::class.java)
            if (result.isSuccess()) {
                handleDeleteSuccess(item.id)
                InputCaches.clearCache()
                onResult?.invoke(true)
            } else {
                onResult?.invoke(false)
            }
        }
    }


    /**
     * Deletes history entries: multiple question-answer sessions by session id, other entries by
     * their id. success runs after the server confirms; fail gets the code and message.
     */
    fun deleteHistory(
        sessionId: List<String>,
        collectionType: String,
        success: () -> Unit,
        fail: (String?, String?) -> Unit
    ) {
        launch {
            // For multiple-QA, all ids go in one comma-joined sessionId, so ["a","b"] is sent as
            // "a,b"; any other type sends the list with the current tab's type.
            val result = if (collectionType == "MULTIPLE_QUESTION_ANSWER") {
                mtop.request(CollectionHistoryInData().apply {
                    API_NAME = "mtop.briretec.doctor.llm.multiple.qa.delete"
                    this.sessionId = sessionId.joinToString(",")
                }, ResponseOutData::class.java)
            } else {
                mtop.request(SearchHistoryDeleteInData(sessionId, getHistoryType(), false), ResponseOutData::class.java)
            }
            if (result.isSuccess()) {
                // Removes items whose sessionId or id matches, because callers may pass either;
                // historyList is not reassigned and the cursor is left as it was.
                sessionId.forEach { id -> allHistoryItems.removeAll { it.sessionId == id || it.id == id } }
                InputCaches.clearCache()
                success()
            } else {
                fail(result.retCode, result.getRetMsg())
            }
        }
    }

    /**
     * If the removed item was the last one loaded, the cursor moves back to the new last item, so
     * the next page starts after it. Example: with A, B, C loaded and the cursor on C, deleting C
     * sets the cursor to B's time and id. If the list ends up empty, the cursor keeps the deleted
     * item's values.
     */
    private suspend fun handleDeleteSuccess(id: String) {
        val needRefresh = allHistoryItems.lastOrNull()?.id == id

        allHistoryItems.removeAll { it.id == id }

        if (needRefresh && allHistoryItems.isNotEmpty()) {
            val newLastItem = allHistoryItems.last()
            cursorTime = newLastItem.historyTime
            // A non-numeric id gives a null cursorId.
            cursorId = newLastItem.id.toLongOrNull()

        }
        historyList.value = ArrayList(allHistoryItems)
    }

    /**
     * historyList is still null only before the first load, so the first call also loads user
     * info; later calls reload only history.
     */
    fun getPageData() {
        if (historyList.value == null) {
            requestData()
        } else {
            requestHistory()
        }
    }

    fun loadMoreHistory() {
        // Stops overlapping page loads and loads past the end.
        if (isLoading || !hasMore) return
        launch {
            loadHistoryPage()
        }
    }

    /**
     * With checkHasMore set, one extra row is requested to learn whether more exist. Example:
     * pageSize 20 asks for 21; 21 rows returned keeps 20 and hasMore is true, 15 rows sets hasMore
     * to false.
     */
    private suspend fun loadHistoryPage(pageSize: Int = PAGE_SIZE, checkHasMore: Boolean = false) {
        // Records the generation before the request so the response can be matched to it
        // afterwards.
        val generation = historyGeneration
        isLoading = true
        // 多请求一条用于判断是否还有更多
        val inData = SearchHistoryInData(
            if (checkHasMore) pageSize + 1 else pageSize,
            type = getHistoryType(),
            cursorTime = cursorTime,
            cursorId = cursorId
        )
        val result = mtop.request(inData, SearchHistoryOutData::class.java)
        // A first-page reset during the request makes this response stale, so it is dropped and
        // isLoading is left to the newer request.
        if (generation != historyGeneration) return
        isLoading = false
        // A failed request counts as an empty page, so hasMore turns false and loadMoreHistory
        // stops until a first-page reload.
        val allData = (if (result.isSuccess()) result.getOrNull() else null)?.resultList ?: emptyList()
        val data = if (checkHasMore && allData.size > pageSize) {
            allData.take(pageSize)
        } else {
            allData
        }
        // The cursor moves only when rows arrived; an empty page leaves it where it was.
        if (data.isNotEmpty()) {
            allHistoryItems.addAll(data)
            val lastItem = data.last()
            cursorTime = lastItem.historyTime
            cursorId = lastItem.id.toLongOrNull()
        }
        hasMore = if (checkHasMore) {
            allData.size > pageSize
        } else {
            // A full page, exactly 20 rows, keeps hasMore true, so the next request may come back
            // empty.
            allData.size >= pageSize
        }
        historyList.value = ArrayList(allHistoryItems)
    }

    private suspend fun requestHistoryFirstPage() {
        // Bumping the generation invalidates any page request still in flight with the old cursor.
        historyGeneration++
        cursorTime = null
        cursorId = null
        hasMore = true
        allHistoryItems.clear()
        loadHistoryPage()
    }

    fun requestData() {
        launch {
            // When logged out, nothing is posted and history is not loaded, unlike requestHistory,
            // which publishes an empty list.
            if (!DoctorInfoCacheManager.getInstance().isLogin()) return@launch
            // If reading the user info throws or gives null, the coroutine ends and the history
            // load is skipped.
            val userInfoData = try {
                AppGlobals.userInfo
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            } ?: return@launch
            userInfo.postValue(userInfoData)
            // Only the exact string "true" turns on the activity request; any other value, null
            // included, posts an empty tip.
            if ("true" != userInfoData.whetherOpenVipFunction) {
                userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
            } else {
                val userInfoResult = try {
                    mtop.request(UserActivityInfoInData(), UserActivityInfoOutData::class.java)
                        .data
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
                // Only the first entry's content is used; it is a JSON string that gson parses
                // into the tip item.
                val contentInfo = userInfoResult?.activeList.let {
                    if (it.isNullOrEmpty()) null else it[0].content
                }
                if (contentInfo.isNullOrBlank()) {
                    userAutoTipInfoLiveData.postValue(UserActivityContentInfoItem())
                } else {
                    val autoItem =
                        get_gson().fromJson(contentInfo, UserActivityContentInfoItem::class.java)
                    userAutoTipInfoLiveData.postValue(autoItem)
                }
            }
            // History loads only after the user info and tip have been posted.
            requestHistoryFirstPage()
        }
    }

    fun requestHistory() {
        launch {
            if (!DoctorInfoCacheManager.getInstance().isLogin()) {
                // Publishes an empty list but leaves the cursor and allHistoryItems unchanged.
                historyList.value = emptyList()
                return@launch
            }
            requestHistoryFirstPage()
        }
    }

    fun renameHistoryItem(
        item: HistoryInfoItem,
        newName: String,
        onResult: ((Boolean, String?) -> Unit)? = null
    ) {
        launch {
            try {
                val inData = CollectionHistoryInData().apply {
                    setVERSION("1.0")
                    setNEED_ECODE(true)
                    this.API_NAME = "mtop.briretec.doctor.llm.multiple.qa.rename"
                    this.sessionId = item.sessionId
                    this.titleName = newName // 设置新标题
                }

                val result = mtop.request(inData, ResponseOutData::class.java)
                // This uses isApiSuccess, while the delete paths check isSuccess.
                if (result.isApiSuccess()) {
                    handleRenameSuccess(item.id, newName)
                    onResult?.invoke(true, null)
                } else {
                    onResult?.invoke(false, result.getRetMsg())
                }
            } catch (e: Exception) {
                loge("renameHistoryItem failed", e)
                // Any exception from building or sending the request reaches the caller as false
                // with a fixed message.
                onResult?.invoke(false, "系统错误，请稍后再试")
            }
        }
    }

    /**
     * Updates the matching item in place without reassigning historyList; because the published
     * copies hold the same objects, the new name appears on the next redraw.
     */
    private fun handleRenameSuccess(id: String, newName: String) {
        val item = allHistoryItems.find { it.id == id }
        item?.apply {
            content = newName // 更新内容
            articleTitle = newName // 更新标题
        }
    }

}
