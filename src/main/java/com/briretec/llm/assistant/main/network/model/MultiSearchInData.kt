/*
 * Holds the parameters of a multi-query search request, and its init block sets the inherited API
 * name and version on each new instance.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class MultiSearchInData(
    var keyword: String,
    var model:String? = null,
    var isSaveQuery: Boolean = true ,
    var scene: String? = "ALL",
    var source: String? = null,
    var needCorrection: Boolean = true
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.multiQuery"
        VERSION_2 = "1.0"
    }
}
