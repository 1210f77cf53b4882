/*
 * Backs a literature search results screen: it runs paged searches through SearchResultRepository,
 * shows the list, highlight, hot-search and filter state through LiveData, and streams an AI
 * summary of the returned documents. On page 1, search resets per-search state, then fetches
 * suggestions and may start the summary stream. The shared listener posts each parsed chunk into
 * summaryString and aiContentLiveData. Saving and deleting collections keep a local cache, keyed
 * by the JSON of CollectionSaveInData, in step with the server and broadcast the state over
 * EventBus. Filters move between LiteratureSearchInData fields and KeyValueIntegrateOutData lists
 * by titleValue keys that must match across the three conversion methods.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveOutData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.network.model.SearchScreenConditionOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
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

/*
* 文献搜索结果页面
* */
@Deprecated("页面废弃了")
class LiteratureSearchResultViewModel :
    BaseSearchViewModel<SearchResultRepository>(searchRepository = SearchResultRepository()) {

    /**
     * Set to true only when page 1 starts and back to false as soon as any search response
     * returns, whatever its outcome.
     */
    val listLoading = MutableLiveData<Boolean>()
    /**
     * Holds the keyword of the latest search; restartSummary reads it to rerun the summary without
     * a new search.
     */
    val searchKey = MutableLiveData("")
    /**
     * Cleared to an empty SearchSummaryResult before each new summary, then replaced (not appended
     * to) by every parsed stream chunk.
     */
    val summaryString = MutableLiveData<SearchSummaryResult>()
    val summaryLoading = MutableLiveData<Boolean>()
    /**
     * Set with value rather than postValue in search, so the check right after it sees the new
     * flag at once.
     */
    val summaryIsShow by lazy { MutableLiveData<Boolean>() }
    /**
     * Posted on every page, not only page 1, so restartSummary summarizes whichever page of
     * results arrived last; an empty list is posted when a search finds nothing.
     */
    val summarySourceList = MutableLiveData<List<MultiSearchItem>>()

    /**
     * lateinit: search, requestSummary and combinationCollectionSaveInData all read it, so it must
     * be assigned before any of them runs or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var model: String
    /**
     * A fresh random UUID for each page-1 search; later pages keep it, so all pages of one search
     * share the same search_id in tracking.
     */
    val searchIdLiveData = MutableLiveData<String>()

    /**
     * Filled from the response's keyword list only when a search returns results.
     */
    val highLightKeyLiveData by lazy { MutableLiveData<List<String>>() }

    /**
     * Posted only when the suggest call returns a non-empty list, so an earlier list stays in
     * place otherwise.
     */
    val hotSearchList = MutableLiveData<List<String>>()
    /**
     * Receives an empty list when the filter request fails, so observers always get a value.
     */
    val searchScreenCondition by lazy {   MutableLiveData<List<KeyValueIntegrateOutData>>() }
    /**
     * Trace id of the latest filter request, or "" when there was no response.
     */
    val screenTraceIdLiveData = MutableLiveData<String>()
    /**
     * Trace id of the latest suggest request, or "" when there was no response.
     */
    val hotTraceIdLiveData = MutableLiveData<String>()
    /**
     * Never reassigned; passed to requestSuggest as the search type.
     */
    private var searchType = SearchType.LITERATURE

    /**
     * Lifecycle across this class: init and point on each search page, start in requestSummary,
     * firstToken on non-empty chunks, end in onFinish, reset in restartSummary.
     */
    val aiStatistics = AiStatistics()

    /**
     * Example: keyword "cancer" with a null traceId and search id "abc" posts {traceid="",
     * keyword="cancer", tab="paper", search_id="abc"}; with a blank search id the search_id entry
     * is left out.
     */
    private fun handleTrackParams(keyword: String, traceId: String?) {
        val trackParams = mutableMapOf<String, Any?>(
            "traceid" to (traceId ?: ""), "keyword" to keyword, "tab" to "paper"
        )
        searchIdLiveData.value?.takeIf { !it.isNullOrBlank() }?.let {
            trackParams["search_id"] = it
        }
        EventBus.getDefault().post(NotifySearchTrackParamsEvent(trackParams))
    }

    /**
     * A non-blank collectId counts as collected right away; otherwise the cache is looked up by
     * the JSON of the request, so that JSON must serialize the same way as when collectionSave
     * stored it. Both events go out with isSentPoint = false.
     */
    fun judgeCollectionStatus(collectionSaveInData: CollectionSaveInData, collectId: String = "") {
        if (collectId.isNotBlank()) {
            EventBus.getDefault()?.post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES, isSentPoint = false))
        } else {
            if (CatchUtils.containsCollectMainSearchCatch(toJsonString(collectionSaveInData))) {
                EventBus.getDefault()
                    .post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES, isSentPoint = false))
            } else {
                EventBus.getDefault()
                    .post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, isSentPoint = false))
            }
        }
    }

    // summary ai
    val listener = object : IMtopStreamListener {
        // Runs once per stream chunk. The chunk's bytes hold a SearchSummaryOutData whose result
        // is itself a JSON string, so it is parsed twice: outer envelope first, then result into
        // SearchSummaryResult.
        override fun onReceiveData(
            event: MtopStreamResponse?, baseOutDo: BaseOutDo?, pos: Int, arg: Any?
        ) {
            // A chunk with no byte data is logged and skipped, and the stream continues.
            val bytes = event?.bytedata
            if (bytes == null) {
                loge("onReceiveData: null", "SearchSummaryStream")
                return
            }
            val json = String(bytes, Charsets.UTF_8)
            // An envelope with a null result is skipped the same way.
            val res = get_gson().fromJson(json, SearchSummaryOutData::class.java).result
            if (res == null) {
                loge("onReceiveData: empty result", "SearchSummaryStream")
                return
            }
            // Only this inner parse is wrapped in runCatching; any exception is logged and turned
            // into null, which the next check treats as a parse error.
            val data = res.runCatching { get_gson().fromJson(this, SearchSummaryResult::class.java) }
                .getOrElse { loge("safeCall", it); null }
            if (data == null) {
                loge("onReceiveData: parse error", "SearchSummaryStream")
                return
            } else {
                // postValue lets this run on the stream's callback thread.
                summaryString.postValue(data)
            }

            // This is set with value, not postValue, and aiStatistics.firstToken runs for every
            // chunk with non-empty content, not only the first one.
            aiContentLiveData.value = data.content
            if (!TextUtils.isEmpty(data.content)) {
                aiStatistics.firstToken()
            }
        }

        // Only turns off summary loading; aiStatistics.end is called only in onFinish.
        override fun onError(event: MtopStreamErrorEvent?, pos: Int, arg: Any?) {
            loge("onError: ${event?.retCode} ${event?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
        }

        // Normal end of the stream: hides summary loading and closes the statistics session opened
        // by requestSummary.
        override fun onFinish(event: MtopStreamFinishEvent?, pos: Int, arg: Any?) {
            log("onFinish: ${event?.retCode} ${event?.retMsg}", "SearchSummaryStream")
            summaryLoading.postValue(false)
            aiStatistics.end()
        }
    }

    /**
     * Copies each article keeping only docId, chunkList and docType, so every other
     * MultiSearchItem field is left at its default; the list is sent as a JSON string with the
     * keyword and model, and the reply arrives through listener.
     */
    private fun requestSummary(summaryArticles: List<MultiSearchItem>, searchKey: String) {

        val summaryParams =
            summaryArticles.map {
                MultiSearchItem(
                    docId = it.docId,
                    chunkList = it.chunkList,
                    docType = it.docType,
                )
            }
        // Started before the request so that firstToken and end, called from listener, measure
        // from this point.
        aiStatistics.start()
        log("requestSummary, params: ${toJsonString(summaryParams)}, $searchKey")
        repository.requestSummary(toJsonString(summaryParams), searchKey, model, listener)
    }

    /**
     * Loading is cleared here because the listener may not receive onFinish or onError after a
     * cancel.
     */
    fun cancelSummary() {
        summaryLoading.postValue(false)
        repository.cancelSummary()
    }

    /**
     * Uses the given collectId, or else the id cached under the request JSON; if neither gives a
     * non-blank id the coroutine returns with no toast and no event.
     */
    fun collectionDelete(collectionSaveInData: CollectionSaveInData, collectId: String) {
        launch {
            val tempCollectionId = if (collectId.isBlank()) {
                CatchUtils.getCollectMainSearchCatch(toJsonString(collectionSaveInData))
            } else collectId

            if (tempCollectionId.isNullOrBlank()) return@launch
            val response = repository.collectionDelete(tempCollectionId)
            // A null response, a failed result or a result of any other type counts as failure,
            // and the cache is left unchanged.
            if (response?.getOrNull() !is ResponseOutData) {
                toast("取消收藏失败")
                return@launch
            }
            // The cache entry is removed only after the server confirms, so judgeCollectionStatus
            // then reports not collected.
            CatchUtils.removeCollectMainSearchCatch(toJsonString(collectionSaveInData))
            EventBus.getDefault()
                .post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, tempCollectionId, response?.traceId ?: ""))
            toast("取消收藏成功")
        }
    }

    /**
     * Success needs a CollectionSaveOutData with a non-blank id; the id is cached under the
     * request JSON so judgeCollectionStatus and collectionDelete can find it later without a
     * collectId.
     */
    fun collectionSave(collectionSaveInData: CollectionSaveInData) {
        launch {
            val response = repository.collectionSave(collectionSaveInData)
            val result = response?.getOrNull()
            if (result is CollectionSaveOutData) {
                if (result.id.isNullOrBlank()) {
                    toast("收藏失败")
                } else {
                    CatchUtils.saveCollectMainSearchCatch(
                        toJsonString(collectionSaveInData), result.id
                    )
                    toast("收藏成功")
                    EventBus.getDefault().post(
                        NotifyCollectionStateEvent(
                            NotifyCollectionStateEvent.COLLECTION_STATE_YES, result.id, response?.traceId ?: ""
                        )
                    )
                }
            } else toast("收藏失败")
        }
    }

    /**
     * Packs the current filters and model into the JSON saved with a collection; a null keyword is
     * stored as "".
     */
    fun combinationCollectionSaveInData(searchMsgData: LiteratureSearchInData): String {
        val collectionSaveSearchMsgData = CollectionSaveSearchMsgData(
            keyword = searchMsgData.keyword ?: "",
            languageList = searchMsgData.languageList,
            timeSort = searchMsgData.timeSort,
            impactFactorSort = searchMsgData.impactFactorSort,
            publicationStartDate = searchMsgData.publicationStartDate,
            publicationEndDate = searchMsgData.publicationEndDate,
            fullTextSearchType = searchMsgData.fullTextSearchType,
            jcrType = searchMsgData.jcrType,
            impactFactorVal = searchMsgData.impactFactorVal,
            references = searchMsgData.references,
            literatureType = searchMsgData.literatureType,
            researchType = searchMsgData.researchType,
            researchMethod = searchMsgData.researchMethod,
            model = model,
        )
        return toJsonString(collectionSaveSearchMsgData)
    }


    /**
     * Turns each non-empty filter list into one group entry with a blank name, in this fixed
     * order: scope, journal zone, references, language, literature type, research type, research
     * method, then impact factor. Null or empty fields add nothing, so all-empty input returns an
     * empty list.
     */
    fun pullAwayKeyValueIntegrateOutData(searchScreenConditionData: LiteratureSearchInData): ArrayList<KeyValueIntegrateOutData> {
        val kv = ArrayList<KeyValueIntegrateOutData>()
        // 获取范围
        if (!searchScreenConditionData.fullTextSearchType.isNullOrEmpty()) {
            // The !! holds because the isNullOrEmpty check just above has already ruled out null.
            val dataList = searchScreenConditionData.fullTextSearchType!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()
            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "fullTextConditions", dataList = ArrayList(dataList),
                    dataInfo = ""
                )
            )
        }
        // 期刊分区
        if (!searchScreenConditionData.jcrType.isNullOrEmpty()) {
            // The key is spelled "jcqTypeConditions" while the field is jcrType;
            // combinationCondition and requestCondition use the same spelling, so all three must
            // change together.
            val dataList = searchScreenConditionData.jcrType!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "jcqTypeConditions", dataList = ArrayList(dataList),
                    dataInfo = ""
                )
            )
        }

        // 权威背书
        if (!searchScreenConditionData.references.isNullOrEmpty()) {
            val dataList = searchScreenConditionData.references!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "referencesConditions", dataList = ArrayList(dataList),
                    dataInfo = ""
                )
            )
        }

        // 语言
        if (!searchScreenConditionData.languageList.isNullOrEmpty()) {
            val dataList = searchScreenConditionData.languageList!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "languageConditions", dataList = ArrayList(dataList),
                    dataInfo = ""
                )
            )
        }


        // 文献类型
        if (!searchScreenConditionData.literatureType.isNullOrEmpty()) {
            val dataList = searchScreenConditionData.literatureType!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "literatureTypeConditions",
                    dataList = ArrayList(dataList), dataInfo = ""
                )
            )
        }


        // 研究类型
        if (!searchScreenConditionData.researchType.isNullOrEmpty()) {
            val dataList = searchScreenConditionData.researchType!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "researchTypeConditions",
                    dataList = ArrayList(dataList), dataInfo = ""
                )
            )
        }



        // 研究方法
        if (!searchScreenConditionData.researchMethod.isNullOrEmpty()) {
            val dataList = searchScreenConditionData.researchMethod!!.map {
                KeyValueItemData(
                    name = "", value = it
                )
            }.toMutableList()

            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "researchMethodConditions",
                    dataList = ArrayList(dataList), dataInfo = ""
                )
            )
        }


        // 影响因子
        if (searchScreenConditionData.impactFactorVal != null && searchScreenConditionData.impactFactorVal!! >= 1f) {
            kv.add(
                KeyValueIntegrateOutData(
                    titleName = "", titleValue = "impactFactorVal", dataList = ArrayList(),
                    dataInfo = searchScreenConditionData.impactFactorVal.toString()
                )
            )
        }


        return kv
    }

    /**
     * Changes the given object in place. All eight filter fields are nulled first so that any
     * group missing from selectData is dropped; an empty selectData therefore leaves every filter
     * null.
     */
    fun combinationCondition(searchScreenConditionData: LiteratureSearchInData, selectData: List<KeyValueIntegrateOutData>) {
        searchScreenConditionData.fullTextSearchType = null
        searchScreenConditionData.jcrType = null
        searchScreenConditionData.languageList = null
        searchScreenConditionData.references = null
        searchScreenConditionData.researchType = null
        searchScreenConditionData.literatureType = null
        searchScreenConditionData.researchMethod = null
        searchScreenConditionData.impactFactorVal = null

        if (selectData.isEmpty()) {
            return
        }
        // Groups are applied in order, so if two entries share a titleValue the later one wins.
        // Keys with no branch here, such as typeConditions, publisherConditions and
        // subjectConditions from requestCondition, are ignored.
        selectData.forEach { item ->
            when (item.titleValue) {
                "fullTextConditions" -> {
                    searchScreenConditionData.fullTextSearchType = item.dataList.map { it.value }.toMutableList()
                }

                "jcqTypeConditions" -> {
                    searchScreenConditionData.jcrType = item.dataList.map { it.value }.toMutableList()
                }

                "languageConditions" -> {
                    searchScreenConditionData.languageList =
                        item.dataList.map { it.value }.toMutableList()
                }

                "referencesConditions" -> {
                    searchScreenConditionData.references =
                        item.dataList.map { it.value }.toMutableList()
                }

                "researchTypeConditions" -> {
                    searchScreenConditionData.researchType =
                        item.dataList.map { it.value }.toMutableList()
                }

                "literatureTypeConditions" -> {
                    searchScreenConditionData.literatureType =
                        item.dataList.map { it.value }.toMutableList()
                }

                "researchMethodConditions" -> {
                    searchScreenConditionData.researchMethod =
                        item.dataList.map { it.value }.toMutableList()
                }

                "impactFactorVal" -> {
                    // A blank dataInfo, as requestCondition builds it, clears the filter; any
                    // other value must be a numeric string, because toFloat throws
                    // NumberFormatException otherwise.
                    if (item.dataInfo.isNullOrBlank()) {
                        searchScreenConditionData.impactFactorVal = null
                    } else searchScreenConditionData.impactFactorVal = item.dataInfo.toFloat()
                }
            }
        }
    }

    /**
     * The trace id is stored even when the call fails; a response that is not
     * SearchScreenConditionOutData yields an empty list.
     */
    fun requestCondition(apiName: String) {
        launch {
            val response = repository.requestCondition(apiName)
            screenTraceIdLiveData.value = response?.traceId ?: ""
            if (response?.getOrNull() !is SearchScreenConditionOutData) {
                searchScreenCondition.value = emptyList()
                return@launch
            }
            (response?.getOrNull()!! as SearchScreenConditionOutData).apply {
                val keyValueIntegrateOutData = ArrayList<KeyValueIntegrateOutData>()
                if (!this.fullTextConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "获取范围", "fullTextConditions", ArrayList(this.fullTextConditions), ""
                    )
                )


                if (!this.jcqTypeConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "期刊分区", "jcqTypeConditions", ArrayList(this.jcqTypeConditions), ""
                    )
                )


                // Always added, with no options and a blank dataInfo, so the impact factor filter
                // shows even when the server sends nothing for it.
                keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "影响因子≥1", "impactFactorVal",
                        ArrayList(), ""
                    )
                )


                if (!this.languageConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "语言", "languageConditions", ArrayList(this.languageConditions), ""
                    )
                )


                if (!this.referencesConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "权威背书", "referencesConditions", ArrayList(this.referencesConditions), ""
                    )
                )


                // This group and the next two come only from the server here;
                // pullAwayKeyValueIntegrateOutData never produces them and combinationCondition
                // does not read them.
                if (!this.typeConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "类别", "typeConditions", ArrayList(this.typeConditions), ""
                    )
                )


                if (!this.publisherConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "制定者", "publisherConditions", ArrayList(this.publisherConditions), ""
                    )
                )


                if (!this.subjectConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "学科", "subjectConditions", ArrayList(this.subjectConditions), ""
                    )
                )


                if (!this.researchTypeConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "研究类型", "researchTypeConditions",
                        ArrayList(this.researchTypeConditions), ""
                    )
                )


                if (!this.literatureTypeConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "文献类型", "literatureTypeConditions",
                        ArrayList(this.literatureTypeConditions), ""
                    )
                )


                if (!this.researchMethodConditions.isNullOrEmpty()) keyValueIntegrateOutData.add(
                    KeyValueIntegrateOutData(
                        "研究方法", "researchMethodConditions",
                        ArrayList(this.researchMethodConditions), ""
                    )
                )


                // Assigned with value, so the coroutine started by launch is expected to run where
                // LiveData.setValue is allowed.
                searchScreenCondition.value = keyValueIntegrateOutData
            }
        }
    }

    /**
     * Does nothing without a source list and a non-blank keyword. It does not recheck
     * isPerformAiRequest or the deduction state that search uses.
     */
    fun restartSummary() {
        launch {
            if (summarySourceList.value == null || searchKey.value.isNullOrBlank()) {
                log("restartSummary, empty source list or search key")
                return@launch
            }
            // 先取消
            repository.cancelSummary()
            summaryLoading.postValue(true)
            summaryString.postValue(SearchSummaryResult("", ""))
            aiStatistics.reset()
            requestSummary(summarySourceList.value!!, searchKey.value!!)
        }
    }

    /**
     * Page 1 resets AI state, loading and the search ID; every page then runs the request,
     * tracking and statistics. Suggestions and the summary are started only on page 1.
     */
    fun search(literatureSearchCondition: LiteratureSearchInData) {
        launch {
            searchKey.postValue(literatureSearchCondition.keyword)
            if (literatureSearchCondition.pageNo == 1) {
                summaryIsShow.value =
                    isShowAiModule(literatureSearchCondition.keyword ?: "")  ///直接控制页面是否展示ai布局
                if (summaryIsShow.value == true) {
                    summaryString.postValue(SearchSummaryResult("", ""))
                    summaryLoading.postValue(true)
                }
                listLoading.postValue(true)
                // 重置搜索ID
                searchIdLiveData.value = UUID.randomUUID().toString()
            }
            // Re-initialized on every page, with the page number added to the start and end
            // points.
            aiStatistics.init(
                "/BrireTecMall.ali_dr.list", "paper", model, literatureSearchCondition.keyword
            )
            // 搜索开始
            aiStatistics.point(
                "search_start", mutableMapOf("pageNo" to literatureSearchCondition.pageNo.toString())
            )
            val response = repository.searchLiterature(literatureSearchCondition)
            // Sent after the response so the server trace id can be included; on page 1 the
            // search_id is the UUID set just above.
            handleTrackParams(literatureSearchCondition.keyword ?: "", response?.traceId)
            // Turned off before the result is checked, so empty and failed searches also stop the
            // list loader.
            listLoading.postValue(false)
            // 搜索结束
            aiStatistics.point(
                "search_end", mutableMapOf("pageNo" to literatureSearchCondition.pageNo.toString())
            )
            // A failed call or an unexpected type becomes null here and takes the empty-result
            // path below.
            val outData = response?.getOrNull() as? LiteratureSearchOutData
            val result = outData?.literatureDocVOPage?.result
            if (result.isNullOrEmpty()) {
                // 搜索结果为空
                val remark = outData?.remark
                // The server's remark is shown when present; otherwise a default Chinese message
                // asks for another keyword.
                emptyLayTip = (if (remark.isNullOrBlank()) "暂无相关内容，请换一个搜索词查询！" else remark)
                summarySourceList.postValue(ArrayList())
                summaryLoading.postValue(false)
                summaryIsShow.value = false

                // When deduction is needed, has not happened and availableNum is 0, accountType 1
                // opens the VIP checkout and 2 starts login; any other type does nothing.
                if (null != outData && outData.isNeedDeduction && !outData.isDeduction && outData.availableNum == 0) {
                    when (outData.accountType) {
                        1 -> {
                            //用户未开通会员
                            open("/vip/checkoutPage")
                        }

                        2 -> {
                            // 去登录
                            Login.login(true)
                        }
                    }
                }

                return@launch
            }

            // 高亮字段
            highLightKeyLiveData.value = outData?.keyword

            // 热门搜索
            if (literatureSearchCondition.pageNo == 1) {
                // Requested only after a non-empty first page, so an empty search never fetches
                // suggestions.
                val suggestList = repository.requestSuggest(
                    searchType, literatureSearchCondition.keyword ?: ""
                )
                hotTraceIdLiveData.value = suggestList?.traceId ?: ""
                if (suggestList?.getOrNull() is MultiSearchSuggestOutData) {
                    val suggestResult = (suggestList?.getOrNull()!! as MultiSearchSuggestOutData).result
                    if (!suggestResult.isNullOrEmpty()) {
                        hotSearchList.postValue(suggestResult.toMutableList())
                    }
                }
            }
            // The hits are copied into a new list, which is posted for restartSummary and also
            // used as the summary input.
            val summaryParam = ArrayList<MultiSearchItem>()
            summaryParam.addAll(result)
            summarySourceList.postValue(summaryParam)

            // With the same quota condition as the empty path, the results are still shown but no
            // summary is requested.
            var canRequestSummary = true
            if (null != outData && outData.isNeedDeduction && !outData.isDeduction && outData.availableNum == 0) {
                when (outData.accountType) {
                    1 -> {
                        //用户未开通会员
                        open("/vip/checkoutPage")
                    }

                    2 -> {
                        // 去登录
                        Login.login(true)
                    }
                }
                canRequestSummary = false
            }

            // On page 1, if isPerformAiRequest rejects the keyword or the quota blocks it, loading
            // is turned off so the AI area does not spin forever.
            if (literatureSearchCondition.pageNo == 1) {
                // 发起AI识别请求
                if (isPerformAiRequest(literatureSearchCondition.keyword ?: "") && canRequestSummary) {
                    requestSummary(summaryParam, literatureSearchCondition.keyword ?: "")
                } else {
                    summaryLoading.postValue(false)
                }
            }
        }
    }

    /**
     * The stream is cancelled before super.onDestroy, so the listener stops posting into this
     * ViewModel's LiveData after it is torn down.
     */
    override fun onDestroy() {
        cancelSummary()
        super.onDestroy()
    }

}
