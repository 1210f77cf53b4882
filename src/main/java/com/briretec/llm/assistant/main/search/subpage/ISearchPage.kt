/*
 * Declares a deprecated contract for a search result tab hosted in SearchResultActivity, with
 * no-op defaults for the loading, empty and normal views and for the request. searchForInnerCall
 * is the entry point: it gates the key, broadcasts it on EventBus, then switches tabs or searches
 * locally.
 */
package com.briretec.llm.assistant.main.search.subpage

import androidx.lifecycle.MutableLiveData
import com.briretec.llm.assistant.main.search.SearchResultActivity
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.search.event.NotifySearchConditionEvent
import com.briretec.llm.assistant.main.utils.isCanSearchOrToLogin
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toJsonString
import de.greenrobot.event.EventBus

/**
 *@Description:搜索详情页基类（tab）
 **/
@Deprecated("废弃")
interface ISearchPage {
    /**
     * 展示搜索内容的容器
     */
    val containerActivity:SearchResultActivity

    /**
     * 搜索关键字
     */
    val searchKey:MutableLiveData<String>

    /**
     * 展示加载中内容
     */
    fun showFeedLoading(){}

    /**
     * 展示错误内容（内容需要子类自请设置）
     */
    fun showFeedEmptyView(){}

    /**
     * 展示正常内容
     */
    fun showFeedNormal(){}

    /**
     * Fragment的基本信息（供给外层使用的变量）
     */
    val searchType: SearchType

    /**
     * 请求接口
     * @param searchKey
     * @param searchCondition
     */
    fun search(searchKey:String,searchCondition:Any?){}

    /**
     * Routes a search by type; for another type only the container's tab is selected, and search
     * is not called here.
     */
    fun searchForInnerCall(
        searchKey: String,
        searchCondition: Any?,
        searchType: SearchType,
        from: String
    ) {
        log("searchForInnerCall: $searchKey, $searchType, ${searchCondition?.toJsonString()}, $from")
        // When isCanSearchOrToLogin returns false, nothing is posted or searched.
        if (!isCanSearchOrToLogin(searchKey)) {
            return
        }
        // Posted before the branch, so subscribers receive the key in both cases.
        EventBus.getDefault().post(NotifySearchConditionEvent(searchKey))
        if (searchType != this.searchType) {
            containerActivity.selectTab(searchType)
        } else {
            search(searchKey, searchCondition)
        }
    }
}
