/*
 * Runs a search result screen for six search kinds. It keeps one mutable request object per kind
 * and uses mSearchType, which initListRequest sets from a type string and optional saved JSON, to
 * pick the active one. A search sends a result request and, for most kinds, a suggestion request
 * in separate coroutines. Two flags hold processing in handleSearchListAndRequestListData until
 * both finish; results then go out through LiveData. requestCondition builds the filter panel and
 * fills keyToTitleValueMap, so the flat conditions stored as JSON in conditionListVals can be
 * regrouped for display and selection checks.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.content.Context
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.BaseSearchOutData
import com.briretec.llm.assistant.main.network.model.CollectionSaveInData
import com.briretec.llm.assistant.main.network.model.CollectionSaveOutData
import com.briretec.llm.assistant.main.network.model.CollectionSaveSearchMsgData
import com.briretec.llm.assistant.main.network.model.DrugSearchInData
import com.briretec.llm.assistant.main.network.model.DrugSearchOutData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchOutData
import com.briretec.llm.assistant.main.network.model.IllnessSearchInData
import com.briretec.llm.assistant.main.network.model.IllnessSearchOutData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchInData
import com.briretec.llm.assistant.main.network.model.MultiSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchResult
import com.briretec.llm.assistant.main.network.model.MultiSearchSuggestOutData
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.network.model.ScreenListInData
import com.briretec.llm.assistant.main.network.model.toConditionList
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.qa.view.LoadDataAndRenderState
import com.briretec.llm.assistant.main.search.LegalRightCodeEnum
import com.briretec.llm.assistant.main.search.ListFilteringOptionsEnum
import com.briretec.llm.assistant.main.search.SearchResultRepository
import com.briretec.llm.assistant.main.search.SearchResultTypeActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifyCollectionStateEvent
import com.briretec.llm.assistant.main.search.popup.SearchScreenMenu
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenGuideTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenLiteratureTimeAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenRelevanceAdapter
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils._gson
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toUTString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.views.NestingFastScreenView
import com.briretec.llm.assistant.main.views.basebusiness.BaseDialogOrPopupAdapter
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.common.CollectionTypeEnum
import com.taobao.selvodor.utils.AiStatistics
import com.taobao.login4android.Login

import de.greenrobot.event.EventBus

import java.util.UUID

/**
 * The repository, mSearchType, emptyLayTip, launch, handleShare and the equity flags used below
 * come from BaseSearchViewModel. The request objects are lazy, so each one reads
 * searchKeyWordLiveData once, on first access. initListRequest sets the keyword before it touches
 * them, and every search copies the keyword from the LiveData again just before it sends.
 */
