/*
 * Drives one search-list tab, either literature or guideline, by keeping a mutable request object
 * per tab, sending it through the repository and publishing each result, its empty-state tip and
 * its highlight keywords to LiveData. The usual order is: initListRequest sets the tab type,
 * requestCondition loads the filter panel and quick filters, requestListData or refreshData
 * fetches pages, and handleAllScreenSure rebuilds the filter conditions and restarts at page one.
 * requestCondition also fills keyToTitleValueMap, which pullAwayKeyValueIntegrateOutData uses to
 * regroup the flat stored conditions into panel groups for the adapters and views. All coroutines
 * go through the overridden launch, which falls back to its own main-thread scope once
 * viewModelScope is no longer active.
 */
package com.briretec.llm.assistant.main.channel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FilterPanelGroupData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchInData
import com.briretec.llm.assistant.main.network.model.GuidelineSearchOutData
import com.briretec.llm.assistant.main.network.model.KeyValueIntegrateOutData
import com.briretec.llm.assistant.main.network.model.KeyValueItemData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchInData
import com.briretec.llm.assistant.main.network.model.LiteratureSearchOutData
import com.briretec.llm.assistant.main.network.model.MultiSearchItem
import com.briretec.llm.assistant.main.network.model.MultiSearchResult
import com.briretec.llm.assistant.main.network.model.ScreenInnerOutData
import com.briretec.llm.assistant.main.network.model.ScreenListInData
import com.briretec.llm.assistant.main.network.model.toConditionList
import com.briretec.llm.assistant.main.network.model.toConditionString
import com.briretec.llm.assistant.main.qa.cache.InputCaches
import com.briretec.llm.assistant.main.search.ListFilteringOptionsEnum
import com.briretec.llm.assistant.main.search.SearchState
import com.briretec.llm.assistant.main.search.recycerview.SearchScreenTwoLayerAdapter
import com.briretec.llm.assistant.main.search.subpage.SearchStateCenter
import com.briretec.llm.assistant.main.utils.logd
import com.briretec.llm.assistant.main.utils.open
import com.briretec.llm.assistant.main.views.NestingFastScreenView
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.taobao.selvodor.GlobalConfig
import com.taobao.login4android.Login
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ChannelContentTypeItemViewModel : BaseViewModel<ChannelContentTypeItemRepository>(
    ChannelContentTypeItemRepository()
) {
    /**
     * Set by initListRequest; nothing in this class reads it back.
     */
    var mPosition = 0
    /**
     * Created by launch only when viewModelScope is inactive. It is reused while still active and
     * cancelled in onCleared.
     */
    private var fallbackScope: CoroutineScope? = null
    /**
     * Rewritten by handleListData before searchListDataLiveData is posted, so list observers can
     * read the tip that belongs to the result they receive.
     */
    var emptyLayTip: String? = null
    /**
     * Stays LITERATURE until initListRequest runs. Most methods act only on LITERATURE and
     * GUIDELINE, but requestListData sends every non-literature type down the guideline path.
     */
    var channelTabType: ChannelTabType = ChannelTabType.LITERATURE
    val dataLoadingAnimationLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    val searchHighLightKeyLiveData: MutableLiveData<List<String>> by lazy {
        MutableLiveData()
    }
    val searchListDataLiveData: MutableLiveData<List<MultiSearchResult>> by lazy {
        MutableLiveData()
    }
    /**
     * One request object is reused for every page and filter change; pageNo and conditionListVals
     * are changed in place. conditionListVals starts with the same cleared value that
     * combinationCondition writes before rebuilding.
     */
    val literatureSearchInData: LiteratureSearchInData by lazy {
        LiteratureSearchInData(keyword = null).apply {
            conditionListVals = ""
        }
    }
    /**
     * Guideline counterpart of literatureSearchInData, updated the same way. initListRequest may
     * also append a subject condition to it.
     */
    val guideSearchInData: GuidelineSearchInData by lazy {
        GuidelineSearchInData(keyword = null).apply {
            conditionListVals = ""
        }
    }
    val searchScreenConditionLiveData: MutableLiveData<List<KeyValueIntegrateOutData>> by lazy {
        MutableLiveData()
    }
    /**
     * Maps a condition key to the titleValue of the panel group or quick filter that owns it.
     * requestCondition clears and refills it, and the first owner of a key wins.
     * pullAwayKeyValueIntegrateOutData reads it to regroup stored conditions.
     */
    private val keyToTitleValueMap by lazy { mutableMapOf<String, String>() }
    val fastScreenLiveData: MutableLiveData<List<ScreenInnerOutData>> by lazy {
        MutableLiveData()
    }

    var searchId: String = "" // 搜索id

    val searchStatus = MutableLiveData<SearchState>()

    /**
     * 根据选中项重新组合筛选条件
     */
    private fun combinationCondition(
        selectData: List<KeyValueIntegrateOutData>,
        fl: () -> Unit,
        code: (List<ScreenListInData>) -> Unit
    ) {
        // The clear step always runs first, and the rebuild runs only for a non-empty selection,
        // so an empty selection leaves no conditions. Example: groups holding two items and one
        // item flatten into three ScreenListInData. A null inputKey becomes an empty key.
        fl.invoke()
        if (selectData.isNotEmpty()) {
            val conditionList = mutableListOf<ScreenListInData>()
            selectData.forEach { mould ->
                conditionList.addAll(mould.dataList.map { ScreenListInData(it.inputKey ?: "", it.value) })
            }
            code.invoke(conditionList)
        }
    }

    /**
     * Binds the shared clear-and-rebuild logic to the guideline request's conditionListVals.
     */
    private fun combinationGuideCondition(
        searchScreenConditionData: GuidelineSearchInData,
        selectData: List<KeyValueIntegrateOutData>
    ) {
        combinationCondition(
            selectData,
            { searchScreenConditionData.conditionListVals = "" },
            { searchScreenConditionData.conditionListVals = it.toConditionString() }
        )
    }

    /**
     * Same binding as the guideline variant, but writing into the literature request object.
     */
    private fun combinationLiteratureCondition(
        searchScreenConditionData: LiteratureSearchInData,
        selectData: List<KeyValueIntegrateOutData>
    ) {
        combinationCondition(
            selectData,
            { searchScreenConditionData.conditionListVals = "" },
            { searchScreenConditionData.conditionListVals = it.toConditionString() }
        )
    }

    /**
     * 处理空状态提示文本
     */
    private fun handleErrorOrEmptyText(
        remark: String? = null,
        retCode: String? = null,
        retMsg: String? = null,
    ): String {
        // Priority order: a non-blank remark wins. Otherwise retCode "SUCCESS" gives the
        // server-empty text, and any other code gives retMsg, or the server-busy text when retMsg
        // is null. Example: no arguments means retCode is null, which is not "SUCCESS", and retMsg
        // is null, so the result is the busy text.
        if (remark.isNullOrBlank()) {
            if (retCode == "SUCCESS") {
                return GlobalConfig.getApplication().getString(R.string.ah_aic_server_empty)
            } else {
                if (retMsg == null) {
                    return GlobalConfig.getApplication().getString(R.string.ah_aic_error_server_busy)
                } else {
                    return retMsg
                }
            }
        }
        return remark
    }

    /**
     * 处理列表数据
     */
    private fun <T> handleListData(searchData: MtopResult<T>?) {
        // For a null result, a failed result, a successful null payload or either known payload
        // type, it sets emptyLayTip and posts a one-element list. A non-null payload of any other
        // type matches no when branch and posts nothing.
        if (searchData != null) {
            if (searchData.isSuccess) {
                val orNull = searchData.getOrNull()
                if (orNull != null) {
                    // The branch is chosen by the payload's runtime type, because T is not known
                    // here.
                    when (orNull) {
                        is LiteratureSearchOutData -> {
                            val data = orNull as LiteratureSearchOutData
                            emptyLayTip = handleErrorOrEmptyText(data.remark, searchData.retCode, searchData.retMsg)

                            // A null keyword list is posted as an empty list, so highlight
                            // observers always get a non-null value.
                            searchHighLightKeyLiveData.value = data.keyword ?: listOf()
                            // 权益处理
                            data.handleUserLegalRight()
                            // 注入全局traceId
                            data.literatureDocVOPage?.result?.forEach {
                                it.globalTraceId = data.globalTraceId
                            }
                            // The "literature" type tag goes with the items. A null page or result
                            // becomes an empty list under the same tag.
                            searchListDataLiveData.value = mutableListOf<MultiSearchResult>().apply {
                                add(
                                    MultiSearchResult(
                                        list = data.literatureDocVOPage?.result ?: mutableListOf(),
                                        type = "literature"
                                    ),
                                )
                            }
                        }

                        is GuidelineSearchOutData -> {
                            // Mirrors the literature branch, using guideLineDocVOPage and the type
                            // tag "guideline".
                            val data = orNull as GuidelineSearchOutData
                            emptyLayTip = handleErrorOrEmptyText(data.remark, searchData.retCode, searchData.retMsg)

                            searchHighLightKeyLiveData.value = data.keyword ?: listOf()
                            // 权益处理
                            data.handleUserLegalRight()
                            // 注入全局traceId
                            data.guideLineDocVOPage?.result?.forEach {
                                it.globalTraceId = data.globalTraceId
                            }

                            searchListDataLiveData.value = mutableListOf<MultiSearchResult>().apply {
                                add(
                                    MultiSearchResult(
                                        list = data.guideLineDocVOPage?.result ?: mutableListOf(),
                                        type = "guideline"
                                    ),
                                )
                            }
                        }
                    }
                } else {
                    // The call succeeded but returned no payload, so there is no remark. The tip
                    // comes from retCode and retMsg, and an empty list is posted with an empty
                    // type.
                    emptyLayTip = handleErrorOrEmptyText(retCode = searchData.retCode, retMsg = searchData.retMsg)

                    searchListDataLiveData.value = mutableListOf<MultiSearchResult>().apply {
                        add(
                            MultiSearchResult(
                                list = mutableListOf<MultiSearchItem>(),
                                type = ""
                            ),
                        )
                    }
                }
            } else {
                // A failed result passes no fields, so the tip always becomes the server-busy
                // text.
                emptyLayTip = handleErrorOrEmptyText()

                searchListDataLiveData.value = mutableListOf<MultiSearchResult>().apply {
                    add(
                        MultiSearchResult(
                            list = mutableListOf<MultiSearchItem>(),
                            type = ""
                        ),
                    )
                }
            }
        } else {
            // A null result is treated like a failure: busy text and an empty list.
            emptyLayTip = handleErrorOrEmptyText()

            searchListDataLiveData.value = mutableListOf<MultiSearchResult>().apply {
                add(
                    MultiSearchResult(
                        list = mutableListOf<MultiSearchItem>(),
                        type = ""
                    ),
                )
            }
        }
    }

    /**
     * 权益处理
     */
    var isFollowBottomEquityCopy = false
    /**
     * Acts only when the response still needs a deduction, has not been deducted, and has zero
     * available uses. Account type 1 calls open with the checkout route and clears the flag. Type
     * 2 sets the flag and may prompt login. Other account types leave the flag unchanged. Any
     * response that does not need blocking clears the flag.
     */
    private fun <T> T.handleUserLegalRight() {
        when (val data = this) {
            is LiteratureSearchOutData -> {
                if (data.isNeedDeduction && !data.isDeduction && data.availableNum == 0) {
                    when (data.accountType) {
                        1 -> {
                            open("/vip/checkoutPage")
                            isFollowBottomEquityCopy = false
                        }

                        2 -> {
                            isFollowBottomEquityCopy = true
                            // Login is prompted only while currentPaperIsShow is true and the
                            // shared SearchStateCenter flag is unset. Setting that flag right
                            // afterwards stops later results from prompting again.
                            if (currentPaperIsShow && !SearchStateCenter.isShowSearchLogin) {
                                Login.login(true)
                                SearchStateCenter.isShowSearchLogin = true
                            }
                        }

                        else -> {

                        }
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }

            is GuidelineSearchOutData -> {
                // Same rule as the literature branch, applied to guideline responses.
                if (data.isNeedDeduction && !data.isDeduction && data.availableNum == 0) {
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

                        else -> {

                        }
                    }
                } else {
                    isFollowBottomEquityCopy = false
                }
            }
        }
    }

    /**
     * 拉平成kv
     */
    private fun pullAwayKeyValueIntegrateOutData(conditionList: List<ScreenListInData>?): ArrayList<KeyValueIntegrateOutData> {
        // Groups the flat conditions by the titleValue looked up in keyToTitleValueMap, keeping
        // groups in order of first appearance. Keys not in the map all fall into one group titled
        // with an empty value. Example: with a and b mapped to "a_b" and s mapped to "s_e", the
        // conditions (a,1), (b,2), (s,2020) give group "a_b" with two items and group "s_e" with
        // one. Null or empty input gives an empty list.
        val integrateOutData = arrayListOf<KeyValueIntegrateOutData>()

        if (!conditionList.isNullOrEmpty()) {
            conditionList.forEach { condition ->
                val value = keyToTitleValueMap[condition.key] ?: ""
                integrateOutData.firstOrNull { it.titleValue == value }?.also { outData ->
                    outData.dataList.add(
                        KeyValueItemData(
                            name = "",
                            value = condition.value.orEmpty(),
                            inputKey = condition.key
                        )
                    )
                } ?: kotlin.run {
                    // First condition seen for this titleValue: a new group is started with blank
                    // display names, holding only values and keys.
                    integrateOutData.add(
                        KeyValueIntegrateOutData(
                            titleName = "",
                            titleValue = value,
                            dataList = arrayListOf(
                                KeyValueItemData(
                                    name = "",
                                    value = condition.value.orEmpty(),
                                    inputKey = condition.key
                                )
                            ),
                            dataInfo = ""
                        )
                    )
                }
            }
        }

        // A fresh list is returned on each call, so callers may change it without touching the
        // stored conditions.
        return integrateOutData
    }

    /**
     * 请求指南数据
     */
    private fun searchGuideline(guidelineSearchCondition: GuidelineSearchInData) {
        // Both scopes that launch can pick dispatch on the main thread, so handleListData may set
        // LiveData.value directly after the repository call resumes.
        launch {
            handleListData(repository.searchGuideline(guidelineSearchCondition))
        }
    }

    /**
     * 搜索文献
     */
    private fun searchLiterature(literatureSearchCondition: LiteratureSearchInData) {
        // Same flow as searchGuideline, using the literature repository call and request object.
        launch {
            handleListData(repository.searchLiterature(literatureSearchCondition))
        }
    }

    /**
     * 处理右侧筛选的确定按钮
     */
    fun handleAllScreenSure(selectData: List<KeyValueIntegrateOutData>) {
        // Conditions are rebuilt before pageNo is reset to 1 and the search starts, so the new
        // filters always load from the first page. Tab types other than these two do nothing.
        when (channelTabType) {
            ChannelTabType.LITERATURE -> {
                combinationLiteratureCondition(literatureSearchInData, selectData)
                literatureSearchInData.pageNo = 1
                searchLiterature(literatureSearchInData)
            }

            ChannelTabType.GUIDELINE -> {
                combinationGuideCondition(guideSearchInData, selectData)
                guideSearchInData.pageNo = 1
                searchGuideline(guideSearchInData)
            }

            else -> {}
        }
    }

    /**
     * 处理下方筛选弹窗的适配器
     */
    fun handleBottomScreenAdapter(
        context: Context,
        list: List<KeyValueIntegrateOutData>
    ): SearchScreenTwoLayerAdapter {
        // The adapter gets the panel list plus the current selections regrouped by panel title, so
        // it can show what is already chosen. Any other tab type throws NotImplementedError, so
        // call this only for literature or guideline tabs.
        return when (channelTabType) {
            ChannelTabType.LITERATURE -> {
                SearchScreenTwoLayerAdapter(
                    context, list, pullAwayKeyValueIntegrateOutData(literatureSearchInData.conditionListVals.toConditionList()),
                )
            }

            ChannelTabType.GUIDELINE -> {
                SearchScreenTwoLayerAdapter(
                    context, list, pullAwayKeyValueIntegrateOutData(guideSearchInData.conditionListVals.toConditionList())
                )
            }

            else -> {
                throw NotImplementedError()
            }
        }
    }

    /**
     * 初始化
     */
    fun initListRequest(type: String, subjectConditionsValue: String, subjectConditionsKey: String, position: Int) {
        // Call this before the other methods, because all of them branch on channelTabType.
        channelTabType = ChannelTabType.fromType(type)
        mPosition = position
        // The subject condition is appended, not replaced, so calling this twice with the same
        // subject stores it twice. A null parsed list starts a new one.
        if(channelTabType == ChannelTabType.GUIDELINE && subjectConditionsValue.isNotBlank() ) {
            val list = guideSearchInData.conditionListVals.toConditionList()?.toMutableList() ?: mutableListOf()
            list.add(ScreenListInData(subjectConditionsKey,subjectConditionsValue))
            guideSearchInData.conditionListVals = list.toConditionString()
        }
    }

    /**
     * 搜索组件：检查最后一个条目是否完全显示
     */
    fun isLastViewFullyVisible(recyclerView: RecyclerView): Boolean {
        // The cast throws if the RecyclerView has no LinearLayoutManager or no layout manager at
        // all.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // This finds the last item that is even partly visible; full visibility is checked below
        // through the view's bottom edge.
        val lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val totalItemCount = layoutManager.itemCount

        // 检查是否是最后一个条目
        if (lastCompletelyVisibleItemPosition == totalItemCount - 1) {
            // 获取最后一个条目的视图
            val lastView = layoutManager.findViewByPosition(lastCompletelyVisibleItemPosition)
            // 检查视图是否完全显示
            return lastView?.bottom == recyclerView.height
        }

        // With zero items the position is -1, which equals itemCount - 1. findViewByPosition then
        // returns null, null is not equal to the height, and the result is false. A last item
        // whose bottom sits above the RecyclerView's bottom also gives false.
        return false
    }

    /**
     * 判断右侧筛选内容是否被选中
     */
    fun judgeRightScreenIsSelect(): Boolean {
        // Tab types without a request object report nothing selected.
        val conditionList = when (channelTabType) {
            ChannelTabType.LITERATURE -> literatureSearchInData.conditionListVals.toConditionList()

            ChannelTabType.GUIDELINE -> guideSearchInData.conditionListVals.toConditionList()

            else -> {
                return false
            }
        }
        val screenConditionList = searchScreenConditionLiveData.value
        // Before requestCondition has posted the panel, nothing can match, so the result is false.
        if (screenConditionList.isNullOrEmpty()) return false
        val list = pullAwayKeyValueIntegrateOutData(conditionList)
        if (list.isEmpty()) return false

        // True when any stored group matches a panel group with the same titleValue. For
        // multi-select groups at least one value_inputKey pair must also be shared. Example:
        // stored (1, lang) and panel option (1, lang) both give "1_lang", so the intersection is
        // non-empty.
        return list.any {
            screenConditionList.any { mould ->
                if (mould.type == ListFilteringOptionsEnum.MULT_SELECTOR.value) {
                    mould.titleValue == it.titleValue && mould.dataList.map { data ->
                        data.value + "_" + data.inputKey
                    }.toSet().intersect(it.dataList.map { data ->
                        data.value + "_" + data.inputKey
                    }.toSet()).isNotEmpty()
                } else {
                    mould.titleValue == it.titleValue
                }
            }
        }
    }

    /**
     * viewModelScope stops being active once it is cancelled on clear. After that, work runs in a
     * main-dispatcher fallback scope, which is recreated whenever the old one is missing or
     * cancelled. SupervisorJob keeps one failing child from cancelling the other children.
     */
    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        val scope = if (viewModelScope.isActive) {
            logd("use viewModelScope", "ChannelContentTypeItemViewModel")
            viewModelScope
        } else {
            if (fallbackScope?.isActive != true) {
                fallbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
                logd("use new fallbackScope", "ChannelContentTypeItemViewModel")
            } else logd("use fallbackScope", "ChannelContentTypeItemViewModel")
            fallbackScope
        }
        // scope has a nullable type because fallbackScope is a mutable property. If it were null,
        // block would not run and a new empty Job would be returned.
        return scope?.launch { block.invoke(this) } ?: Job()
    }

    /**
     * Only the fallback scope is cancelled here; any exception from cancelling is swallowed so
     * clearing always finishes.
     */
    override fun onCleared() {
        super.onCleared()
        fallbackScope?.let { scope ->
            try {
                scope.cancel()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 刷新数据
     */
    fun refreshData(){
        // requestListData launches its own search, so this outer coroutine only starts page one
        // under the current conditions.
        this.launch {
            requestListData()
        }
    }

    /**
     * 快速筛选字段 + 筛选面板返参
     */
    fun requestCondition() {
        // Tab types other than these two return before the key map is cleared or any request is
        // made.
        val conditionType = when (channelTabType) {
            ChannelTabType.LITERATURE -> "paper"
            ChannelTabType.GUIDELINE -> "guide"
            else -> return
        }
        // The map is cleared before the request. Until the response arrives,
        // pullAwayKeyValueIntegrateOutData files every stored condition under an empty title.
        keyToTitleValueMap.clear()
        this.launch {
            val screenLayoutConfigOutData = repository.requestCondition(conditionType, "recommend")
            // A response without a filter panel posts an empty list, so observers still receive a
            // value.
            screenLayoutConfigOutData?.filterPanel?.let { outFilterPanel ->
                val kvList = mutableListOf<KeyValueIntegrateOutData>()
                outFilterPanel.groups?.forEach { group: FilterPanelGroupData ->
                    val titleValue: String
                    when (group.type) {
                        // titleValue joins the group's distinct option keys with "_". Example:
                        // keys lang, lang, type give "lang_type". maxShow falls back to 8 when the
                        // server sends zero or a negative value.
                        ListFilteringOptionsEnum.MULT_SELECTOR.value -> {
                            titleValue = group.optionList?.map { it.key }?.distinct()?.joinToString("_") ?: ""
                            val dataList = group.optionList?.map { opt: ScreenInnerOutData ->
                                if (!keyToTitleValueMap.containsKey(opt.key)) {
                                    keyToTitleValueMap[opt.key] = titleValue
                                }
                                KeyValueItemData(opt.name, opt.value, opt.key)
                            } ?: listOf()
                            kvList.add(
                                KeyValueIntegrateOutData(
                                    titleName = group.name,
                                    titleValue = titleValue,
                                    dataList = ArrayList(dataList),
                                    dataInfo = "",
                                    maxShow = if (group.maxShow > 0) group.maxShow else 8,
                                    requestBinding = null,
                                    type = ListFilteringOptionsEnum.MULT_SELECTOR.value
                                )
                            )
                        }
                        // Year groups with fewer than three options are skipped entirely, and
                        // their keys are not mapped.
                        ListFilteringOptionsEnum.YEAR_PICKER.value -> {
                            //时间选择器
                            if (group.optionList.isNullOrEmpty() || group.optionList!!.size < 3) {
                                return@forEach
                            }
                            // If requestBinding is null, Kotlin's nullable string concatenation
                            // yields "null_null" as the title.
                            titleValue =
                                (group.requestBinding?.startKey + "_" + group.requestBinding?.endKey)
                            val dataList = group.optionList?.map { opt: ScreenInnerOutData ->
                                KeyValueItemData(opt.name, opt.value, opt.key)
                            } ?: listOf()
                            kvList.add(
                                KeyValueIntegrateOutData(
                                    titleName = group.name,
                                    titleValue = titleValue,
                                    dataList = ArrayList(dataList),
                                    dataInfo = "",
                                    requestBinding = group.requestBinding,
                                    maxShow = 0,
                                    type = ListFilteringOptionsEnum.YEAR_PICKER.value
                                )
                            )
                            // Both the start key and the end key point to the same title, so a
                            // stored range regroups into one year group. A missing key is stored
                            // under an empty key.
                            if (!keyToTitleValueMap.containsKey(group.requestBinding?.startKey ?: "")) {
                                keyToTitleValueMap[group.requestBinding?.startKey ?: ""] = titleValue
                            }
                            if (!keyToTitleValueMap.containsKey(group.requestBinding?.endKey ?: "")) {
                                keyToTitleValueMap[group.requestBinding?.endKey ?: ""] = titleValue
                            }
                        }

                        // Input groups use their own key as the title and keep the rule and key
                        // for the view. Group types not listed in this when are dropped.
                        ListFilteringOptionsEnum.INPUT.value -> {
                            titleValue = group.key.toString()
                            val dataList = group.optionList?.map { rule: ScreenInnerOutData ->
                                KeyValueItemData(name = rule.name, value = rule.value, inputKey = rule.key)
                            } ?: listOf()
                            kvList.add(
                                KeyValueIntegrateOutData(
                                    titleName = group.name,
                                    titleValue = titleValue,
                                    dataList = ArrayList(dataList),
                                    dataInfo = "",
                                    maxShow = 0,
                                    requestBinding = group.requestBinding,
                                    type = ListFilteringOptionsEnum.INPUT.value,
                                    rule = group.rule,
                                    key = group.key
                                )
                            )
                            if (!keyToTitleValueMap.containsKey(group.key)) {
                                keyToTitleValueMap[group.key ?: ""] = titleValue
                            }
                        }
                    }
                }
                // Posted only after every group is processed, so the key map is complete when
                // observers run.
                searchScreenConditionLiveData.value = kvList
            } ?: kotlin.run {
                searchScreenConditionLiveData.value = emptyList()
            }

            //快速筛选字段
            if (screenLayoutConfigOutData?.quickConditions?.conditions.isNullOrEmpty()) {
                fastScreenLiveData.value = emptyList()
            } else {
                val conditions = screenLayoutConfigOutData?.quickConditions?.conditions
                //快筛条目的key默认映射到自身
                conditions?.forEach { outData ->
                    if (!keyToTitleValueMap.containsKey(outData.key)) {
                        keyToTitleValueMap[outData.key] = outData.key
                    }
                }
                fastScreenLiveData.value = conditions
            }
        }
    }

    /**
     * 废弃
     * 快速筛选字段
     */
    @Deprecated(message = "废弃")
    fun requestFastCondition() {
        // Reads cached screen conditions through InputCaches instead of the repository. Every
        // non-guideline tab uses "paper", and keyToTitleValueMap is left untouched.
        this.launch {
            val conditionType =
                if (channelTabType == ChannelTabType.GUIDELINE) {
                    "guide"
                } else {
                    "paper"
                }
            val data = InputCaches.getScreenCondition(conditionType, "recommend")
            if (data?.quickConditions?.conditions.isNullOrEmpty()) {
                fastScreenLiveData.value = emptyList()
            } else {
                fastScreenLiveData.value = data?.quickConditions?.conditions
            }
        }
    }


    /**
     * 请求多合一列表数据
     */
    fun requestListData(pageNo: Int = 1, autoIncrement: Boolean = false) {
        // With autoIncrement, the pageNo argument is ignored and the stored page goes up by one;
        // for example, a stored page of 2 becomes 3. The page is changed before the request, so it
        // stays advanced even if the request fails.
        when (channelTabType) {
            ChannelTabType.LITERATURE -> {
                literatureSearchInData.apply {
                    this.pageNo = if (autoIncrement) this.pageNo + 1 else pageNo
                }.also { searchLiterature(it) }
            }

            else -> {
                guideSearchInData.apply {
                    this.pageNo = if (autoIncrement) this.pageNo + 1 else pageNo
                }.also { searchGuideline(it) }
            }
        }
    }

    /**
     * 提交数据给快筛嵌套视图
     */
    fun submitList(fastScreen: NestingFastScreenView, list: MutableList<ScreenInnerOutData> = mutableListOf()) {
        // Only guideline tabs pass the current selections, regrouped by title, so the view can
        // mark chosen quick filters. Other tabs submit the list alone, and the list defaults to
        // empty.
        if (channelTabType == ChannelTabType.GUIDELINE) {
            fastScreen.submitList(
                list, pullAwayKeyValueIntegrateOutData(
                    guideSearchInData.conditionListVals.toConditionList()
                )
            )
        } else {
            fastScreen.submitList(list)
        }
    }
}
