/*
 * Request that sends a level to the region list API at version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class TestInData(
    val level: Int
): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.trace.seller.channel.getRegionList"
        VERSION_2 = "1.0"
    }
}
