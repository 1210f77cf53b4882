/*
 * Backs a guideline search results screen: search() runs a paged guideline query, publishes list,
 * highlight, hot-search and empty-state data through LiveData, and on the first page may start a
 * streamed AI summary over the returned documents. The summary stream feeds the shared listener,
 * whose callbacks parse each chunk into summaryString and drive summaryLoading and the
 * aiStatistics timings. The collection save, delete and status methods keep a local cache in step
 * with the server and broadcast state changes on EventBus; the cache is keyed by the serialized
 * CollectionSaveInData. Filter groups flow from requestCondition into searchScreenCondition,
 * combinationCondition writes a selection into a GuidelineSearchInData, and
 * pullAwayKeyValueIntegrateOutData turns one back into selections. model must be assigned before
 * any search, summary or collection-condition call.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.SearchSummaryOutData
import com.briretec.llm.assistant.main.network.model.SearchSummaryResult
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchTrackParamsEvent
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils._gson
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

/**
 * The SearchResultRepository handed to the base class is the repository that every network call in
 * this class goes through.
 */
@Deprecated("页面废弃了")
class GuidelineSearchResultViewModel : BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {

    val listLoading = MutableLiveData<Boolean>() //列表加载状态

    val searchKey = MutableLiveData<String>("") //搜索keyWord

    val summaryString = MutableLiveData<SearchSummaryResult>() //AI总结内容
    val summaryLoading = MutableLiveData<Boolean>()    //AI总结加载状态
    /**
     * search() sets this from isShowAiModule on the first page and forces it false whenever the
     * result list comes back empty.
     */
    val summaryIsShow by lazy { MutableLiveData<Boolean>() }
    val summarySourceList = MutableLiveData<List<MultiSearchItem>>()  //总结来源数据

    val searchIdLiveData = MutableLiveData<String>() //搜索ID
    val highLightKeyLiveData by lazy { MutableLiveData<List<String>>() } //高亮词
    val hotSearchList = MutableLiveData<List<String>>() //热搜问题
    val searchScreenCondition by lazy { MutableLiveData<List<KeyValueIntegrateOutData>>() } //筛选条件
    /**
     * Both trace ids fall back to an empty string when the response or its trace id is null.
     */
    val screenTraceIdLiveData = MutableLiveData<String>()
    val hotTraceIdLiveData = MutableLiveData<String>()

    /**
     * Never reassigned here; it is passed as the type argument to requestSuggest.
     */
    private var searchType: SearchType = SearchType.GUIDELINE

    /**
     * lateinit: search, requestSummary and combinationCollectionSaveInData all read it, so reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var model: String

    /**
     * One tracker is shared by search and summary. search() initializes it and marks search_start
     * and search_end, requestSummary starts it, the listener calls firstToken and end, and
     * restartSummary resets it.
     */
    val aiStatistics = AiStatistics()

    override fun onDestroy() {
        // cancelSummary runs before the base teardown, clearing the loading flag and cancelling
        // the repository stream while this object is still intact.
        cancelSummary()
        super.onDestroy()
    }

    /**
     * 处理跟踪参数
     */
    private fun handleTrackParams(keyword: String, traceId: String?) {
        // 发送跟踪事件
        val params = mutableMapOf(
            "traceid" to (traceId ?: ""),
            "keyword" to keyword,
            "tab" to "guideline",
        )
        // Example: keyword "asthma" with a null traceId yields traceid "", keyword "asthma" and
        // tab "guideline". search_id is added only when the current search id is non-blank;
        // search() sets a new id on page 1 before calling this, so page-1 events carry it.
        searchIdLiveData.value?.let {
            if (it.isNotBlank()) params["search_id"] = it
        }
        // Nothing is returned; the map reaches subscribers only through EventBus.
        EventBus.getDefault().post(NotifySearchTrackParamsEvent(params))
    }

    /**
     * 请求AI总结
     */
    private suspend fun requestSummary(summaryArticles: List<MultiSearchItem>, searchKey: String) {
        // Each source is rebuilt from only its docId, docType and chunkList, so the other values
        // of the original items are not serialized into the request.
        val list = ArrayList<MultiSearchItem>(summaryArticles.size)
        summaryArticles.forEach { tmp ->
            list.add(MultiSearchItem(
                docId = tmp.docId,
                docType = tmp.docType,
                chunkList = tmp.chunkList
            ))
        }
        // Started just before the stream request; the listener later calls firstToken and end on
        // the same tracker.
        aiStatistics.start()
        log("requestSummary, params: ${list.toJsonString()}, $searchKey")
        // Results arrive asynchronously through listener, not as a return value.
        repository.requestSummary(list.toJsonString(), searchKey, model, listener)
    }

