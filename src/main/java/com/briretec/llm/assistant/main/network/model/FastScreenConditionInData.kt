/*
 * Request for quick search filter conditions of one type, where scene is CLASSIFY unless the
 * caller gives another.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class FastScreenConditionInData(
    val type: String,
    val scene: String = "CLASSIFY"
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.quick.conditions"
        VERSION_2 = "1.0"
    }
}
