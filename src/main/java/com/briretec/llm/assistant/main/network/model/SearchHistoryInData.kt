/*
 * Request for a page of search history; its init block sets the API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * With no arguments it asks for page 1 with 10 entries of type MULTIPLE_QUESTION_SEARCH; the other
 * fields stay null.
 */
class SearchHistoryInData(
    val pageSize: Int = 10,// 分页条数
    val pageNum: Int = 1,// 第几页
    val timeOrder: String? = null,// 时间排序方式
    val type: String = "MULTIPLE_QUESTION_SEARCH",
    val mainSearchFlag: Boolean? = null,// 是否是主搜
    val cursorTime: String? = null,
    val cursorId: Long? = null,
    val isDistinct: Boolean? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.history.list"
        VERSION_2 = "1.0"
    }
}
