/*
 * Paged drug search request: pages start at 1 with 20 items, scene defaults to ALL, and correction
 * is on by default.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class DrugSearchInData(
    var keyword : String,
    var pageNo : Int = 1,
    val pageSize: Int = 20,
    var model : String? = null,
    var scene : String? = "ALL",
    var needCorrection : Boolean = true,//开启纠错
) : DianApiInData() {
    init {
       API_NAME = "mtop.briretec.doctor.llm.search.medication"
       VERSION_2 = "1.0"
   }
}
