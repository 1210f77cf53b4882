/*
 * Request for discovery info; its init block sets the API name and version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class SearchDiscoveryInfoInData(
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.search.discoveryInfo"
        VERSION_2 = "1.0"
    }
}
