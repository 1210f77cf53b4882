/*
 * Content search request: keyword is required, contentTab defaults to "ALL", and paging defaults
 * to page 1 with 10 results.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * 知识内容搜索
 */
class KnowledgeSearchInData(
    val keyword: String,
    val contentTab: String? = "ALL",
    val pageNo: Int = 1,
    val pageSize: Int = 10
) : DianApiInData(){
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.knowledge.content.search"
        VERSION_2 = "1.0"
    }
}
