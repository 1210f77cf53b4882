/*
 * Request parameters listing the remind types to fetch; init assigns the API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class RemindGetInData(
        val remindType: List<String>
): DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.remind.get"
        VERSION_2 = "1.0"
    }
}
