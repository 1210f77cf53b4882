/*
 * Request deleting search history entries by id list, limited by type and main-search flag; its
 * init block sets the API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class SearchHistoryDeleteInData(
    val ids: List<String>? = null,// 查询历史中数据的 id 列表
    val type: String,
    val mainSearchFlag: Boolean
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.history.delete"
        VERSION_2 = "1.0"
    }
}