class SearchResultTypeViewModel :
    BaseSearchViewModel<SearchResultRepository>(SearchResultRepository()) {
    /**
     * 数据是否加载成功
     */
    private var isDataLoadSuccess: Boolean = false
    /**
     * 缓存数据
     */
    private var mCacheData: MultiSearchOutData? = null
    /**
     * 是否请求后立即渲染
     */
    var isImmediateRendering: Boolean = false
    /**
     * 搜索接口请求完成
     */
    private var isSearchListLoad: Boolean = false
    /**
     * suggest 请求完成
     */
    private var isRequestListLoad: Boolean = false
    /**
     * 搜索结果数据
     */
    private var mSearchData: MtopResult<*>? = null
    /**
     * 强制不纠错
     */
    var forceNoCorrection: Boolean = false

    // region liveData
    /**
     * 是否显示缓冲动画
     */
    val dataLoadingAnimationLiveData by lazy { MutableLiveData<Boolean>() }
    /**
     * 搜索词
     */
    val searchKeyWordLiveData by lazy { MutableLiveData<String>() }
    /**
     * 搜索词的msg
     */
    private val searchMsgLiveData by lazy { MutableLiveData<String>() }
    /**
     * answerType
     */
    val answerTypeLiveData by lazy { MutableLiveData<String>() }
    /**
     * model
     */
    val modelLiveData by lazy { MutableLiveData<String>() }
    /**
     * 收藏id
     */
    private val collectIdLiveData by lazy { MutableLiveData<String>() }

    /**
     *  搜索列表数据
     */
    val searchListDataLiveData by lazy { MutableLiveData<List<MultiSearchResult>>() }

    /**
     * 推荐词数据
     */
    val searchListRecommendLiveData by lazy { MutableLiveData<List<String>>() }
    /**
     * 推荐词 traceId
     */
    var searchListRecommendTraceId: String = ""

    /**
     * 右侧筛选数据
     */
    val searchScreenConditionLiveData by lazy { MutableLiveData<List<KeyValueIntegrateOutData>>() }

    /**
     * 筛选选项 key - titleValue对应的map
     */
    private val keyToTitleValueMap by lazy { mutableMapOf<String, String>() }

    /**
     * 搜索关键字标记
     */
    val searchHighLightKeyLiveData by lazy { MutableLiveData<List<String>>() }
    /**
     * 加载+渲染
     */
    val loadAndRenderStateLiveData by lazy { MutableLiveData<LoadDataAndRenderState>() }
    /**
     * 综合
     */
    val multiSearchInData by lazy { MultiSearchInData(searchKeyWordLiveData.value ?: "", "", false) }
    /**
     * 文献
     */
    val literatureSearchInData by lazy { LiteratureSearchInData(searchKeyWordLiveData.value ?: "") }
    /**
     * 指南
     */
    val guideSearchInData by lazy { GuidelineSearchInData(searchKeyWordLiveData.value ?: "") }
    /**
     * 疾病
     */
    val illnessSearchInData by lazy { IllnessSearchInData(searchKeyWordLiveData.value ?: "") }
    /**
     * 药品
     */
    val drugSearchInData by lazy { DrugSearchInData(searchKeyWordLiveData.value ?: "") }
    /**
     * 快速筛选
     */
    val fastScreenLiveData by lazy { MutableLiveData<List<ScreenInnerOutData>>() }
    /**
     * 埋点 traceId
     */
    val searchTraceId = MutableLiveData<String>()
    /**
     * 埋点 searchId
     */
    val searchId = MutableLiveData<String>()
    /**
     * 埋点 suggestTraceId
     */
    val suggestTraceId = MutableLiveData<String>()
    /**
     * Only requestSuggest sets this, from the globalTraceId of a successful suggestion payload,
     * with null stored as empty. It keeps its last value when a later suggestion request is
     * skipped or fails.
     */
    var suggestGlobalTraceId: String = ""

    // 埋点用的搜索参数
    val trackQuery = MutableLiveData<String>()
    /**
     * initListRequest initialises this at its end. Each search calls reset and marks search_start,
     * and the result coroutine marks search_end when the repository call returns, so each
     * start/end pair belongs to the latest search.
     */
    val aiStatistics = AiStatistics()
    //纠错后的搜索词
    val queryCorrectRes = MutableLiveData<String>()
    // endregion

    // region util
    /**
     * 收藏
     */
    fun collectionSave(scene: String? = null) {
        // The collection type maps one to one from mSearchType. The saved record holds the keyword
        // as its title, the parameter JSON from combinationCollectionSaveInData and the current
        // model.
        launch {
            val cType = when (mSearchType) {
                SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
                SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
                SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
                SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
                SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
                SearchType.QUESTION_ANSWER -> CollectionTypeEnum.QUESTION_ANSWER.type
            }
            val collectData = CollectionSaveInData(
                cType,
                articleTitle = searchKeyWordLiveData.value ?: "",
                searchMsg = combinationCollectionSaveInData(),
                model = modelLiveData.value
            )
            val collectDataRes = repository.collectionSave(collectData)
            // A null response, a payload that is not a CollectionSaveOutData, or a blank id all
            // count as failure and only show the failure toast. No event is posted in that case.
            val mResult = collectDataRes?.getOrNull() as CollectionSaveOutData?
            if (mResult != null && !mResult.id.isNullOrBlank()) {
                // The cache key is the whole JSON of collectData. collectionDelete and
                // judgeCollectionStatus find this id again only while type, keyword, saved
                // parameters and model serialize to exactly the same string.
                CatchUtils.saveCollectMainSearchCatch(
                    collectData.toJsonString(),
                    mResult.id
                )
                toast("收藏成功")
                // The event carries the new id and the response traceId, or an empty string when
                // it is absent, so listeners can switch to the collected state.
                EventBus.getDefault().post(
                    NotifyCollectionStateEvent(
                        NotifyCollectionStateEvent.COLLECTION_STATE_YES,
                        mResult.id,
                        collectDataRes?.traceId ?: ""
                    )
                )
            } else {
                toast("收藏失败")
            }
        }
    }

    /**
     * 删除收藏
     */
    fun collectionDelete() {
        launch {
            val cType = when (mSearchType) {
                SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
                SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
                SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
                SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
                SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
                SearchType.QUESTION_ANSWER -> CollectionTypeEnum.QUESTION_ANSWER.type
            }
            val collectData = CollectionSaveInData(
                cType,
                articleTitle = searchKeyWordLiveData.value ?: "",
                searchMsg = combinationCollectionSaveInData(),
                model = modelLiveData.value
            )
            // An id passed in through initListRequest comes first. Without one, the id stored by
            // collectionSave is looked up under the same JSON key. If neither exists, the
            // coroutine ends without a request or a toast.
            val mCollectionId =
                if (collectIdLiveData.value.isNullOrBlank()) CatchUtils.getCollectMainSearchCatch(
                    collectData.toJsonString()
                )
                else collectIdLiveData.value
            if (mCollectionId.isNullOrBlank()) return@launch
            val collectDataRes = repository.collectionDelete(mCollectionId ?: "")
            // Success means a non-null response with a non-null payload. The cache entry for this
            // JSON is then removed and any passed-in id is cleared, so judgeCollectionStatus
            // reports "not collected" until the same search is saved again.
            if (collectDataRes != null && collectDataRes.getOrNull() != null) {
                CatchUtils.removeCollectMainSearchCatch(collectData.toJsonString())
                EventBus.getDefault()
                    .post(NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, mCollectionId, collectDataRes?.traceId ?: ""))
                if (!collectIdLiveData.value.isNullOrBlank()) collectIdLiveData.value = ""
                toast("取消收藏成功")
            } else {
                toast("取消收藏失败")
            }
        }
    }

    /**
     * 组装收藏的搜索参数
     */
    fun combinationCollectionSaveInData(): String {
        // Builds the parameter JSON shared by save, delete, share and status checks. Multi,
        // disease, drug and question-answer store only keyword, model and answerType. Literature
        // and guideline also store their sort and filter fields. No branch includes
        // conditionListVals, so searches that differ only in right-panel conditions give the same
        // JSON.
        return when (mSearchType) {
            SearchType.MULTI_SEARCH -> CollectionSaveSearchMsgData(
                multiSearchInData.keyword,
                model = multiSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
            // Literature passes every field by name, so the order here does not matter. A null
            // keyword is stored as empty.
            SearchType.LITERATURE -> CollectionSaveSearchMsgData(
                literatureSearchInData.keyword ?: "",
                languageList = literatureSearchInData.languageList,
                timeSort = literatureSearchInData.timeSort,
                impactFactorSort = literatureSearchInData.impactFactorSort,
                publicationStartDate = literatureSearchInData.publicationStartDate,
                publicationEndDate = literatureSearchInData.publicationEndDate,
                fullTextSearchType = literatureSearchInData.fullTextSearchType,
                jcrType = literatureSearchInData.jcrType,
                impactFactorVal = literatureSearchInData.impactFactorVal,
                references = literatureSearchInData.references,
                literatureType = literatureSearchInData.literatureType,
                researchType = literatureSearchInData.researchType,
                researchMethod = literatureSearchInData.researchMethod,
                model = literatureSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
            // From keyword to impactFactorSort the guideline arguments are positional. Their order
            // must match the CollectionSaveSearchMsgData constructor, or values land in other
            // parameters.
            SearchType.GUIDELINE -> CollectionSaveSearchMsgData(
                guideSearchInData.keyword ?: "",
                guideSearchInData.publicationList,
                guideSearchInData.type,
                guideSearchInData.subjectList,
                guideSearchInData.publisherNameList,
                guideSearchInData.languageList,
                guideSearchInData.diseaseCode,
                guideSearchInData.timeSort,
                guideSearchInData.impactFactorSort,
                model = guideSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
            SearchType.DISEASE -> CollectionSaveSearchMsgData(
                illnessSearchInData.keyword,
                model = illnessSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
            SearchType.DRUG -> CollectionSaveSearchMsgData(
                drugSearchInData.keyword,
                model = drugSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
            // Question-answer shares multiSearchInData with the multi search and produces the same
            // JSON shape. Only the collection or share type chosen by the caller tells the two
            // apart.
            SearchType.QUESTION_ANSWER -> CollectionSaveSearchMsgData(
                multiSearchInData.keyword,
                model = multiSearchInData.model,
                answerType = answerTypeLiveData.value
            ).toJsonString()
        }
    }

    /**
     * 全部或者问一问数据处理
     */
    fun handleAllOrQuestionData() {
        // Publishes the cached multi-search result once. handleListData sets isDataLoadSuccess to
        // true and this clears it, so a repeat call does nothing until the next result. The empty
        // tip, rights handling and highlight keys are updated before the list itself is published.
        mCacheData?.let { data ->
            if (!isDataLoadSuccess) return@let
            emptyLayTip = (handleErrorOrEmptyText(data.remark))
            handleUserLegalRight(data)
            searchHighLightKeyLiveData.value = data.keyword ?: listOf()
            searchListDataLiveData.value = data.itemList ?: ArrayList()
            // A null or empty item list finishes loading with the second Finish argument set to
            // true, which is the empty case. Any item gives false.
            if (searchListDataLiveData.value.isNullOrEmpty()) {
                loadAndRenderStateLiveData.value = LoadDataAndRenderState.Finish(false, true)
            } else {
                loadAndRenderStateLiveData.value = LoadDataAndRenderState.Finish(false, false)
            }
            // These three resets close the render cycle: immediate rendering off, the one-shot
            // success flag cleared, and the loading animation hidden.
            isImmediateRendering = false
            isDataLoadSuccess = false
            dataLoadingAnimationLiveData.value = false
        }
    }

    /**
     * 右侧筛选选中
     */
    fun handleAllScreenSure(selectData: List<KeyValueIntegrateOutData>) {
        // Only literature and guideline apply a right-panel selection. Their conditions are
        // rebuilt from selectData, paging starts again at 1 and a new search begins. Other kinds
        // ignore the call.
        when (mSearchType) {
            SearchType.LITERATURE -> {
                combinationLiteratureCondition(
                    literatureSearchInData,
                    selectData
                )
                literatureSearchInData.pageNo = 1
                searchLiterature(literatureSearchInData)
            }
            SearchType.GUIDELINE -> {
                combinationGuideCondition(guideSearchInData, selectData)
                guideSearchInData.pageNo = 1
                searchGuideline(guideSearchInData)
            }
            else -> {

            }
        }
    }

    /**
     * 右侧筛选条件列表
     * @param context 上下文
     * @param list 右侧条件数据
     */
    fun handleBottomScreenAdapter(
        context: Context,
        list: List<KeyValueIntegrateOutData>
    ): SearchScreenTwoLayerAdapter {
        // The adapter gets the full option list plus the applied conditions, regrouped by
        // titleValue through keyToTitleValueMap, so it can mark what is already selected.
        return when (mSearchType) {
            SearchType.LITERATURE -> {
                SearchScreenTwoLayerAdapter(
                    context,
                    list,
                    pullAwayKeyValueIntegrateOutData(literatureSearchInData.conditionListVals.toConditionList())
                )
            }
            SearchType.GUIDELINE -> {
                SearchScreenTwoLayerAdapter(
                    context,
                    list,
                    pullAwayKeyValueIntegrateOutData(guideSearchInData.conditionListVals.toConditionList())
                )
            }
            SearchType.MULTI_SEARCH -> {
                TODO()
            }
            SearchType.DISEASE -> {
                TODO()
            }
            SearchType.DRUG -> {
                TODO()
            }
            SearchType.QUESTION_ANSWER -> {
                TODO()
            }
        }
    }

    /**
     * 点击分享
     */
    fun handleRequestShare(
        context: Context,
        fm: FragmentManager,
        aiSummary: String? = null,
        scene: String? = null,
        onShareClick: ((ShareType, ShareUtils.ShareContent) -> Unit)? = null
    ) {
        // 组装articleType
        val articleTypeEnum = when (mSearchType) {
            // Question-answer shares as its own article type with no search type. Every other kind
            // shares as a search result tagged with its collection type. The parameter JSON is the
            // same string used as the collection cache key.
            SearchType.QUESTION_ANSWER -> ArticleType.QUESTION_ANSWER.value
            else -> ArticleType.SEARCH_RESULT.value
        }
        // 分享内容
        val shareData = ShareInfoData(
            searchKeyWordLiveData.value ?: "",
            combinationCollectionSaveInData(),
            searchType = when (mSearchType) {
                SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
                SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
                SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
                SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
                SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
                SearchType.QUESTION_ANSWER -> null
            }
        )
        // aiSummary is set after construction and may stay null when the caller passes none.
        shareData.aiSummary = aiSummary
        handleShare(articleTypeEnum, shareData, context, fm, onShareClick = onShareClick)
    }

    /**
     * 屏幕条件列表
     * @param context 上下文
     * @param list 筛选条件data
     */
    fun handleScreenAdapter(
        context: Context,
        fragmentManager: FragmentManager,
        list: List<KeyValueIntegrateOutData>
    ): List<BaseDialogOrPopupAdapter> {
        // Returns at most one adapter, a sort adapter seeded with the current time and
        // impact-factor sort. Literature passes an extra true flag that guideline does not, and
        // other kinds get an empty list.
        val adapters = arrayListOf<BaseDialogOrPopupAdapter>()
        when (mSearchType) {
            SearchType.LITERATURE -> {
                adapters.add(
                    SearchScreenRelevanceAdapter(
                        context,
                        literatureSearchInData.timeSort,
                        literatureSearchInData.impactFactorSort,
                        true
                    )
                )
            }
            SearchType.GUIDELINE -> {
                adapters.add(
                    SearchScreenRelevanceAdapter(
                        context, guideSearchInData.timeSort,
                        guideSearchInData.impactFactorSort
                    )
                )
            }
            else -> {

            }
        }
        return adapters
    }

    /**
     * 漏斗确定
     */
    fun handleScreenSure(data: Any?, tabIndex: Int) {
        // tabIndex decides how data is read. For literature, tab 1 expects KeyValueItemData with
        // names startYear and endYear, and tab 2 expects KeyValueIntegrateOutData groups. For
        // guideline, tab 1 expects publication strings, and tab 2 expects groups. The casts do not
        // check element types, so other elements fail only where they are used.
        when (mSearchType) {
            SearchType.LITERATURE -> {
                if (tabIndex == 1) {
                    val dataList = data as List<KeyValueItemData>
                    if (dataList.isNotEmpty()) {
                        // A bound with no entry becomes null. For example, a list holding only
                        // startYear sets the start date and clears the end date, and an empty list
                        // clears both.
                        val startData = dataList.firstOrNull { it.name == "startYear" }
                        val start = startData?.value
                        val endData = dataList.firstOrNull { it.name == "endYear" }
                        val end = endData?.value
                        literatureSearchInData.publicationStartDate = start
                        literatureSearchInData.publicationEndDate = end
                    } else {
                        literatureSearchInData.publicationStartDate = null
                        literatureSearchInData.publicationEndDate = null
                    }
                    // Every filter change restarts at page 1. That also lets requestSuggest run,
                    // since it only sends for page 1.
                    literatureSearchInData.pageNo = 1
                    searchLiterature(literatureSearchInData)
                } else if (tabIndex == 2) {
                    val tempData = data as List<KeyValueIntegrateOutData>
                    combinationLiteratureCondition(
                        literatureSearchInData,
                        tempData
                    )
                    literatureSearchInData.pageNo = 1
                    searchLiterature(literatureSearchInData)
                }
                // Runs for every tab index, including ones that start no search. The date range is
                // part of the collection key JSON, so a filter change can change whether the
                // search counts as collected.
                judgeCollectionStatus()
            }
            SearchType.GUIDELINE -> {
                if (tabIndex == 1) {
                    // The selected publication values replace publicationList completely. An empty
                    // selection is stored as an empty list, not null.
                    val tempData = data as List<String>
                    guideSearchInData.publicationList = tempData
                    guideSearchInData.pageNo = 1
                    searchGuideline(guideSearchInData)
                } else if (tabIndex == 2) {
                    val tempData = data as List<KeyValueIntegrateOutData>
                    combinationGuideCondition(guideSearchInData, tempData)
                    guideSearchInData.pageNo = 1
                    searchGuideline(guideSearchInData)
                }
                judgeCollectionStatus()
            }
            else -> {

            }
        }
    }

    /**
     * 筛选栏 tab 点击，设置对应的弹窗适配器
     */
    fun handleScreenTab(
        context: Context,
        tabIndex: Int,
        ssmSearchScreen: SearchScreenMenu,
        list: List<KeyValueIntegrateOutData>,
        fragmentManager: FragmentManager,
        onSortClick: ((String) -> Unit)? = null
    ) {
        // Installs the popup adapter for the tapped tab: 1 is the time filter, 2 the type
        // conditions, and any other index the sort menu. The sort callback only edits the request
        // object, resets pageNo and relabels the tab. It starts no search, so onSortClick has to
        // trigger the request.
        when (mSearchType) {
            SearchType.LITERATURE -> {
                when (tabIndex) {
                    1 -> {
                        // The stored dates are strings parsed with toInt, and a null bound reaches
                        // the time adapter as 0.
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenLiteratureTimeAdapter(
                                context,
                                fragmentManager,
                                literatureSearchInData.publicationStartDate?.toInt() ?: 0,
                                literatureSearchInData.publicationEndDate?.toInt() ?: 0
                            )
                        )
                    }
                    2 -> {
                        // The options and the applied selections are both narrowed to the three
                        // literature condition groups, matched by exact titleValue. Groups outside
                        // these three are not shown in this popup.
                        val screenList = list.filter {
                            it.titleValue == "researchTypeConditions"
                                    || it.titleValue == "literatureTypeConditions"
                                    || it.titleValue == "researchMethodConditions"
                        }
                        val selectList = pullAwayKeyValueIntegrateOutData(
                            literatureSearchInData.conditionListVals.toConditionList()
                        ).filter {
                            it.titleValue == "researchTypeConditions"
                                    || it.titleValue == "literatureTypeConditions"
                                    || it.titleValue == "researchMethodConditions"
                        }.toCollection(ArrayList())
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenTwoLayerAdapter(context, screenList, selectList)
                        )
                    }
                    else -> {
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenRelevanceAdapter(
                                context,
                                literatureSearchInData.timeSort,
                                literatureSearchInData.impactFactorSort,
                                true
                            ) { _, _, str ->
                                when (str) {
                                    " 相关度" -> {
                                        // Relevance means neither sort field is set. With that
                                        // state handleScreenTitle returns the relevance label.
                                        literatureSearchInData.impactFactorSort = null
                                        literatureSearchInData.timeSort = null
                                        ssmSearchScreen.updateTabName("相关度", tabIndex)
                                    }
                                    "最新发布" -> {
                                        // Newest-first and impact-factor each set their own field
                                        // to desc and clear the other, so at most one sort field
                                        // is set after any choice here.
                                        literatureSearchInData.timeSort = "desc"
                                        literatureSearchInData.impactFactorSort = null
                                        ssmSearchScreen.updateTabName("最新发表", tabIndex)
                                    }
                                    "影响因子" -> {
                                        literatureSearchInData.impactFactorSort = "desc"
                                        literatureSearchInData.timeSort = null
                                        ssmSearchScreen.updateTabName("影响因子", tabIndex)
                                    }
                                    "历史发布" -> {
                                        // Oldest-first stores asc in timeSort. initListRequest
                                        // turns a restored asc back into null.
                                        literatureSearchInData.timeSort = "asc"
                                        literatureSearchInData.impactFactorSort = null
                                        ssmSearchScreen.updateTabName("历史发表", tabIndex)
                                    }
                                }
                                // This replaces the label just set with the title derived from the
                                // updated fields. After choosing impact factor, impactFactorSort
                                // is desc and timeSort is null, so the tab shows 影响因子. A label
                                // that matches no branch still resets paging and calls
                                // onSortClick.
                                handleScreenTitle().firstOrNull()?.let { ssmSearchScreen.updateTabName(it, tabIndex) }
                                literatureSearchInData.pageNo = 1
                                onSortClick?.invoke(str)
                            }
                        )
                    }
                }
            }
            SearchType.GUIDELINE -> {
                when (tabIndex) {
                    1 -> {
                        // A copy is passed, so changes the adapter makes to its list do not reach
                        // guideSearchInData until handleScreenSure writes the selection back.
                        val publicationList = guideSearchInData.publicationList?.let { ArrayList(it) } ?: ArrayList()
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenGuideTimeAdapter(context, publicationList)
                        )
                    }
                    2 -> {
                        // Guideline's tab 2 shows only the typeConditions group, and only applied
                        // selections from that group are marked.
                        val screenList = list.filter { it.titleValue == "typeConditions" }
                        val selectList = pullAwayKeyValueIntegrateOutData(
                            guideSearchInData.conditionListVals.toConditionList()
                        ).filter { it.titleValue == "typeConditions" }.toCollection(ArrayList())
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenTwoLayerAdapter(context, screenList, selectList)
                        )
                    }
                    else -> {
                        ssmSearchScreen.setAdapter(
                            tabIndex,
                            SearchScreenRelevanceAdapter(
                                context,
                                guideSearchInData.timeSort,
                                guideSearchInData.impactFactorSort
                            ) { _, _, str ->
                                when (str) {
                                    " 相关度" -> {
                                        // Guideline offers relevance, newest and impact factor
                                        // here but no oldest-first. Each choice sets at most one
                                        // sort field.
                                        guideSearchInData.impactFactorSort = null
                                        guideSearchInData.timeSort = null
                                        ssmSearchScreen.updateTabName("相关度", tabIndex)
                                    }
                                    "最新发布" -> {
                                        guideSearchInData.timeSort = "desc"
                                        guideSearchInData.impactFactorSort = null
                                        ssmSearchScreen.updateTabName("最新发表", tabIndex)
                                    }
                                    "影响因子" -> {
                                        guideSearchInData.impactFactorSort = "desc"
                                        guideSearchInData.timeSort = null
                                        ssmSearchScreen.updateTabName("影响因子", tabIndex)
                                    }
                                }
                                // The tab again shows the title from handleScreenTitle rather than
                                // the label set inside the when. Paging resets before onSortClick
                                // runs.
                                handleScreenTitle().firstOrNull()?.let { ssmSearchScreen.updateTabName(it, tabIndex) }
                                guideSearchInData.pageNo = 1
                                onSortClick?.invoke(str)
                            }
                        )
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * 排序 tab 标题
     */
    fun handleScreenTitle(): ArrayList<String> {
        // Returns one title for literature and guideline and an empty list otherwise, which is why
        // callers use firstOrNull. timeSort is checked before impactFactorSort, so timeSort asc
        // with impactFactorSort desc yields 历史发布. The relevance label is the same space-prefixed
        // string the sort callbacks compare against.
        val titles = arrayListOf<String>()
        when (mSearchType) {
            SearchType.LITERATURE -> {
                titles.add(
                    if (literatureSearchInData.timeSort == "desc") {
                        "最新发布"
                    } else if (literatureSearchInData.timeSort == "asc") {
                        "历史发布"
                    } else {
                        if (literatureSearchInData.impactFactorSort == "desc") {
                            "影响因子"
                        } else {
                            " 相关度"
                        }
                    }
                )
            }
            SearchType.GUIDELINE -> {
                titles.add(
                    if (guideSearchInData.timeSort == "desc") {
                        "最新发布"
                    } else if (guideSearchInData.timeSort == "asc") {
                        "历史发布"
                    } else {
                        if (guideSearchInData.impactFactorSort == "desc") {
                            "影响因子"
                        } else {
                            " 相关度"
                        }
                    }
                )
            }
            else -> {

            }
        }
        return titles
    }

    /**
     * 判断当前筛选条件是否被使用
     */
    fun judgeRightScreenIsSelect(): Boolean {
        // 已选的筛选条件
        val conditionList = when (mSearchType) {
            // Only literature and guideline have applied conditions. Every other kind returns
            // false at once.
            SearchType.LITERATURE -> {
                literatureSearchInData.conditionListVals.toConditionList()
            }
            SearchType.GUIDELINE -> {
                guideSearchInData.conditionListVals.toConditionList()
            }
            else -> {
                return false
            }
        }
        // 筛选界面的数据
        val screenData = searchScreenConditionLiveData.value
        // Also false when the panel is not loaded or empty, or when no conditions are applied.
        if (screenData.isNullOrEmpty()) return false
        val conditionListIsNoEmpty = pullAwayKeyValueIntegrateOutData(conditionList)
        if (conditionListIsNoEmpty.isEmpty()) return false
        conditionListIsNoEmpty.forEach { condition ->
            val isSelect = screenData.any { data ->
                if (data.type == ListFilteringOptionsEnum.MULT_SELECTOR.value) {
                    if (data.titleValue == condition.titleValue) {
                        // Multi-selector groups are compared on value_inputKey strings. Applied
                        // {10_a} against panel options {10_a, 20_a} intersect, so the group counts
                        // as selected. Any other panel type counts as soon as an applied group has
                        // the same titleValue.
                        val realDataSet = data.dataList.map { item -> "${item.value}_${item.inputKey}" }.toSet()
                        val conditionSet =
                            condition.dataList.map { item -> "${item.value}_${item.inputKey}" }.toSet()
                        realDataSet.intersect(conditionSet).isNotEmpty()
                    } else {
                        false
                    }
                } else {
                    data.titleValue == condition.titleValue
                }
            }
            // Stops at the first applied group that matches anything in the panel.
            if (isSelect) return true
        }
        return false
    }

    fun openSearchTypePage(searchType: SearchType, source: String? = "", activity: FragmentActivity) {
        // Only a SearchResultTypeActivity switches tabs. Any other activity is ignored.
        if (activity is SearchResultTypeActivity) activity.jumpTab(searchType, source)
    }

    fun refreshData() {
        // Reloads page 1 with the current request object. requestListData starts its own
        // coroutines, so the outer one only schedules them.
        launch {
            requestListData()
        }
    }

    /**
     * 获取筛选搜索项
     */
    fun requestCondition() {
        // Only literature and guideline have filter panels. Other kinds return before the key map
        // or any LiveData changes.
        val realSearchType = when (mSearchType) {
            SearchType.LITERATURE -> {
                "paper"
            }
            SearchType.GUIDELINE -> {
                "guide"
            }
            else -> {
                ""
            }
        }
        if(realSearchType.isBlank()){
            return
        }

        // Cleared before the request so keys from a previous panel do not stay. Until the response
        // arrives, pullAwayKeyValueIntegrateOutData groups every key under an empty title.
        keyToTitleValueMap.clear()

        launch {
            val conditionRes = repository.requestCondition(realSearchType, "search")
            // A null response or a missing panel publishes an empty list instead of leaving the
            // old panel in place.
            if (conditionRes != null && conditionRes.filterPanel != null) {
                val searchScreenList = arrayListOf<KeyValueIntegrateOutData>()
                conditionRes.filterPanel.groups?.forEach { outer ->
                    when {
                        outer.type == ListFilteringOptionsEnum.MULT_SELECTOR.value -> {
                            // A multi-selector group's title is its distinct option keys joined
                            // with underscores, so keys a, a, b give a_b. Each key maps to the
                            // first title that claims it, and a maxShow of 0 or less falls back to
                            // 8.
                            val titleValue =
                                outer.optionList?.map { it.key }?.distinct()?.joinToString("_") ?: ""
                            searchScreenList.add(
                                KeyValueIntegrateOutData(
                                    outer.name,
                                    titleValue,
                                    ArrayList(outer.optionList.orEmpty().map { inner ->
                                        if (!keyToTitleValueMap.containsKey(inner.key)) {
                                            keyToTitleValueMap[inner.key] = titleValue
                                        }
                                        inner.run { KeyValueItemData(name, value, key) }
                                    }),
                                    "",
                                    if (outer.maxShow > 0) outer.maxShow else 8,
                                    null,
                                    ListFilteringOptionsEnum.MULT_SELECTOR.value
                                )
                            )
                        }

                        outer.type == ListFilteringOptionsEnum.YEAR_PICKER.value -> {
                            // Year pickers with fewer than three options are skipped entirely.
                            // Neither a panel entry nor their keys are added.
                            if (outer.optionList.isNullOrEmpty()) return@forEach
                            if (outer.optionList.size < 3) return@forEach
                            // The title joins the start and end request keys, so both bounds
                            // regroup under one panel entry. A missing binding shows up as null in
                            // the string template, for example null_null, while the map keys fall
                            // back to empty.
                            val titleValue =
                                "${outer.requestBinding?.startKey}_${outer.requestBinding?.endKey}"
                            searchScreenList.add(
                                KeyValueIntegrateOutData(
                                    outer.name,
                                    titleValue,
                                    ArrayList(outer.optionList.orEmpty().map { inner ->
                                        inner.run { KeyValueItemData(name, value, key) }
                                    }),
                                    "",
                                    0,
                                    outer.requestBinding,
                                    ListFilteringOptionsEnum.YEAR_PICKER.value
                                )
                            )
                            if (!keyToTitleValueMap.containsKey(outer.requestBinding?.startKey ?: "")) {
                                keyToTitleValueMap[outer.requestBinding?.startKey ?: ""] = titleValue
                            }
                            if (!keyToTitleValueMap.containsKey(outer.requestBinding?.endKey ?: "")) {
                                keyToTitleValueMap[outer.requestBinding?.endKey ?: ""] = titleValue
                            }
                        }

                        outer.type == ListFilteringOptionsEnum.INPUT.value -> {
                            // The input group's title is its own key. A null key gives the title
                            // "null", but the map entry is stored under the empty key.
                            val titleValue = "${outer.key}"
                            searchScreenList.add(
                                KeyValueIntegrateOutData(
                                    outer.name,
                                    titleValue,
                                    ArrayList(outer.optionList.orEmpty().map { inner ->
                                        inner.run { KeyValueItemData(name, value, key) }
                                    }),
                                    "",
                                    0,
                                    outer.requestBinding,
                                    ListFilteringOptionsEnum.INPUT.value,
                                    outer.rule,
                                    outer.key
                                )
                            )
                            if (!keyToTitleValueMap.containsKey(outer.key)) {
                                keyToTitleValueMap[outer.key ?: ""] = titleValue
                            }
                        }
                    }
                }
                // The whole panel is published at once, after every group has been converted and
                // every key mapped.
                searchScreenConditionLiveData.value = searchScreenList
            } else {
                searchScreenConditionLiveData.value = listOf()
            }
            // Each quick condition maps its key to itself unless a panel group claimed that key
            // first, so fast-screen selections regroup under their own key.
            if (conditionRes != null
                && !conditionRes.quickConditions?.conditions.isNullOrEmpty()
            ) {
                conditionRes.run {
                    this.quickConditions?.conditions?.forEach { condition ->
                        if (!keyToTitleValueMap.containsKey(condition.key)) {
                            keyToTitleValueMap[condition.key] = condition.key
                        }
                    }
                }
                fastScreenLiveData.value = conditionRes.quickConditions?.conditions
            } else {
                fastScreenLiveData.value = listOf()
            }
        }
    }

    /**
     * 获取快速筛选项
     */
    @Deprecated(message = "废弃")
    fun requestFastCondition() {
        // Kept only for the two kinds that have filters. It reads quick conditions from
        // InputCaches rather than the repository and does not touch keyToTitleValueMap.
        if (mSearchType != SearchType.GUIDELINE
            && mSearchType != SearchType.LITERATURE
        ) return
        launch {
            val realSearchType = if (mSearchType == SearchType.GUIDELINE) {
                "guide"
            } else {
                "paper"
            }
            val screenRes = InputCaches.getScreenCondition(
                realSearchType,
                "search"
            )
            if (screenRes?.quickConditions == null || screenRes.quickConditions.conditions.isNullOrEmpty()) {
                fastScreenLiveData.value = listOf()
            } else {
                fastScreenLiveData.value = screenRes.quickConditions.conditions
            }
        }
    }

    /**
     * 请求搜索列表数据
     */
    fun requestListData(pageNo: Int = 1, autoIncrement: Boolean = false) {
        // autoIncrement moves the stored pageNo on by one for load-more. Otherwise pageNo is set
        // directly and defaults to 1. Literature, guideline, multi and drug set needCorrection to
        // the inverse of forceNoCorrection, while disease and question-answer leave it as it was.
        // Multi and question-answer send no page number here.
        when (mSearchType) {
            SearchType.LITERATURE -> {
                literatureSearchInData.needCorrection = !forceNoCorrection
                if (autoIncrement) {
                    literatureSearchInData.pageNo++
                } else {
                    literatureSearchInData.pageNo = pageNo
                }
                searchLiterature(literatureSearchInData)
            }
            SearchType.GUIDELINE -> {
                guideSearchInData.needCorrection = !forceNoCorrection
                if (autoIncrement) {
                    guideSearchInData.pageNo++
                } else {
                    guideSearchInData.pageNo = pageNo
                }
                searchGuideline(guideSearchInData)
            }
            SearchType.MULTI_SEARCH -> {
                multiSearchInData.needCorrection = !forceNoCorrection
                searchMulti(multiSearchInData)
            }
            SearchType.DISEASE -> {
                if (autoIncrement) {
                    illnessSearchInData.pageNo++
                } else {
                    illnessSearchInData.pageNo = pageNo
                }
                searchIllness(illnessSearchInData)
            }
            SearchType.DRUG -> {
                drugSearchInData.needCorrection = !forceNoCorrection
                if (autoIncrement) {
                    drugSearchInData.pageNo++
                } else {
                    drugSearchInData.pageNo = pageNo
                }
                searchDrug(drugSearchInData)
            }
            SearchType.QUESTION_ANSWER -> {
                searchMulti(multiSearchInData)
            }
        }
    }

    /**
     * 初始化list的请求
     */
    fun initListRequest(
        searchMsg: String,
        searchKeyword: String,
        searchModel: String,
        collectId: String,
        searchType: String,
        answerType: String? = null,
        mSource: String? = null
    ) {
        // Must run before any search: it sets mSearchType. Because the keyword LiveData is filled
        // before the request objects are first touched below, their lazy constructors see this
        // keyword.
        searchKeyWordLiveData.value = searchKeyword
        modelLiveData.value = searchModel
        collectIdLiveData.value = collectId
        // searchMsg
        searchMsgLiveData.value = searchMsg
        //answerType
        answerTypeLiveData.value = answerType
        // A type string that fromType does not recognize falls back to the multi search.
        mSearchType = SearchType.fromType(searchType) ?: SearchType.MULTI_SEARCH
        when (mSearchType) {
            SearchType.LITERATURE -> {
                // 文献
                if (searchMsg.isBlank()) {
                    // With no saved message, the request comes from the arguments alone. A null
                    // answerType gives scene ALL.
                    literatureSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    literatureSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    literatureSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                } else {
                    // A saved message is parsed with Gson into the kind's request class, and
                    // malformed JSON throws from fromJson. A non-blank keyword argument overrides
                    // the saved keyword.
                    val literatureSearchData = _gson.fromJson(
                        searchMsg,
                        LiteratureSearchInData::class.java
                    )
                    literatureSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) literatureSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    literatureSearchInData.publicationStartDate =
                        literatureSearchData.publicationStartDate
                    literatureSearchInData.publicationEndDate =
                        literatureSearchData.publicationEndDate
                    literatureSearchInData.fullTextSearchType =
                        literatureSearchData.fullTextSearchType
                    literatureSearchInData.jcrType = literatureSearchData.jcrType
                    literatureSearchInData.impactFactorVal = literatureSearchData.impactFactorVal
                    literatureSearchInData.references = literatureSearchData.references
                    literatureSearchInData.languageList = literatureSearchData.languageList
                    // A restored asc time sort is stored as null and desc is kept. A restored
                    // oldest-first search therefore reopens sorted by impact factor, or by
                    // relevance if that is also unset.
                    literatureSearchInData.timeSort =
                        if (!literatureSearchData.timeSort.isNullOrBlank() && literatureSearchData.timeSort == "asc") null else literatureSearchData.timeSort
                    literatureSearchInData.impactFactorSort = literatureSearchData.impactFactorSort
                    literatureSearchInData.literatureType = literatureSearchData.literatureType
                    literatureSearchInData.researchType = literatureSearchData.researchType
                    literatureSearchInData.researchMethod = literatureSearchData.researchMethod
                    // In this path scene comes from the message. In the blank-message path it
                    // comes from answerType.
                    literatureSearchInData.scene = literatureSearchData.scene
                    // model 为空时取 searchMsg 中的值
                    literatureSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) literatureSearchData.model else modelLiveData.value
                    // Right-panel conditions are never restored, so a reopened search starts with
                    // none applied. Collection JSON does not hold them either.
                    literatureSearchInData.conditionListVals = null
                }
            }
            SearchType.GUIDELINE -> {
                // 指南
                if (searchMsg.isBlank()) {
                    guideSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    guideSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    guideSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                } else {
                    val guideSearchData =
                        _gson.fromJson(searchMsg, GuidelineSearchInData::class.java)
                    guideSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) guideSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    guideSearchInData.publicationList = guideSearchData.publicationList
                    guideSearchInData.type = guideSearchData.type
                    guideSearchInData.subjectList = guideSearchData.subjectList
                    guideSearchInData.publisherNameList = guideSearchData.publisherNameList
                    guideSearchInData.languageList = guideSearchData.languageList
                    guideSearchInData.diseaseCode = guideSearchData.diseaseCode
                    guideSearchInData.timeSort =
                        if (!guideSearchData.timeSort.isNullOrBlank() && guideSearchData.timeSort == "asc") null else guideSearchData.timeSort
                    guideSearchInData.impactFactorSort = guideSearchData.impactFactorSort
                    guideSearchInData.scene = guideSearchData.scene
                    // model 为空时取 searchMsg 中的值
                    guideSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) guideSearchData.model else modelLiveData.value
                    // As with literature, the guideline request starts without right-panel
                    // conditions after a restore.
                    guideSearchInData.conditionListVals = null
                }
            }
            SearchType.MULTI_SEARCH -> {
                // 综合 全部+问一问
                if (searchMsg.isBlank()) {
                    multiSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    multiSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    multiSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                    // source is set from the argument in both paths; the saved message never
                    // supplies it.
                    multiSearchInData.source = mSource
                } else {
                    val multiSearchData =
                        _gson.fromJson(searchMsg, MultiSearchInData::class.java)
                    multiSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) multiSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    // model 为空时取 searchMsg 中的值
                    multiSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) multiSearchData.model else modelLiveData.value
                    // Multi restores only keyword, model, scene and source. Its other fields keep
                    // their values from construction.
                    multiSearchInData.scene = multiSearchData.scene
                    multiSearchInData.source = mSource
                }
            }
            SearchType.DISEASE -> {
                // 疾病
                if (searchMsg.isBlank()) {
                    illnessSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    illnessSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    illnessSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                } else {
                    val illnessSearchData =
                        _gson.fromJson(searchMsg, IllnessSearchInData::class.java)
                    illnessSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) illnessSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    // model 为空时取 searchMsg 中的值
                    illnessSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) illnessSearchData.model else modelLiveData.value
                    // Disease restores keyword, model and scene only.
                    illnessSearchInData.scene = illnessSearchData.scene
                }
            }
            SearchType.DRUG -> {
                // 药品
                if (searchMsg.isBlank()) {
                    drugSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    drugSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    drugSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                } else {
                    val drugSearchData =
                        _gson.fromJson(searchMsg, DrugSearchInData::class.java)
                    drugSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) drugSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    // model 为空时取 searchMsg 中的值
                    drugSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) drugSearchData.model else modelLiveData.value
                    // Drug restores keyword, model and scene only.
                    drugSearchInData.scene = drugSearchData.scene
                }
            }
            SearchType.QUESTION_ANSWER -> {
                // 医学问答，与综合搜索共用参数
                if (searchMsg.isBlank()) {
                    multiSearchInData.keyword = searchKeyWordLiveData.value ?: ""
                    multiSearchInData.model = modelLiveData.value
                    // scene 默认为 ALL
                    multiSearchInData.scene = answerTypeLiveData.value ?: "ALL"
                    multiSearchInData.source = mSource
                } else {
                    val multiSearchData =
                        _gson.fromJson(searchMsg, MultiSearchInData::class.java)
                    multiSearchInData.keyword =
                        if (searchKeyWordLiveData.value.isNullOrBlank()) multiSearchData.keyword
                        else searchKeyWordLiveData.value ?: ""
                    // model 为空时取 searchMsg 中的值
                    multiSearchInData.model =
                        if (modelLiveData.value.isNullOrBlank()) multiSearchData.model else modelLiveData.value
                    // Question-answer restores into the same multiSearchInData fields as the multi
                    // search.
                    multiSearchInData.scene = multiSearchData.scene
                    multiSearchInData.source = mSource
                }
            }
        }
        // Statistics get the raw type string, model and keyword as passed in, not the fallback
        // type or the values restored from searchMsg.
        aiStatistics.init("/BrireTecMall.ali_dr.list", searchType, searchModel, searchKeyword)
    }

    /**
     * 最后一个 item 是否完全显示
     */
    fun isLastViewFullyVisible(recyclerView: RecyclerView): Boolean {
        // 获取最后一个可见的itemPosition
        val mLayoutManager =
            recyclerView.layoutManager as LinearLayoutManager
        // The layout manager must be a LinearLayoutManager or the cast throws. On an empty list
        // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1), which equals
        // itemCount - 1 = -1. findViewByPosition(-1) then gives null, and the method returns
        // false.
        val lastVisibleItemPosition = mLayoutManager
            .findLastVisibleItemPosition()
        val itemCount = mLayoutManager.itemCount
        // 判断lastItem是否完全显示
        if (lastVisibleItemPosition == itemCount - 1) {
            val lastItemView = mLayoutManager.findViewByPosition(lastVisibleItemPosition)
            if (lastItemView == null) {
                return false
            }
            // Fully visible means the last item's bottom is exactly at the RecyclerView height;
            // any other bottom value gives false.
            if (lastItemView.bottom == recyclerView.height) {
                return true
            }
        }
        return false
    }

    /**
     * 判断当前点击的收藏状态
     */
    fun judgeCollectionStatus() {
        // Builds the same collectData as collectionSave so the cache lookup uses an identical JSON
        // key. A non-blank passed-in id alone is enough to report "collected". These events pass
        // isSentPoint = false, while collectionSave and collectionDelete use the event's default.
        val cType = when (mSearchType) {
            SearchType.LITERATURE -> CollectionTypeEnum.LITERATURE_SEARCH.type
            SearchType.GUIDELINE -> CollectionTypeEnum.GUIDE_SEARCH.type
            SearchType.MULTI_SEARCH -> CollectionTypeEnum.INTEGRATED_SEARCH.type
            SearchType.DISEASE -> CollectionTypeEnum.DISEASE_SEARCH.type
            SearchType.DRUG -> CollectionTypeEnum.MEDICINE_SEARCH.type
            SearchType.QUESTION_ANSWER -> CollectionTypeEnum.QUESTION_ANSWER.type
        }
        val collectData = CollectionSaveInData(
            cType,
            articleTitle = searchKeyWordLiveData.value ?: "",
            searchMsg = combinationCollectionSaveInData(),
            model = modelLiveData.value
        )
        if (collectIdLiveData.value.isNullOrBlank() && !CatchUtils.containsCollectMainSearchCatch(collectData.toJsonString())) {
            EventBus.getDefault().post(
                NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_NO, isSentPoint = false)
            )
        } else {
            EventBus.getDefault().post(
                NotifyCollectionStateEvent(NotifyCollectionStateEvent.COLLECTION_STATE_YES, isSentPoint = false)
            )
        }
    }

    /**
     * 提交快速筛选列表
     */
    fun submitList(fastScreen: NestingFastScreenView, list: List<ScreenInnerOutData> = arrayListOf()) {
        // Literature and guideline send their applied conditions, grouped by title, so the
        // fast-screen view can mark them. Other kinds submit the options with no selection.
        when (mSearchType) {
            SearchType.LITERATURE -> {
                fastScreen.submitList(
                    list,
                    pullAwayKeyValueIntegrateOutData(literatureSearchInData.conditionListVals.toConditionList())
                )
            }
            SearchType.GUIDELINE -> {
                fastScreen.submitList(
                    list,
                    pullAwayKeyValueIntegrateOutData(guideSearchInData.conditionListVals.toConditionList())
                )
            }
            else -> {
                fastScreen.submitList(list)
            }
        }
    }
    // endregion

    // region request
    /**
     * 综合搜索
     */
    private fun searchMulti(data: MultiSearchInData) {
        // The multi path is the only one that sets Loading, a new random searchId and trackQuery,
        // and question-answer comes through here too. The three run before the coroutines start.
        loadAndRenderStateLiveData.value = LoadDataAndRenderState.Loading()
        searchId.value = UUID.randomUUID().toString()
        trackQuery.value = data.toUTString()
        aiStatistics.reset()
        aiStatistics.point("search_start")
        // Suggestions and results load in separate coroutines. Whichever finishes second passes
        // the gate in handleSearchListAndRequestListData, and the multi path always asks for
        // suggestions as page 1.
        launch {
            requestSuggest(data.keyword)
        }
        launch {
            queryCorrectRes.value = ""
            dataLoadingAnimationLiveData.value = true
            // The keyword is copied from the LiveData when the coroutine runs, so a keyword
            // changed after initListRequest is the one sent.
            data.keyword = searchKeyWordLiveData.value ?: ""
            val searchMultiListResult = repository.searchMulti(data)
            aiStatistics.point("search_end")
            mSearchData = searchMultiListResult
            isSearchListLoad = true
            // The multi path always reports page 1, so the correction text is refreshed for every
            // multi search.
            handleSearchListAndRequestListData(1)
        }
    }

    /**
     * 文献搜索
     */
    private fun searchLiterature(literatureSearchCondition: LiteratureSearchInData) {
        aiStatistics.reset()
        aiStatistics.point("search_start")
        // Suggestions are requested with the current page. requestSuggest sends only for page 1
        // and otherwise just marks its half done.
        launch {
            requestSuggest(
                literatureSearchCondition.keyword ?: "",
                literatureSearchCondition.pageNo
            )
        }
        launch {
            // The correction text is cleared and the loading animation shown before the request,
            // so a previous correction does not stay visible while the new search loads.
            queryCorrectRes.value = ""
            dataLoadingAnimationLiveData.value = true
            literatureSearchCondition.keyword = searchKeyWordLiveData.value ?: ""
            val searchLiteratureListResult = repository.searchLiterature(literatureSearchCondition)
            aiStatistics.point("search_end")
            mSearchData = searchLiteratureListResult
            isSearchListLoad = true
            handleSearchListAndRequestListData(literatureSearchCondition.pageNo)
        }
    }

    /**
     * 指南搜索
     */
    private fun searchGuideline(guidelineSearchCondition: GuidelineSearchInData) {
        aiStatistics.reset()
        aiStatistics.point("search_start")
        launch {
            requestSuggest(
                guidelineSearchCondition.keyword ?: "",
                guidelineSearchCondition.pageNo
            )
        }
        launch {
            queryCorrectRes.value = ""
            dataLoadingAnimationLiveData.value = true
            guidelineSearchCondition.keyword = searchKeyWordLiveData.value ?: ""
            val searchGuidelineListResult = repository.searchGuideline(guidelineSearchCondition)
            aiStatistics.point("search_end")
            mSearchData = searchGuidelineListResult
            isSearchListLoad = true
            handleSearchListAndRequestListData(guidelineSearchCondition.pageNo)
        }
    }

    /**
     * 疾病搜索
     */
    private fun searchIllness(illnessSearchCondition: IllnessSearchInData) {
        aiStatistics.reset()
        aiStatistics.point("search_start")
        // Illness and drug searches launch no suggest request of their own, so they mark it done themselves.
        launch {
            queryCorrectRes.value = ""
            dataLoadingAnimationLiveData.value = true
            illnessSearchCondition.keyword = searchKeyWordLiveData.value ?: ""
            val searchIllnessListResult = repository.searchIllness(
                illnessSearchCondition
            )
            aiStatistics.point("search_end")
            mSearchData = searchIllnessListResult
            isSearchListLoad = true
            // Both gate flags are set here together, so the gate always opens once this result is
            // in.
            isRequestListLoad = true
            handleSearchListAndRequestListData(illnessSearchCondition.pageNo)
        }
    }

    /**
     * 药物搜索
     */
    private fun searchDrug(data: DrugSearchInData) {
        aiStatistics.reset()
        aiStatistics.point("search_start")
        launch {
            queryCorrectRes.value = ""
            dataLoadingAnimationLiveData.value = true
            data.keyword = searchKeyWordLiveData.value ?: ""
            val searchDrugListResult = repository.searchDrug(data)
            aiStatistics.point("search_end")
            mSearchData = searchDrugListResult
            isSearchListLoad = true
            // As with disease, drug sets both flags because no suggestion request was started.
            isRequestListLoad = true
            handleSearchListAndRequestListData(data.pageNo)
        }
    }

    /**
     * 请求suggest
     */
    private suspend fun requestSuggest(searchKeyword: String, pageNo: Int = 1) {
        // Load-more pages and blank keywords skip the request and only mark the suggestion half
        // done, without calling the gate. The search coroutine's own call then goes through once
        // its result is in. The recommendation list keeps its previous value in that case.
        if (pageNo != 1 || searchKeyword.isBlank()) {
            isRequestListLoad = true
            return
        }
        val searchSuggestRes =
            repository.requestSuggest(mSearchType, searchKeyword)
        // A failed or null response and a null payload all publish an empty recommendation list,
        // and the trace ids are left unchanged.
        if (searchSuggestRes != null && searchSuggestRes.isSuccess) {
            suggestTraceId.value = searchSuggestRes.traceId ?: ""
            val data =
                searchSuggestRes.getOrNull() as MultiSearchSuggestOutData?
            if (data != null) {
                suggestGlobalTraceId = data.globalTraceId ?: ""
                searchListRecommendTraceId = searchSuggestRes.traceId ?: ""
                searchListRecommendLiveData.value = data.result ?: arrayListOf()
            } else {
                searchListRecommendLiveData.value = arrayListOf()
            }
        } else {
            searchListRecommendLiveData.value = arrayListOf()
        }
        isRequestListLoad = true
        // Passes the gate with this call's pageNo. If the search half is still loading, the call
        // returns and the search coroutine handles the data later.
        handleSearchListAndRequestListData(pageNo)
    }
    // endregion

    // region list data
    /**
     * 数据处理列表数据
     * @param searchData 搜索结果
     */
    private fun handleListData(pageNo: Int, searchData: MtopResult<*>?) {
        // A failed result shows one MultiSearchResult with no items and an empty type. It skips
        // trace ids, correction text and rights handling, and uses the default tip text.
        if (searchData?.isSuccess != true) {
            emptyLayTip = (handleErrorOrEmptyText(null))
            searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                add(MultiSearchResult(arrayListOf(), ""))
            }
            return
        }
        val values = searchData.getOrNull()
        if (values == null) {
            // A success flag with a null payload uses the server code and message to choose the
            // tip text.
            emptyLayTip = (handleErrorOrEmptyText(null, searchData.retCode, searchData.retMsg))
            searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                add(MultiSearchResult(arrayListOf(), ""))
            }
            return
        } else {
            // 首次返回结果时刷新搜索输入缓存
            if (TextUtils.isEmpty(searchTraceId.value) && !TextUtils.isEmpty(searchData.traceId)) {
                InputCaches.refreshSearchInputCache()
            }
            // Only page 1 updates the correction text. It is set when the payload is a
            // BaseSearchOutData with needQueryCorrect true, and is empty otherwise.
            if (pageNo == 1) {
                var res: String? = null
                if (values is BaseSearchOutData) {
                    val data = values as BaseSearchOutData
                    if (data.needQueryCorrect == true) {
                        res = data.queryCorrectRes
                    }
                }
                queryCorrectRes.value = res ?: ""
            }
            searchTraceId.value = searchData.traceId ?: ""
        }
        when (values) {
            is MultiSearchOutData -> {
                val cData: MultiSearchOutData? = values as MultiSearchOutData
                // Every item in every group gets the response's globalTraceId so later per-item
                // events can carry it.
                values.itemList?.forEach {
                    it.list?.forEach { item ->
                        item.globalTraceId = values.globalTraceId
                    }
                }
                // The multi result is cached and published through handleAllOrQuestionData, which
                // also ends the loading state. The branches below publish directly and do not
                // change loadAndRenderStateLiveData or the loading animation.
                mCacheData = cData
                isDataLoadSuccess = true
                handleAllOrQuestionData()
            }
            is LiteratureSearchOutData -> {
                emptyLayTip = (
                    handleErrorOrEmptyText(
                        values.remark,
                        searchData.retCode,
                        searchData.retMsg
                    )
                )
                searchHighLightKeyLiveData.value = values.keyword ?: listOf()
                handleUserLegalRight(values)
                values.literatureDocVOPage?.result?.forEach {
                    it.globalTraceId = values.globalTraceId
                }
                searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                    // A result list is wrapped in one MultiSearchResult whose type string
                    // (literature, guideline, disease or medication) tells the list which kind it
                    // holds. A null page gives an empty list.
                    add(MultiSearchResult(values.literatureDocVOPage?.result ?: arrayListOf(), "literature"))
                }
            }
            is GuidelineSearchOutData -> {
                emptyLayTip = (
                    handleErrorOrEmptyText(
                        values.remark,
                        searchData.retCode,
                        searchData.retMsg
                    )
                )
                searchHighLightKeyLiveData.value = values.keyword ?: listOf()
                handleUserLegalRight(values)
                values.guideLineDocVOPage?.result?.forEach {
                    it.globalTraceId = values.globalTraceId
                }
                searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                    add(MultiSearchResult(values.guideLineDocVOPage?.result ?: arrayListOf(), "guideline"))
                }
            }
            is IllnessSearchOutData -> {
                emptyLayTip = (
                    handleErrorOrEmptyText(
                        values.remark,
                        searchData.retCode,
                        searchData.retMsg
                    )
                )
                searchHighLightKeyLiveData.value = values.keyword ?: listOf()
                handleUserLegalRight(values)
                values.diseaseDocVOPage?.result?.forEach {
                    it.globalTraceId = values.globalTraceId
                }
                searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                    add(MultiSearchResult(values.diseaseDocVOPage?.result ?: arrayListOf(), "disease"))
                }
            }
            is DrugSearchOutData -> {
                emptyLayTip = (
                    handleErrorOrEmptyText(
                        values.remark,
                        searchData.retCode,
                        searchData.retMsg
                    )
                )
                searchHighLightKeyLiveData.value = values.keyword ?: listOf()
                handleUserLegalRight(values)
                values.drugDocVOPage?.result?.forEach {
                    it.globalTraceId = values.globalTraceId
                }
                searchListDataLiveData.value = ArrayList<MultiSearchResult>().apply {
                    add(MultiSearchResult(values.drugDocVOPage?.result ?: arrayListOf(), "medication"))
                }
            }
        }
    }

    /**
     * 搜索结果和 suggest 都返回后再处理列表数据
     */
    private fun handleSearchListAndRequestListData(pageNo: Int) {
        // Only passes when both the search and suggestion halves are done. The first of the two to
        // finish returns here and leaves the work to the second.
        if (!isSearchListLoad || !isRequestListLoad) return
        // A null or unrecognized payload matches no branch. For account type 2, when a needed
        // deduction did not happen and quota is used up, recommendations are cleared before the
        // list goes out. Multi detects used-up quota by the insufficient-rights code, the others
        // by availableNum 0.
        mSearchData?.getOrNull().run {
            // 权益模型
            when (this) {
                is MultiSearchOutData -> {
                    if (accountType == 2
                        && isNeedDeduction
                        && !isDeduction
                        && !deductionFailedCode.isNullOrBlank()
                        && deductionFailedCode == LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type
                    ) {
                        searchListRecommendLiveData.value = arrayListOf()
                    }
                }

                is LiteratureSearchOutData -> {
                    if (isNeedDeduction
                        && !isDeduction
                        && availableNum == 0
                        && accountType == 2
                    ) {
                        searchListRecommendLiveData.value = arrayListOf()
                    }
                }

                is GuidelineSearchOutData -> {
                    if (isNeedDeduction
                        && !isDeduction
                        && availableNum == 0
                        && accountType == 2
                    ) {
                        searchListRecommendLiveData.value = arrayListOf()
                    }
                }

                is IllnessSearchOutData -> {
                    if (isNeedDeduction
                        && !isDeduction
                        && availableNum == 0
                        && accountType == 2
                    ) {
                        searchListRecommendLiveData.value = arrayListOf()
                    }
                }

                is DrugSearchOutData -> {
                    if (isNeedDeduction
                        && !isDeduction
                        && availableNum == 0
                        && accountType == 2
                    ) {
                        searchListRecommendLiveData.value = arrayListOf()
                    }
                }
            }
        }
        // Uses mSearchData, which the most recent search coroutine stored, so the last search to
        // write it wins.
        handleListData(pageNo, mSearchData)
        // Both flags reset after processing, so the next search needs both halves again before
        // anything is published.
        isSearchListLoad = false
        isRequestListLoad = false
    }

    /**
     * 权益模型权益链
     */
    private fun <T> handleUserLegalRight(data: T) {
        // accountType matters only when a deduction is needed and did not happen. Then 1 opens the
        // checkout route and 2 sets isFollowBottomEquityCopy and may start login. The other branches
        // set isFollowBottomEquityCopy to false, so a previous result's value does not carry over.
        when (data) {
            is MultiSearchOutData -> {
                if (data.isNeedDeduction) {
                    if (data.isDeduction) {
                        isFollowBottomEquityCopy = false
                    } else if (!data.deductionFailedCode.isNullOrBlank()
                        && data.deductionFailedCode == LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type
                    ) {
                        // Any accountType other than 1 or 2 leaves isFollowBottomEquityCopy as it
                        // was.
                        when (data.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                                isFollowBottomEquityCopy = false
                            }
                            2 -> {
                                isFollowBottomEquityCopy = true
                                // The login prompt opens only while currentPaperIsShow holds and
                                // SearchStateCenter.isShowSearchLogin is still false. Setting that
                                // flag stops further prompts.
                                if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                    Login.login(true)
                                    SearchStateCenter.isShowSearchLogin = true
                                }
                            }
                        }
                    } else {
                        isFollowBottomEquityCopy = false
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
            is LiteratureSearchOutData -> {
                if (data.isNeedDeduction) {
                    if (data.isDeduction) {
                        isFollowBottomEquityCopy = false
                    } else if (data.availableNum == 0) {
                        when (data.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                                isFollowBottomEquityCopy = false
                            }
                            2 -> {
                                isFollowBottomEquityCopy = true
                                if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                    Login.login(true)
                                    SearchStateCenter.isShowSearchLogin = true
                                }
                            }
                        }
                    } else {
                        isFollowBottomEquityCopy = false
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
            is GuidelineSearchOutData -> {
                if (data.isNeedDeduction) {
                    if (data.isDeduction) {
                        isFollowBottomEquityCopy = false
                    } else if (data.availableNum == 0) {
                        when (data.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                                isFollowBottomEquityCopy = false
                            }
                            2 -> {
                                isFollowBottomEquityCopy = true
                                if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                    Login.login(true)
                                    SearchStateCenter.isShowSearchLogin = true
                                }
                            }
                        }
                    } else {
                        isFollowBottomEquityCopy = false
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
            is IllnessSearchOutData -> {
                if (data.isNeedDeduction) {
                    if (data.isDeduction) {
                        isFollowBottomEquityCopy = false
                    } else if (data.availableNum == 0) {
                        when (data.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                                isFollowBottomEquityCopy = false
                            }
                            2 -> {
                                isFollowBottomEquityCopy = true
                                if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                    Login.login(true)
                                    SearchStateCenter.isShowSearchLogin = true
                                }
                            }
                        }
                    } else {
                        isFollowBottomEquityCopy = false
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
            is DrugSearchOutData -> {
                if (data.isNeedDeduction) {
                    if (data.isDeduction) {
                        isFollowBottomEquityCopy = false
                    } else if (data.availableNum == 0) {
                        when (data.accountType) {
                            1 -> {
                                open("/vip/checkoutPage")
                                isFollowBottomEquityCopy = false
                            }
                            2 -> {
                                isFollowBottomEquityCopy = true
                                if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                    Login.login(true)
                                    SearchStateCenter.isShowSearchLogin = true
                                }
                            }
                        }
                    } else {
                        isFollowBottomEquityCopy = false
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
            else -> {

            }
        }
    }

    /**
     * 错误或空数据的提示文案
     */
    private fun handleErrorOrEmptyText(
        remark: String? = null,
        retCode: String? = null,
        retMsg: String? = null
    ): String {
        // A non-blank remark always wins. Otherwise retCode SUCCESS gives the empty-result string.
        // Any other code uses retMsg, or the busy string when retMsg is null, so a call with all
        // three null yields the busy string.
        return remark?.takeIf { it.isNotBlank() }
            ?: if (retCode == "SUCCESS") {
                GlobalConfig.getApplication().getString(R.string.ah_aic_server_empty)
            } else {
                retMsg ?: GlobalConfig.getApplication()
                    .getString(R.string.ah_aic_error_server_busy)
            }
    }

    /**
     * 按 titleValue 归并筛选条件
     */
    private fun pullAwayKeyValueIntegrateOutData(
        conditionList: List<ScreenListInData>?
    ): ArrayList<KeyValueIntegrateOutData> {
        // Regroups flat key/value conditions by the title each key maps to. Conditions (k1, 10)
        // and (k2, 20), with both keys mapped to k1_k2, give one group k1_k2 holding two items.
        // Unmapped keys all collect under an empty title, and a null value becomes empty.
        val searchList = arrayListOf<KeyValueIntegrateOutData>()
        if (!conditionList.isNullOrEmpty()) {
            conditionList.forEach {
                val title = keyToTitleValueMap[it.key] ?: ""
                val searchItem = searchList.firstOrNull { item ->
                    item.titleValue == title
                }
                if (searchItem != null) {
                    searchItem.dataList.add(
                        KeyValueItemData(
                            "",
                            it.value ?: "",
                            it.key
                        )
                    )
                } else {
                    searchList.add(
                        KeyValueIntegrateOutData(
                            "",
                            title,
                            arrayListOf(
                                KeyValueItemData(
                                    "",
                                    it.value ?: "",
                                    it.key
                                )
                            ),
                            ""
                        )
                    )
                }
            }
        }
        return searchList
    }
    // endregion

    // region condition
    private fun combinationCondition(
        selectData: List<KeyValueIntegrateOutData>,
        clearFields: () -> Unit,
        setConditionList: (List<ScreenListInData>) -> Unit
    ) {
        // Clearing first means an empty selection removes all conditions. A non-empty one flattens
        // every group's items into key/value pairs, with a null inputKey becoming an empty key.
        // Group names and titles are dropped, which is why keyToTitleValueMap is needed to regroup
        // them later.
        clearFields()
        if (selectData.isNotEmpty()) {
            val conditionList = selectData.flatMap {
                it.dataList.map { data ->
                    ScreenListInData(data.inputKey ?: "", data.value)
                }
            }
            setConditionList(conditionList)
        }
    }

    /**
     * 指南漏斗条件拼接
     */
    private fun combinationGuideCondition(
        searchScreenConditionData: GuidelineSearchInData,
        selectData: List<KeyValueIntegrateOutData>
    ) {
        // The guideline conditions are stored as a JSON string in conditionListVals. The readers
        // in this class decode it again with toConditionList.
        combinationCondition(
            selectData,
            { searchScreenConditionData.conditionListVals = null },
            { searchScreenConditionData.conditionListVals = it.toJsonString() }
        )
    }

    /**
     * 文献漏斗条件拼接
     */
    private fun combinationLiteratureCondition(
        searchScreenConditionData: LiteratureSearchInData,
        selectData: List<KeyValueIntegrateOutData>
    ) {
        // Literature uses the same JSON storage, so the display and selection helpers read both
        // kinds the same way.
        combinationCondition(
            selectData,
            { searchScreenConditionData.conditionListVals = null },
            { searchScreenConditionData.conditionListVals = it.toJsonString() }
        )
    }
    // endregion
}
