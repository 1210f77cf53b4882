/*
 * Builds the guideline search request: a keyword plus optional filter lists and sort keys, with
 * paging starting at page 1 of 20 results.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * pageSize is a val, so callers page through results by changing pageNo while the page size stays
 * fixed; scene defaults to "ALL" and needCorrection to true.
 */
data class GuidelineSearchInData(
    var keyword: String?,
    var publicationList: List<String>? = null,
    var type: List<String>? = null,
    var subjectList: List<String>? = null,
    var publisherNameList: List<String>? = null,
    var languageList: List<String>? = null,
    var diseaseCode: String? = null,
    var timeSort: String? = null,
    var impactFactorSort: String? = null,
    var pageNo: Int = 1,
    val pageSize: Int = 20,

    var model: String? = null,
    var impactFactorVal: Float? = null,
    var scene: String? = "ALL",
    var nationList: List<String>? = null,
    var needCorrection: Boolean = true,
    var conditionListVals: String? = null
) : DianApiInData() {
    init {
        // mtop API name and version for this request
        this.API_NAME = "mtop.briretec.doctor.llm.search.guideline"
        // The search request uses version 2.0, while the guideline info request uses 1.0.
        this.VERSION_2 = "2.0"
    }
}
