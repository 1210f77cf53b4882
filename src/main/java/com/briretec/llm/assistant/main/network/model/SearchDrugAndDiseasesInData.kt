/*
 * Request with a required type and up to three optional node values, each null unless given; its
 * init block sets only the version, not API_NAME.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class SearchDrugAndDiseasesInData(
    val type: String,
    var firstNode: String? = null,
    var secondNode: String? = null,
    var thirdNode: String? = null
) : DianApiInData() {
    init {
        VERSION_2 = "1.0"
    }
}