    /**
     * 重新请求总结
     */
    fun restartSummary() {
        launch {
            // Either missing input ends the restart without touching loading or text; both cases
            // log the same line.
            if (summarySourceList.value == null) {
                log("restartSummary, empty source list or search key")
                return@launch
            }
            if (searchKey.value.isNullOrBlank()) {
                log("restartSummary, empty source list or search key")
                return@launch
            }
            // The order is cancel, set loading, clear the text, reset statistics, then request, so
            // the old stream is stopped before the new one reuses the same listener.
            repository.cancelSummary()
            summaryLoading.postValue(true)
            summaryString.postValue(SearchSummaryResult("", ""))
            aiStatistics.reset()
            // The !! reads are covered by the two checks above. A restart reuses the sources and
            // keyword left by the last search.
            requestSummary(summarySourceList.value!!, searchKey.value!!)
        }
    }

    /**
     * 取消AI总结
     */
    fun cancelSummary() {
        // postValue lets this run from any thread, including from onDestroy.
        summaryLoading.postValue(false)
        repository.cancelSummary()
    }

    /**
     * 收藏
     */
    fun collectionSave(collectionSaveInData: CollectionSaveInData) {
        launch {
            val result = repository.collectionSave(collectionSaveInData)
            val data = result?.getOrNull()
            // Success needs a non-null payload with a non-blank id; a null result, a failed result
            // or a blank id all end in the failure toast.
            if (data != null && data.id?.isNotBlank() == true) {
                // The cache maps the serialized request to the server id. This lets
                // collectionDelete and judgeCollectionStatus work when the caller has no collect
                // id.
                CatchUtils.saveCollectMainSearchCatch(collectionSaveInData.toJsonString(), data.id)
                toast("收藏成功")
                EventBus.getDefault().post(
                    NotifyCollectionStateEvent(
                        NotifyCollectionStateEvent.COLLECTION_STATE_YES,
                        data.id,
                        result?.traceId ?: ""
                    )
                )
            } else {
                toast("收藏失败")
            }
        }
    }

    /**
     * 组合收藏用的搜索条件
     */
    fun combinationCollectionSaveInData(searchMsgData: GuidelineSearchInData): String {
        // Copies the search filters plus the current model. A null keyword becomes an empty
        // string, other fields keep their nulls, and the JSON string is only returned, not sent or
        // cached.
        val collectionSaveSearchMsgData = CollectionSaveSearchMsgData(
            keyword = searchMsgData.keyword ?: "",
            publicationList = searchMsgData.publicationList,
            type = searchMsgData.type,
            subjectList = searchMsgData.subjectList,
            publisherNameList = searchMsgData.publisherNameList,
            languageList = searchMsgData.languageList,
            diseaseCode = searchMsgData.diseaseCode,
            timeSort = searchMsgData.timeSort,
            impactFactorSort = searchMsgData.impactFactorSort,
            model = model
        )
        return collectionSaveSearchMsgData.toJsonString()
    }

    /**
     * 删除收藏
     */
    fun collectionDelete(collectionSaveInData: CollectionSaveInData, collectId: String) {
        // Id resolution: a non-blank collectId wins, else the cached id for this serialized
        // request is used. If that is null or blank too, nothing is sent and no toast appears.
        launch {
            (collectId.takeIf { it.isNotBlank() }
                ?: CatchUtils.getCollectMainSearchCatch(collectionSaveInData.toJsonString())
            )?.takeIf {
                it.isNotBlank()
            }?.let {
                val result = repository.collectionDelete(it)
                // Any non-null payload counts as success. Removing the cache entry makes
                // judgeCollectionStatus report not collected afterwards, unless a collect id is
                // passed.
                if (result?.getOrNull() != null) {
                    CatchUtils.removeCollectMainSearchCatch(collectionSaveInData.toJsonString())
                    EventBus.getDefault().post(
                        NotifyCollectionStateEvent(
                            NotifyCollectionStateEvent.COLLECTION_STATE_NO,
                            it,
                            result.traceId ?: ""
                        )
                    )
                    toast("取消收藏成功")
                } else {
                    toast("取消收藏失败")
                }
            }
        }
    }

