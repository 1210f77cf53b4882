/*
 * Runs a multi-source search and feeds the results, a streamed AI summary, suggested keywords and
 * collection state to the UI through LiveData and EventBus events. search calls the repository and
 * posts tracking parameters. It then either shows the empty state or checks the deduction outcome,
 * and may start a summary stream whose callbacks in listener post each parsed chunk to
 * summaryString. The flattened search items are kept in summarySourceList so restartSummary can
 * send them again. Collection save, delete and status checks share a local cache keyed by the JSON
 * of the collection input. model must be assigned before search, any summary request or
 * combinationCollectionSaveInData.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.MultiSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchResult
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.search.LegalRightCodeEnum
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchTrackParamsEvent
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.get_gson
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.selvodor.utils.AiStatistics
import com.taobao.login4android.Login
import com.taobao.tao.stream.IMtopStreamListener
import com.taobao.tao.stream.MtopStreamErrorEvent
import com.taobao.tao.stream.MtopStreamFinishEvent
import com.taobao.tao.stream.MtopStreamResponse
import de.greenrobot.event.EventBus
import java.util.UUID
import mtopsdk.mtop.domain.BaseOutDo

// 该页面已弃用
@Deprecated("页面废弃了")
class MultiSearchResultViewModel : BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {

    val listLoading = MutableLiveData<Boolean>()
    /**
     * Holds the keyword of the last non-empty search; restartSummary reads it back instead of
     * taking a parameter.
     */
    val searchKey = MutableLiveData<String>("")
    val listData = MutableLiveData<List<MultiSearchResult>>()

    /**
     * Each summary run first resets this to an empty result, and every parsed stream chunk then
     * replaces the value.
     */
    val summaryString = MutableLiveData<SearchSummaryResult>()
    val summaryLoading = MutableLiveData<Boolean>()
    val summaryIsShow by lazy { MutableLiveData<Boolean>() }
    /**
     * Filled with a fresh random UUID after every search response, whether or not it succeeded,
     * and sent as search_id in tracking parameters.
     */
    val searchIdLiveData = MutableLiveData<String>()
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException;
     * search, summary requests and collection input building all read it.
     */
    lateinit var model: String
    /**
     * Items of the last search flattened across all groups; stored even when no AI request is
     * made, so a later restart can still use them.
     */
    var summarySourceList : List<MultiSearchItem> = mutableListOf()
    val highLightKeyLiveData by lazy { MutableLiveData<List<String>>() }
    /**
     * Timing for one search: init, then search_start and search_end points, then start, firstToken
     * and end around the summary stream; reset before a restart.
     */
    val aiStatistics = AiStatistics()

    /**
     * 本句搜索热词区域
     */
    val hotSearchList = MutableLiveData<List<String>>()

    /**
     * 本次搜索全部轨迹
     */
    val hotTraceIdLiveData = MutableLiveData<String>()

    /**
     * 本次搜索的全部轨迹
     */
    var hotGlobalTraceId = ""

    val searchType = SearchType.MULTI_SEARCH

    /**
     * Callbacks of the summary stream; onError and onFinish both clear summaryLoading, so the
     * loading state ends on either outcome.
     */
    val listener = object : IMtopStreamListener {
        override fun onError(mtopStreamErrorEvent: MtopStreamErrorEvent?, p1: Int, p2: Any?) {
            loge("onError: ${mtopStreamErrorEvent?.retCode} ${mtopStreamErrorEvent?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
        }

        override fun onFinish(mtopStreamFinishEvent: MtopStreamFinishEvent?, p1: Int, p2: Any?) {
            log("onFinish: ${mtopStreamFinishEvent?.retCode} ${mtopStreamFinishEvent?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
            // If no value ever reached summaryString, an empty result is posted so observers still
            // get a final value.
            if (summaryString.value == null) {
                log("onFinish: empty data", "SearchSummaryStream")
                summaryString.postValue(SearchSummaryResult("", ""))
            }
            aiStatistics.end()
        }

        override fun onReceiveData(response: MtopStreamResponse?, baseOutDo: BaseOutDo?, p2: Int, p3: Any?) {
            val data = response?.bytedata
            if (data == null) {
                loge("onReceiveData: null", "SearchSummaryStream")
                return
            }
            // Each chunk is decoded as UTF-8 and parsed twice: the outer envelope's result field
            // is itself a JSON string holding the SearchSummaryResult.
            val dataString = String(data, Charsets.UTF_8)
            loge("onReceiveData:[${dataString.length}] $dataString", "SearchSummaryStream")
            val resultString = get_gson().fromJson(dataString, SearchSummaryOutData::class.java).result
            if (resultString == null) {
                loge("onReceiveData: empty result", "SearchSummaryStream")
                return
            }

            // A failing inner parse is logged and that chunk is dropped; the stream keeps going.
            val result = try {
                get_gson().fromJson(resultString, SearchSummaryResult::class.java)
            } catch (e: Exception) {
                loge("safeCall", e)
                null
            }
            if (result == null) {
                loge("onReceiveData: parse error", "SearchSummaryStream")
            } else {
                // The chunk replaces the previous summary value; nothing is appended here.
                summaryString.postValue(result!!)
                aiContentLiveData.value = result?.content
                // firstToken is called for every chunk with non-empty content.
                if (!TextUtils.isEmpty(result!!.content)) {
                    aiStatistics.firstToken()
                }
            }
        }
    }

    /**
     * traceid is empty when the response is null and tab is always "all"; search_id is added only
     * when non-blank, and search sets it just before calling this.
     */
    fun handleTrackParams(keyword: String, searchOutData: MtopResult<MultiSearchOutData>?) {
        var params = mutableMapOf(
            "traceid" to searchOutData?.traceId.orEmpty(),
            "keyword" to keyword,
            "tab" to "all"
        )
        if (!searchIdLiveData.value.isNullOrBlank()) {
            params["search_id"] = searchIdLiveData.value!!
        }
        EventBus.getDefault().post(NotifySearchTrackParamsEvent(params))
    }

    /**
     * Flattens the groups' lists, e.g. groups of 3 and 2 items give 5 items.
     */
    private fun requestSummary(searchOutData: MultiSearchOutData, searchKey: String) {
        val summarySource = mutableListOf<MultiSearchItem>()
        searchOutData.itemList?.forEach {
            summarySource.addAll(it.list.orEmpty())
        }
        summarySourceList = summarySource
        // The stream request is gated by isPerformAiRequest for this keyword.
        if (isPerformAiRequest(searchKey)) {
            requestSummary(summarySource, searchKey)
        }
    }

    /**
     * Only docId, chunkList and docType are copied into the payload, which is sent as a JSON
     * string together with the keyword and model.
     */
    private fun requestSummary(summarySource: List<MultiSearchItem>, searchKey: String) {
        val source = ArrayList<MultiSearchItem>()
        summarySource.forEach {
            source.add(MultiSearchItem(docId = it.docId, chunkList = it.chunkList, docType = it.docType))
        }
        aiStatistics.start()
        log("requestSummary, params: ${source.toJsonString()}, $searchKey")
        repository.requestSummary(source.toJsonString(), searchKey, model, listener)
    }

    fun cancelSummary() {
        summaryLoading.postValue(false)
        repository.cancelSummary()
    }

    /**
     * The id comes from collectId, or else from the cache keyed by the input's JSON; with no id
     * found it returns without a request or toast.
     */
    fun collectionDelete(collectionSaveInData: CollectionSaveInData, collectId: String) = launch {
        var collectionId: String? = collectId
        if (collectionId.isNullOrBlank()) {
            collectionId = CatchUtils.getCollectMainSearchCatch(collectionSaveInData.toJsonString())
        }
        if (collectionId.isNullOrBlank()) {
            return@launch
        }
        val result = repository.collectionDelete(collectionId)
        // A non-null payload counts as success: the cache entry is removed and a NO state event
        // carries the id and traceId.
        if (result?.getOrNull() != null) {
            CatchUtils.removeCollectMainSearchCatch(collectionSaveInData.toJsonString())
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, collectionId, result?.traceId.orEmpty()))
            toast("取消收藏成功")
        } else {
            toast("取消收藏失败")
        }
    }

    /**
     * Success needs a non-blank returned id, which is cached under the input's JSON so later
     * delete and status checks can find it without an explicit id.
     */
    fun collectionSave(collectionSaveInData: CollectionSaveInData) = launch {
        val result = repository.collectionSave(collectionSaveInData)
        val data = result?.getOrNull()
        if (data != null && !data.id.isNullOrBlank()) {
            CatchUtils.saveCollectMainSearchCatch(collectionSaveInData.toJsonString(), data.id.orEmpty())
            toast("收藏成功")
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES, data.id.orEmpty(), result?.traceId.orEmpty()))
        } else {
            toast("收藏失败")
        }
    }

    /**
     * Serializes the keyword and current model into the JSON used as collection input.
     */
    fun combinationCollectionSaveInData(searchKey: String): String {
        // 获取收藏入参对象
        val collectionSaveSearchMsgData = CollectionSaveSearchMsgData(
            keyword = searchKey,
            model = model
        )
        return collectionSaveSearchMsgData.toJsonString()
    }

    /**
     * A non-blank collectId means collected; otherwise the cache is looked up by the input's JSON,
     * which matches only if serialization gives the same string as when it was saved.
     */
    fun judgeCollectionStatus(collectionSaveInData: CollectionSaveInData, collectId: String) {
        if (collectId.isBlank()) {
            val collectionStr = collectionSaveInData.toJsonString()
            if (!CatchUtils.containsCollectMainSearchCatch(collectionStr)) {
                EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO))
            } else {
                EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES))
            }
        } else {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES))
        }
    }

    override fun onDestroy() {
        // Stops any running summary stream before the base teardown.
        cancelSummary()
        super.onDestroy()
    }

    /**
     * Cancels any running stream, clears the summary and statistics, then sends the saved source
     * again with the current keyword; isPerformAiRequest is not checked here.
     */
    fun restartSummary() = launch {
        // Returns early when the search key is null or blank.
        if (summarySourceList == null || searchKey.value.isNullOrBlank()) {
            log("restartSummary, empty source list or search key")
            return@launch
        }
        repository.cancelSummary()
        summaryLoading.postValue(true)
        summaryString.postValue(SearchSummaryResult("", ""))
        aiStatistics.reset()
        requestSummary(summarySourceList, searchKey.value!!)
    }

    fun search(keyword: String) = launch {
        if (TextUtils.isEmpty(keyword)) {
            return@launch
        }
        // Statistics must be initialized before the points and summary timing below.
        aiStatistics.init("/BrireTecMall.ali_dr.list", "all", model, keyword)
        searchKey.postValue(keyword)
        // isShowAiModule decides whether the summary area is shown and starts in its loading
        // state.
        if (isShowAiModule(keyword)) {
            summaryIsShow.value = true
            summaryString.postValue(SearchSummaryResult("", ""))
            summaryLoading.postValue(true)
        } else {
            summaryIsShow.value = false
        }
        listLoading.postValue(true)
        aiStatistics.point("search_start")
        val response = repository.searchMulti(MultiSearchInData(keyword, model))
        val searchOutData = response?.getOrNull()
        // Set after the response arrives but before handleTrackParams, so the new id is part of
        // this search's tracking.
        searchIdLiveData.value = UUID.randomUUID().toString()
        handleTrackParams(keyword, response)
        listLoading.postValue(false)
        aiStatistics.point("search_end")
        // A null response or an empty item list shows the server remark, or the default tip when
        // the remark is blank, and hides the summary.
        if (searchOutData == null || searchOutData.itemList.isNullOrEmpty()) {
            val emptyTip = if (searchOutData?.remark.isNullOrBlank()) {
                "暂无相关内容，请换一个搜索词查询！"
            } else {
                searchOutData?.remark
            }
            emptyLayTip = emptyTip
            listData.postValue(mutableListOf() )
            summaryIsShow.value = false
            summaryLoading.postValue(false)
            // When deduction was required but not done for lack of rights, accountType 1 opens the
            // checkout route and 2 starts login; any other value does nothing.
            if (searchOutData != null && searchOutData!!.isNeedDeduction && !searchOutData.isDeduction) {
                if (!searchOutData!!.deductionFailedCode.isNullOrBlank()
                    && searchOutData!!.deductionFailedCode == LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type) {
                    when (searchOutData!!.accountType) {
                        1 -> open("/vip/checkoutPage")
                        2 -> Login.login(true)
                    }
                }
            }
        } else {
            // Only the insufficient-rights failure blocks the summary; other deduction failures
            // still request it.
            var deductionFlag = false
            if (searchOutData.isNeedDeduction && !searchOutData.isDeduction) {
                if (!searchOutData.deductionFailedCode.isNullOrBlank()
                    && searchOutData.deductionFailedCode == LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type) {
                    deductionFlag = true
                    when (searchOutData.accountType) {
                        1 -> open("/vip/checkoutPage")
                        2 -> Login.login(true)
                    }
                }
            }
            if (!deductionFlag) {// 扣除权益成功才能发送ai总结
                requestSummary(searchOutData, keyword)
            } else {
                summaryLoading.postValue(false)
            }
            highLightKeyLiveData.value = searchOutData.keyword
            // Suggestions are fetched after the summary request starts; the hot list is posted
            // only when non-empty, so otherwise the previous list stays.
            val getSuggestRes = repository.requestSuggest(searchType, keyword)
            hotTraceIdLiveData.value = getSuggestRes?.traceId ?: ""
            hotGlobalTraceId = getSuggestRes?.getOrNull()?.globalTraceId ?: ""
            val suggestList = getSuggestRes?.getOrNull()?.result
            if (!suggestList.isNullOrEmpty()) {
                hotSearchList.postValue(suggestList!!.toMutableList())
            }
            // The list is posted last, after the summary and suggestion requests were made.
            listData.postValue(searchOutData.itemList!!)
        }
    }
}
