/*
 * Holds the parameters of a literature search request: a keyword, optional filters, sort fields
 * and paging. Each new instance also names the endpoint and version it is sent to.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

/**
 * Filters default to null, so a caller sets only the ones it needs; pageNo starts at 1, and
 * pageSize defaults to 20 and cannot change after construction.
 */
data class LiteratureSearchInData(
        var keyword: String?,
        var publicationStartDate : String? = null,
        var publicationEndDate : String? = null,

        var fullTextSearchType : MutableList<String>? = null,
        var casPartitionList : MutableList<String>? = null,
        var jcrType : MutableList<String>? = null,

        var impactFactorVal : Float? = null,
        var references : MutableList<String>? = null,
        var languageList : MutableList<String>? = null,
        var timeSort : String? = null,
        var impactFactorSort : String? = null,

        var literatureType : MutableList<String>? = null,
        var researchType : MutableList<String>? = null,
        var researchMethod : MutableList<String>? = null,

        var pageNo : Int = 1,
        val pageSize: Int = 20,

        var model : String? = null,
        var scene : String? = "ALL",
        var nationList : MutableList<String>? = null,
        var needCorrection : Boolean = true,

        var journalList : MutableList<String>? = null,
        var conditionListVals: String? = null,

        ) : DianApiInData() {

    /**
     * Runs on every construction and sets the endpoint fields inherited from DianApiInData.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.literature"
        VERSION_2 = "2.0"
    }
}
