/*
 * Request whose API name is passed in by the caller; scene defaults to CLASSIFY.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class SearchScreenConditionInData(
    val apiName: String,
    val scene: String = "CLASSIFY"
): DianApiInData() {
    init {
        API_NAME = apiName
        VERSION_2 = "1.0"
    }
}
