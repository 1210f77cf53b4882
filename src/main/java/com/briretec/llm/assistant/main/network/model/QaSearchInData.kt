/*
 * Builds a version 1.0 evidence search request; isShowDoc, isRenew and messageId are var, so
 * callers may change them after construction, unlike the other fields.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class QaSearchInData (
    val keyword: String,
    val scene: String,
    var isShowDoc: String,
    var isRenew: String,
    var messageId: String?,
    val model: String,
    val sign: String?,
    val source: String?
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.evidence.search"
        VERSION_2 = "1.0"
    }
}
