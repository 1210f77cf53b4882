/*
 * Builds the paged content-list request; with defaults it asks for page 1 of ten items, contentTab
 * "ALL", and no time order, keyword or docId.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class KnowledgeContentListInData(
    val folderId: String?,
    val timeOrder: String? = null,
    val contentTab: String? = "ALL",
    val pageSize: Int = 10,
    val pageNo: Int = 1,
    val keyword: String? = null,
    val docId: String? = null
)  : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.content.list"
        VERSION_2 = "1.0"
    }
}
