/*
 * Suggestion request parameters; its init block sets the inherited API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class MultiSearchSuggestInData(
    val suggestNum: Int = 3,
    val suggestScene: String = "LIST_ALL",//全部搜索下拉联想：LIST_ALL
    val keyword: String = "",
    val sessionId: String? = null,
    val fileUrlList: List<String>? = null,
    val chatText: String? = null,
    val ossKeyList: List<String>? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.suggest"
        VERSION_2 = "1.0"
    }
}
