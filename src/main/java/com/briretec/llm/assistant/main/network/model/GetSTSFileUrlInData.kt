/*
 * Requests file URLs for a batch of keys passed in ossKeys, in one call that sets API version
 * "1.0".
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class GetSTSFileUrlInData(
    val ossKeys: List<String>
) : DianApiInData() {
    init {
        this.API_NAME = "mtop.briretec.doctor.llm.batch.ossurl.get"
        this.VERSION_2 = "1.0"
    }
}
