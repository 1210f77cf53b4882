/*
 * Drug search screen state: search runs paged drug searches through the repository and publishes
 * results, loading state, highlight keywords and hot suggestions through LiveData, and it posts
 * tracking parameters on the global EventBus. The collection methods save, check and delete a
 * collection entry for a search. They keep a local cache through CatchUtils, keyed by the JSON of
 * the CollectionSaveInData, so a collection id can be found when the caller has none. model must
 * be assigned before search or combinationCollectionSaveInData runs.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveOutData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.network.model.DrugSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.ResponseOutData
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.event.NotifySearchTrackParamsEvent
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.taobao.selvodor.utils.AiStatistics
import com.taobao.login4android.Login
import de.greenrobot.event.EventBus
import java.util.UUID

@Deprecated("废弃")
class DrugSearchResultViewModel :
    BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {


    val listLoading = MutableLiveData<Boolean>()
    /**
     * Starts as an empty string and takes each new search keyword.
     */
    val searchKey = MutableLiveData("")
    val summarySourceList = MutableLiveData<List<MultiSearchItem>>()

    /**
     * Set to a random UUID only when page 1 is requested, so every later page of the same search
     * reports the same search_id.
     */
    val searchIdLiveData = MutableLiveData<String>()

    /**
     * Set only when a search returns at least one result, to the keyword list from the response.
     */
    val highLightKeyLiveData by lazy {
        MutableLiveData<List<String>>()
    }

    val hotSearchList = MutableLiveData<List<String>>()
    val hotTraceIdLiveData = MutableLiveData<String>()

    /**
     * Stays DRUG and is passed to the suggestion request.
     */
    private var searchType = SearchType.DRUG
    /**
     * lateinit, so reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var model: String

    /**
     * Re-initialized on every search, then marks search_start and search_end around the repository
     * call.
     */
    val aiStatistics = AiStatistics()


    override fun onDestroy() {
        super.onDestroy()
    }

    val searchTrackParams = MutableLiveData<NotifySearchTrackParamsEvent>()

    /**
     * The map always has traceid (empty when traceId is null), keyword and tab "drug". search_id
     * is added only when the current search id is non-blank.
     */
    private fun handleTrackParams(keyword: String, traceId: String?) {
        val trackParams = mutableMapOf<String, String>().also {
            it["traceid"] = traceId.orEmpty()
            it["keyword"] = keyword
            it["tab"] = "drug"
        }
        val searchId = searchIdLiveData.value.orEmpty()
        if (searchId.isNotBlank()) {
            trackParams["search_id"] = searchId
        }
        EventBus.getDefault().post(NotifySearchTrackParamsEvent(trackParams))

    }

    /**
     * isRequestSuggest set to false skips the hot-suggestion request even on page 1.
     */
    fun search(drugSearchCondition: DrugSearchInData, isRequestSuggest: Boolean = true) {
        launch {
            searchKey.postValue(drugSearchCondition.keyword)
            if (drugSearchCondition.pageNo == 1) {
                listLoading.postValue(true)
                searchIdLiveData.value = UUID.randomUUID().toString()
            }
            aiStatistics.init("/BrireTecMall.ali_dr.list", "drug", model, drugSearchCondition.keyword)
            aiStatistics.point("search_start", mutableMapOf("pageNo" to drugSearchCondition.pageNo.toString()))
            val result = repository.searchDrug(drugSearchCondition)
            handleTrackParams(drugSearchCondition.keyword, result?.traceId)
            // Cleared after every request, whatever the page or result.
            listLoading.postValue(false)
            aiStatistics.point("search_end", mutableMapOf("pageNo" to drugSearchCondition.pageNo.toString()))
            val drugSearchOutData = result?.data as DrugSearchOutData?
            if (drugSearchOutData?.drugDocVOPage?.result.orEmpty().isEmpty()
            ) {
                // Reached when the result list is null or empty. A blank remark falls back to the
                // default prompt.
                val remark = (result?.getOrNull() as DrugSearchOutData?)?.remark
                emptyLayTip = if (remark.isNullOrBlank()) {
                    "暂无相关内容，请换一个搜索词查询！"
                } else {
                    remark
                }
                // An empty list is posted so observers drop the results shown before.
                summarySourceList.postValue(mutableListOf())
            } else {
                highLightKeyLiveData.value = (result?.getOrNull() as DrugSearchOutData?)?.keyword
                if (isRequestSuggest) {
                    // Suggestions are fetched only for page 1 of a search that returned results.
                    // hotSearchList changes only when the suggestion list is non-empty, so
                    // otherwise the earlier list stays.
                    if (drugSearchCondition.pageNo == 1) {//第一页才请求
                        val hotRequest = repository.requestSuggest(searchType, drugSearchCondition.keyword)
                        hotTraceIdLiveData.value = hotRequest?.traceId.orEmpty()
                        (hotRequest?.getOrNull() as MultiSearchSuggestOutData?)?.result?.let {
                            if (it.isNotEmpty()) {
                                hotSearchList.postValue(it.toMutableList())
                            }
                        }
                    }
                }
                // The results are copied into a new list before posting.
                val mutableList = mutableListOf<MultiSearchItem>()
                mutableList.addAll(drugSearchOutData?.drugDocVOPage?.result.orEmpty())
                summarySourceList.postValue(mutableList)
            }

            (result?.getOrNull() as DrugSearchOutData?)?.let { data ->
                if (data.isNeedDeduction && !data.isDeduction && data.availableNum == 0) {//需要扣除额度但是没扣成功
                    // Reached only when deduction was required, did not happen, and availableNum
                    // is 0. accountType 1 opens the checkout route, 2 starts login, and any other
                    // value does nothing.
                    when (data.accountType) {
                        1 -> open("/vip/checkoutPage")
                        2 -> {
                            Login.login(true)
                        }
                    }
                }
            }

        }

    }


    /**
     * 合并出来收藏消息
     */
    fun combinationCollectionSaveInData(searchMsgData: DrugSearchInData): String {
        // Only the keyword and model go into the JSON; other search fields are left out.
        return (CollectionSaveSearchMsgData(
            searchMsgData.keyword,
            model = model,
        )).toJsonString()
    }

    /**
     * 判断当前收藏状态
     */
    fun judgeCollectionStatus(collectionSaveInData: CollectionSaveInData, collectId: String) {
        // NO is posted only when no collectId is given and the cache has no entry for this
        // request's JSON. Otherwise YES is posted.
        if (collectId.isBlank() && !CatchUtils.containsCollectMainSearchCatch(collectionSaveInData.toJsonString())) {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO))
        } else {
            EventBus.getDefault().post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES))
        }

    }

    /**
     * 收藏
     */
    fun collectionSave(collectionSaveInData: CollectionSaveInData) {
        launch {
            val collectionSaveResult = repository.collectionSave(collectionSaveInData)
            val collectionSaveOutData = collectionSaveResult?.getOrNull() as CollectionSaveOutData?
            if (collectionSaveOutData != null && !collectionSaveOutData.id.isNullOrBlank()) {
                CatchUtils.saveCollectMainSearchCatch(
                    collectionSaveInData.toJsonString(),
                    collectionSaveOutData.id
                )
                com.briretec.llm.assistant.main.utils.toast("收藏成功")
                EventBus.getDefault().post(
                    NotifyCollectionStateEvent(
                        state = 1,
                        id = collectionSaveOutData.id,
                        collectionSaveResult?.traceId.orEmpty()
                    )
                )
            } else {
                com.briretec.llm.assistant.main.utils.toast("收藏失败")
            }
        }
    }

    fun collectionDelete(collectionSaveInData: CollectionSaveInData, collectId: String) {
        launch {
            // A given collectId wins. A blank one falls back to the id cached for the request
            // JSON.
            val collectionIdTrue = if (collectId.isBlank()) {
                CatchUtils.getCollectMainSearchCatch(collectionSaveInData.toJsonString())
            } else {
                collectId
            }
            // With no id from either source it returns silently, with no request and no toast.
            if (collectionIdTrue.isNullOrBlank()) return@launch
            val collectionDeleteResult = repository.collectionDelete(collectionIdTrue)
            val collectionDeleteOutData =
                collectionDeleteResult?.getOrNull() as ResponseOutData?
            if (collectionDeleteOutData != null) {
                CatchUtils.removeCollectMainSearchCatch(collectionSaveInData.toJsonString())
                EventBus.getDefault().post(
                    NotifyCollectionStateEvent(
                        NotifyCollectionStateEvent.COLLECTION_STATE_NO,
                        id = collectionIdTrue,
                        collectionDeleteResult?.traceId.orEmpty()
                    )
                )
                com.briretec.llm.assistant.main.utils.toast("取消收藏成功")
            } else {
                com.briretec.llm.assistant.main.utils.toast("取消收藏失败")
            }
        }

    }

}