    /**
     * 判断收藏状态：无收藏ID且缓存中没有时为未收藏
     */
    fun judgeCollectionStatus(collectionSaveInData: CollectionSaveInData, collectId: String) {
        // Runs synchronously and posts a state with no id or trace id. Example: collectId "" with
        // no cache entry posts NO; collectId "" with a cache entry, or any non-blank collectId,
        // posts YES.
        if (collectId.isBlank() &&
            !CatchUtils.containsCollectMainSearchCatch(collectionSaveInData.toJsonString())
        ) {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO))
        } else {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES))
        }
    }

    /**
     * Initialized when the ViewModel is constructed, so it exists before requestSummary hands it
     * to the repository.
     */
    val listener = object : IMtopStreamListener {
        override fun onFinish(event: MtopStreamFinishEvent?, p1: Int, p2: Any?) {
            log("onFinish: ${event?.retCode} ${event?.retMsg}", tag = "SearchSummaryStream")
            // Clears loading and closes the timing; onError clears loading but does not call
            // aiStatistics.end.
            summaryLoading.postValue(false)
            aiStatistics.end()
        }

        override fun onError(event: MtopStreamErrorEvent?, p1: Int, p2: Any?) {
            loge("onError: ${event?.retCode} ${event?.retMsg}", tag = "SearchSummaryStream")
            summaryLoading.postValue(false)
        }

        override fun onReceiveData(response: MtopStreamResponse?, p1: BaseOutDo?, p2: Int, p3: Any?) {
            response?.bytedata?.let {
                // Each chunk is JSON in two layers: the bytes decode as UTF-8 into
                // SearchSummaryOutData, whose result is itself a JSON string parsed into
                // SearchSummaryResult.
                val summaryData = _gson.fromJson(String(it, Charsets.UTF_8), SearchSummaryOutData::class.java)
                summaryData.result?.let { it1 ->
                    val data = try {
                        _gson.fromJson(it1, SearchSummaryResult::class.java)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    if (data == null) {
                        loge("onReceiveData: parse error", tag = "SearchSummaryStream")
                    } else {
                        // Each chunk replaces the whole summary value rather than appending to it.
                        // aiContentLiveData is assigned with value, not postValue.
                        summaryString.postValue(data)
                        aiContentLiveData.value = data.content
                        // firstToken is called for every chunk with non-empty content, not only
                        // for the first one.
                        if (!TextUtils.isEmpty(data.content)){
                            aiStatistics.firstToken()
                        }
                    }
                } ?: run {
                    loge("onReceiveData: empty result", tag = "SearchSummaryStream")
                }
            } ?: run {
                loge("onReceiveData: null", tag = "SearchSummaryStream")
            }
        }
    }

    /**
     * 指南搜索
     */
    fun search(guidelineSearchCondition: GuidelineSearchInData) {
        launch {
            // Statistics are initialized for every page, including later ones, before any loading
            // state changes.
            aiStatistics.init("/BrireTecMall.ali_dr.list", "guideline", model, guidelineSearchCondition.keyword)
            searchKey.postValue(guidelineSearchCondition.keyword)
            // Only page 1 resets the summary state, turns on list loading and assigns a new random
            // search id. Later pages keep the id and leave the summary fields alone.
            if (guidelineSearchCondition.pageNo == 1) {
                if (isShowAiModule(guidelineSearchCondition.keyword ?: "")) {
                    summaryIsShow.value = true
                    summaryString.postValue(SearchSummaryResult("", ""))
                    summaryLoading.postValue(true)
                } else {
                    summaryIsShow.value = false
                }
                listLoading.postValue(true)
                // The id is set before the request so that handleTrackParams below includes it.
                searchIdLiveData.value = UUID.randomUUID().toString()
            }
            aiStatistics.point("search_start", mutableMapOf("pageNo" to guidelineSearchCondition.pageNo.toString()))
            val result = repository.searchGuideline(guidelineSearchCondition)
            // Tracking runs even when the request failed; a null trace id becomes an empty string.
            handleTrackParams(
                keyword = guidelineSearchCondition.keyword ?: "",
                traceId = result?.traceId
            )
            listLoading.postValue(false)
            aiStatistics.point("search_end", mutableMapOf("pageNo" to guidelineSearchCondition.pageNo.toString()))
            val searchData = result?.data?.guideLineDocVOPage?.result
            // A null response, a null page and an empty list all take this branch.
            if (searchData.isNullOrEmpty()) {
                log("searchGuideline, empty result")
                val responseData = result?.getOrNull()
                // Example: a null or blank remark shows the default no-content text; a remark "x"
                // shows "x".
                emptyLayTip = (if (responseData?.remark.isNullOrBlank()) "暂无相关内容，请换一个搜索词查询！" else responseData?.remark)
                summarySourceList.postValue(ArrayList())
                summaryLoading.postValue(false)
                summaryIsShow.value = false
                // Quota check: deduction is needed, not yet done, and zero uses remain.
                // accountType 1 opens the checkout route, 2 starts login, and any other value does
                // nothing.
                if (responseData?.isNeedDeduction == true &&
                    !responseData.isDeduction && responseData.availableNum == 0
                ) {
                    when (responseData.accountType) {
                        1 -> open("/vip/checkoutPage")
                        2 -> Login.login(true)
                    }
                }
                return@launch
            }
            val searchResultData = result?.getOrNull()
            // Highlight words come from the keyword field of the response, not from the query that
            // was sent.
            highLightKeyLiveData.value = searchResultData?.keyword // 关键词高亮
            // Hot-search suggestions are fetched only for page 1, after the list result arrives.
            // An empty or failed response leaves hotSearchList as it was.
            if (guidelineSearchCondition.pageNo == 1){
                val hotKeyResult = repository.requestSuggest(
                    searchType,
                    guidelineSearchCondition.keyword ?: ""
                )
                hotTraceIdLiveData.value = hotKeyResult?.traceId ?:""
                val hotSearchResult = hotKeyResult?.getOrNull()?.result
                if (!hotSearchResult.isNullOrEmpty()){
                    hotSearchList.postValue( ArrayList(hotSearchResult))
                }
            }
            // A copy of the page's items becomes the summary source, which restartSummary later
            // reuses.
            val summaryArticles = ArrayList<MultiSearchItem>().apply {
                addAll(searchData)
            }
            summarySourceList.postValue(summaryArticles)
            // Same quota check as in the empty branch; here it also blocks the AI summary by
            // clearing ifDeduction.
            var ifDeduction = true
            if (searchResultData?.isNeedDeduction == true &&
                !searchResultData.isDeduction && searchResultData.availableNum == 0) {
                    ifDeduction = false
                    when (searchResultData.accountType) {
                        1 -> open("/vip/checkoutPage")
                        2 -> Login.login(true)
                    }
            }
            //  需要进行AI请求时
            if (guidelineSearchCondition.pageNo == 1 && isPerformAiRequest(guidelineSearchCondition.keyword ?: "") && ifDeduction) {
                // The summary runs only on page 1, when isPerformAiRequest accepts the keyword and
                // the quota check passed.
                requestSummary(summaryArticles, guidelineSearchCondition.keyword ?: "")
            } else if (guidelineSearchCondition.pageNo == 1) {
                // On page 1 without a summary request, this turns off the spinner set at the
                // start. On later pages summaryLoading is not touched here.
                summaryLoading.postValue(false)
            }
        }
    }

    /**
     * 请求筛选项
     */
    fun requestCondition(apiName: String) {
        launch {
            val result = repository.requestCondition(apiName)
            // The trace id is stored before the payload is checked, so it is updated even when the
            // request fails.
            screenTraceIdLiveData.value = result?.traceId ?: ""
            result?.getOrNull()?.let { data ->
                // 创建新的列表来存储更新后的数据
                val updatedList = ArrayList<KeyValueIntegrateOutData>()
                // Groups are added in a fixed order from ten source lists, and a null or empty
                // list adds no group. Each group carries a display title, the list key that
                // combinationCondition matches on, a copy of the items and an empty trailing
                // value.
                data.fullTextConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "获取范围",
                                titleValue = "fullTextConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.jcqTypeConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "期刊分区",
                                titleValue = "jcqTypeConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.languageConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "语言",
                                titleValue = "languageConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.referencesConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "权威背书",
                                titleValue = "referencesConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.typeConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "类别",
                                titleValue = "typeConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.publisherConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "制定者",
                                titleValue = "publisherConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.subjectConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "学科",
                                titleValue = "subjectConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.researchTypeConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "研究类型",
                                titleValue = "researchTypeConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.literatureTypeConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "文献类型",
                                titleValue = "literatureTypeConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                data.researchMethodConditions?.let { list ->
                    if (list.isNotEmpty()) {
                        updatedList.add(
                            KeyValueIntegrateOutData(
                                titleName = "研究方法",
                                titleValue = "researchMethodConditions",
                                dataList = ArrayList(list),
                                ""
                            )
                        )
                    }
                }
                // 将处理过后的列表赋值给 LiveData
                searchScreenCondition.value = updatedList
            } ?: run {
                // 如果 data 为 null 则传递空列表
                searchScreenCondition.value = emptyList()
            }
        }
    }

    /**
     * 组合筛选项
     */
    fun combinationCondition(
        searchScreenConditionData: GuidelineSearchInData,
        selectData: List<KeyValueIntegrateOutData>
    ) {
        // Mutates the passed object in place. The four filter lists are cleared first, so any
        // filter absent from selectData ends up null rather than keeping an old value.
        searchScreenConditionData.let {
            it.subjectList = null
            it.languageList = null
            it.publisherNameList = null
            it.type = null
            if (selectData.isNotEmpty()) {
                // Only the four keys below map to fields; groups such as jcqTypeConditions or
                // researchMethodConditions from requestCondition match no branch and are ignored.
                // Example: a typeConditions group with values a and b sets type to [a, b], and a
                // later group with the same key overwrites it.
                selectData.forEach { conditionData ->
                    when (conditionData.titleValue) {
                        "typeConditions" -> {
                            it.type = conditionData.dataList.map { keyValueInfo -> keyValueInfo.value }
                        }
                        "subjectConditions" -> {
                            it.subjectList = conditionData.dataList.map { keyValueInfo -> keyValueInfo.value }
                        }
                        "publisherConditions" -> {
                            it.publisherNameList = conditionData.dataList.map { keyValueInfo -> keyValueInfo.value }
                        }
                        "languageConditions" -> {
                            it.languageList = conditionData.dataList.map { keyValueInfo -> keyValueInfo.value }
                        }
                    }
                }
            }
        }
    }

    /**
     * 逆向组合筛选项
     */
    fun pullAwayKeyValueIntegrateOutData(searchScreenConditionData: GuidelineSearchInData): ArrayList<KeyValueIntegrateOutData> {
        // Does the reverse of combinationCondition for the same four fields, adding groups in
        // type, language, publisher, subject order with titleName and inputKey left empty.
        // Example: type [a] with an empty languageList yields one typeConditions group holding a
        // single item with value a.
        val data = ArrayList<KeyValueIntegrateOutData>()
        searchScreenConditionData.let {
            it.type?.takeIf{ collection ->  collection.isNotEmpty() }?.let { list ->
                data.add(KeyValueIntegrateOutData(
                    titleName = "",
                    titleValue = "typeConditions",
                    dataList = ArrayList(list.map { str -> KeyValueItemData(inputKey = "", value = str) }),
                    ""
                ))
            }
            it.languageList?.takeIf{ collection ->  collection.isNotEmpty() }?.let { list ->
                data.add(KeyValueIntegrateOutData(
                    titleName = "",
                    titleValue = "languageConditions",
                    dataList = ArrayList(list.map { str -> KeyValueItemData(inputKey = "", value = str) }),
                    ""
                ))
            }
            it.publisherNameList?.takeIf{ collection ->  collection.isNotEmpty() }?.let { list ->
                data.add(KeyValueIntegrateOutData(
                    titleName = "",
                    titleValue = "publisherConditions",
                    dataList = ArrayList(list.map { str -> KeyValueItemData(inputKey = "", value = str) }),
                    ""
                ))
            }
            it.subjectList?.takeIf{ collection ->  collection.isNotEmpty() }?.let { list ->
                data.add(KeyValueIntegrateOutData(
                    titleName = "",
                    titleValue = "subjectConditions",
                    dataList = ArrayList(list.map { str -> KeyValueItemData(inputKey = "", value = str) }),
                    ""
                ))
            }
        }
        // An input whose four lists are all null or empty returns an empty list.
        return data
    }
}
