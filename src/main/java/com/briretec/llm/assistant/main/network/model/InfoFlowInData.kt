/*
 * Request for the feed query, carrying only a timestamp; init fixes its API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class InfoFlowInData(
    /**
     * 10位时间戳
     */
    val queryTime: Long
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.feed.depart.time.query"
        VERSION_2 = "1.0"
    }
}
