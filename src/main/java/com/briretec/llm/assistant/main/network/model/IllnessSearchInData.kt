/*
 * Request for the disease search: a keyword and paging, which starts at page 1 with 20 items per
 * page, plus an optional model and a scene filter that defaults to ALL.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class IllnessSearchInData(
    /**
     * 仨大搜索框，用户输入内容
     */
    var keyword: String,

    var pageNo: Int = 1,
    val pageSize: Int = 20,
    /**
     * 模型版本
     */
    var model: String?=null,
    /**
     * 查询疾病类型，默认查询全部
     * PLACEMENT： 植入
     * SURGERY： 手术
     * INTERVENTION：介入
     * TREATMENT：诊治
     * DESTRUCTION：破坏
     * ALL：不区分类型
     */
    var scene: String? = "ALL"
) : DianApiInData() {
    /**
     * API_NAME and VERSION_2 are assigned on every construction, so all instances target the same
     * endpoint.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.disease"
        VERSION_2 = "1.0"
    }
}
