/*
 * Drives a disease search results screen. search() loads a page of results and publishes loading,
 * list and suggestion state through LiveData. On the first page it may also start a streamed AI
 * summary over the returned items. The stream reports back through listener, which parses each
 * chunk into summaryString and marks timing points on aiStatistics. restartSummary and
 * cancelSummary reuse the summarySourceList and searchKey left by the last search. Collection
 * state comes from a passed id or a CatchUtils cache keyed by the JSON of CollectionSaveInData,
 * and every change is broadcast on EventBus.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveOutData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.IllnessSearchInData
import com.briretec.llm.assistant.main.network.model.IllnessSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchTrackParamsEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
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

@Deprecated("页面废弃了")
class IllnessSearchResultViewModel: BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {
    /**
     * Must be assigned before search, requestSummary or combinationCollectionSaveInData run, since
     * all of them read it and an unassigned lateinit throws on access.
     */
    lateinit var model: String

    val listLoading = MutableLiveData<Boolean>()
    /**
     * Starts as an empty string, so restartSummary refuses to run until a search has posted a
     * keyword.
     */
    val searchKey = MutableLiveData("")

    val summaryString = MutableLiveData<SearchSummaryResult>()
    val summaryLoading = MutableLiveData<Boolean>()
    val summaryIsShow by lazy { MutableLiveData<Boolean>() }
    val summarySourceList = MutableLiveData<List<MultiSearchItem>>()
    /**
     * A new UUID is set on every first-page search, and handleTrackParams adds it as search_id
     * while it is non-blank.
     */
    val searchIdLiveData = MutableLiveData<String>()
    val highLightKeyLiveData by lazy { MutableLiveData<List<String>>() }
    val hotSearchList = MutableLiveData<List<String>?>()
    val hotTraceIdLiveData = MutableLiveData<String?>()

    /**
     * Fixed to DISEASE and passed only to the suggestion request.
     */
    private var searchType = SearchType.DISEASE
    val aiStatistics = AiStatistics()
    /**
     * The traceid entry falls back to an empty string when the response carried no trace id.
     * search_id is added only when a non-blank id exists, so later pages reuse the id set on page
     * 1.
     */
    private fun handleTrackParams(keyword: String, traceId: String?) {
        val extraParams = mutableMapOf<String, Any>(
            "traceid" to (traceId ?: ""),
            "keyword" to keyword,
            "tab" to "disease"
        )
        searchIdLiveData.value?.takeIf { it.isNotBlank() }?.let {
            extraParams["search_id"] = it
        }
        EventBus.getDefault().post(NotifySearchTrackParamsEvent(extraParams))
    }

    /**
     * Only docId, docType and chunkList are copied, so every other field of each item takes its
     * constructor default in the JSON sent. Streamed replies arrive in listener.
     */
    private fun requestSummary(summaryArticles: List<MultiSearchItem>, searchKey: String) {
        val partArticles = summaryArticles.map {
            MultiSearchItem(
                docId = it.docId,
                docType = it.docType,
                chunkList = it.chunkList
            )
        }
        aiStatistics.start()
        log("requestSummary, params: ${partArticles.toJsonString()}, $searchKey")
        repository.requestSummary(partArticles.toJsonString(), searchKey, model, listener)
    }

    /**
     * onError and onFinish both clear summaryLoading, but only onFinish calls aiStatistics.end.
     */
    val listener = object : IMtopStreamListener {
        override fun onError(event: MtopStreamErrorEvent?, code: Int, extra: Any?) {
            loge("onError: ${event?.retCode} ${event?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
        }

        override fun onFinish(event: MtopStreamFinishEvent?, code: Int, extra: Any?) {
            log("onFinish: ${event?.retCode} ${event?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
            aiStatistics.end()
        }

        override fun onReceiveData(response: MtopStreamResponse?, outDo: BaseOutDo?, code: Int, extra: Any?) {
            // The chunk bytes are decoded as UTF-8. A null response or null byte data is logged
            // and the chunk is dropped.
            val respBody = response?.bytedata?.toString(Charsets.UTF_8)
            if (respBody == null) {
                loge("onReceiveData: null", "SearchSummaryStream")
                return
            }
            // Parsing happens in two stages: the outer SearchSummaryOutData holds result as a JSON
            // string, which is parsed again into SearchSummaryResult. Only this inner parse is
            // wrapped in try, and a failure is logged and the chunk skipped.
            val obj = get_gson().fromJson(respBody, SearchSummaryOutData::class.java)
            obj.result?.let {
                val result = try {
                    get_gson().fromJson(it, SearchSummaryResult::class.java)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
                if (result == null) {
                    loge("onReceiveData: parse error", "SearchSummaryStream")
                } else {
                    // Each parsed chunk replaces summaryString and aiContentLiveData instead of
                    // appending to them.
                    summaryString.postValue(result)
                    aiContentLiveData.value = result.content
                    // firstToken is called for every chunk whose content is non-empty, not only
                    // the first one.
                    if (!TextUtils.isEmpty(result.content)) {
                        aiStatistics.firstToken()
                    }
                }
            } ?: loge("onReceiveData: empty result", "SearchSummaryStream")
        }
    }

    override fun onDestroy() {
        // The summary stream is cancelled before the base class tears down.
        cancelSummary()
        super.onDestroy()
    }

    fun restartSummary() {
        launch {
            // Only null is rejected for the source list. The empty list that search posts after a
            // search with no results passes this check.
            if (summarySourceList.value == null || searchKey.value.isNullOrBlank()) {
                log("restartSummary, empty source list or search key")
                return@launch
            }
            // The running stream is cancelled first so its late chunks cannot overwrite the
            // cleared summary. After that, loading is shown, the summary is emptied and the
            // statistics are reset before the new request.
            repository.cancelSummary()
            summaryLoading.postValue(true)
            summaryString.postValue(SearchSummaryResult("", ""))
            aiStatistics.reset()
            requestSummary(summarySourceList.value!!, searchKey.value!!)
        }
    }

    fun cancelSummary() {
        summaryLoading.postValue(false)
        repository.cancelSummary()
    }

    /**
     * Reports the item as collected if the caller passed a non-blank id or the cache holds its
     * JSON key. For example, collectId "" with no cached entry posts COLLECTION_STATE_NO.
     */
    fun judgeCollectionStatus(collectionSaveInData: CollectionSaveInData, collectId: String) {
        if (collectId.isNotBlank() || CatchUtils.containsCollectMainSearchCatch(collectionSaveInData.toJsonString())) {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES))
        } else {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO))
        }
    }

    /**
     * Success needs a CollectionSaveOutData with a non-blank id. The id is cached under the
     * request JSON so a later collectionDelete or judgeCollectionStatus can find it without being
     * given the id.
     */
    fun collectionSave(collectionSaveInData: CollectionSaveInData) {
        launch {
            val outData = repository.collectionSave(collectionSaveInData)
            val saveOutData = outData?.getOrNull() as? CollectionSaveOutData
            if (saveOutData != null && !saveOutData.id.isNullOrBlank()){
                CatchUtils.saveCollectMainSearchCatch(collectionSaveInData.toJsonString(), saveOutData.id)
                toast("收藏成功")
                EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES, saveOutData.id, outData?.traceId ?: ""))
            } else {
                toast("收藏失败")
            }
        }
    }

    /**
     * A non-blank collectId passed by the caller wins over the cached id. When neither exists the
     * method returns with no request and no toast.
     */
    fun collectionDelete(collectionSaveInData: CollectionSaveInData, collectId: String) {
        launch {
            val collectionId = collectId.takeIf { it.isNotBlank() }
                ?: CatchUtils.getCollectMainSearchCatch(collectionSaveInData.toJsonString())
            if (collectionId.isNullOrBlank()) return@launch
            val outData = repository.collectionDelete(collectionId)
            // Any result that casts to ResponseOutData counts as success. The cache entry is then
            // removed and COLLECTION_STATE_NO is posted with the id that was deleted.
            if (outData?.getOrNull() as? ResponseOutData != null) {
                CatchUtils.removeCollectMainSearchCatch(collectionSaveInData.toJsonString())
                EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, collectionId, outData?.traceId ?: ""))
                toast("取消收藏成功")
            } else {
                toast("取消收藏失败")
            }
        }
    }

    fun combinationCollectionSaveInData(searchMsgData: IllnessSearchInData): String {
        // Only the keyword and model go into the JSON. Every other field of the search input is
        // left out.
        return CollectionSaveSearchMsgData(searchMsgData.keyword, model = model).toJsonString()
    }

    fun search(illnessSearchCondition: IllnessSearchInData) {
        launch {
            searchKey.postValue(illnessSearchCondition.keyword)
            // Page 1 resets per-search state: summary panel visibility, an empty summary, list
            // loading and a new search id. Later pages leave all of these alone.
            if (illnessSearchCondition.pageNo == 1) {
                if (AppGlobals.enableDiseaseSummary && isShowAiModule(searchKey = illnessSearchCondition.keyword)) {
                    summaryIsShow.value = true
                    summaryString.postValue(SearchSummaryResult("", ""))
                    summaryLoading.postValue(true)
                } else {
                    summaryIsShow.value = false
                }
                listLoading.postValue(true)
                searchIdLiveData.value = UUID.randomUUID().toString()
            }
            // Statistics are initialised again for every page, and the start and end points carry
            // pageNo as a string.
            aiStatistics.init("/BrireTecMall.ali_dr.list", "disease", model, illnessSearchCondition.keyword)
            aiStatistics.point("search_start", mutableMapOf("pageNo" to illnessSearchCondition.pageNo.toString()))
            val outData = repository.searchIllness(illnessSearchCondition)
            // Tracking parameters are posted before the result is checked, so an empty result is
            // tracked too.
            handleTrackParams(illnessSearchCondition.keyword, outData?.traceId)
            listLoading.postValue(false)
            aiStatistics.point("search_end", mutableMapOf("pageNo" to illnessSearchCondition.pageNo.toString()))

            // list is null when data is not an IllnessSearchOutData, and that case takes the empty
            // branch.
            val list = (outData?.data as? IllnessSearchOutData)?.diseaseDocVOPage?.result
            if (list.isNullOrEmpty()){
                // The server remark is used as the empty-state tip when it is non-blank. Otherwise
                // a fixed message is shown.
                emptyLayTip = (outData?.getOrNull()?.remark.takeIf { !it.isNullOrBlank() } ?: "暂无相关内容，请换一个搜索词查询！")
                summarySourceList.postValue(mutableListOf())
                summaryLoading.postValue(false)
                summaryIsShow.value = false

                val outData2 = outData?.getOrNull()
                // A redirect happens only when deduction is required, has not yet happened and
                // availableNum is exactly 0. For example, accountType 2 calls Login.login(true),
                // accountType 1 opens the checkout page, and any other type does nothing.
                if (outData2 != null && outData2.isNeedDeduction && !outData2.isDeduction) {
                    if (outData2.availableNum == 0) {
                        when (outData2.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                            }
                            2 -> {
                                Login.login(true)
                            }
                        }
                    }
                }
            } else {
                // The keywords the server returns become the terms highlighted in the result list.
                highLightKeyLiveData.value = outData?.getOrNull()?.keyword
                var canSearchAiSummary = true
                if (illnessSearchCondition.pageNo == 1) {
                    // Suggestions are fetched only for page 1 with results. A missing trace id
                    // becomes "". hotSearchList is posted only when non-empty, so an empty reply
                    // keeps the previous list.
                    val outSyggestData = repository.requestSuggest(searchType, illnessSearchCondition.keyword)
                    hotTraceIdLiveData.value = outSyggestData?.traceId ?: ""
                    outSyggestData?.getOrNull()?.result?.let {
                        if (it.isNotEmpty()) {
                            hotSearchList.postValue(it.toMutableList())
                        }
                    }
                }
                // The page's items are copied into summarySourceList, which restartSummary later
                // reads.
                val results = mutableListOf<MultiSearchItem>()
                results.addAll(list)
                summarySourceList.postValue(results)
                // This applies the same quota rule as the empty branch, but it also blocks the
                // summary request and clears summaryLoading.
                outData?.getOrNull()?.let {
                    if (it.isNeedDeduction && !it.isDeduction) {
                        if (it.availableNum == 0) {
                            canSearchAiSummary = false
                            summaryLoading.postValue(false)
                            when (it.accountType) {
                                1 -> {
                                    open("/vip/checkoutPage")
                                }
                                2 -> {
                                    Login.login(true)
                                }
                            }
                        }
                    }
                }
                // 第一页才参与ai总结
                if (illnessSearchCondition.pageNo == 1 && AppGlobals.enableDiseaseSummary && isPerformAiRequest(illnessSearchCondition.keyword) && canSearchAiSummary) {
                    // Reached only on page 1, with the summary flag on, isPerformAiRequest true
                    // for the keyword and the quota check not blocking.
                    requestSummary(results, illnessSearchCondition.keyword)
                }
            }
        }
    }
}
