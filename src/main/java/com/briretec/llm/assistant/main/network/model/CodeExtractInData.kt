/*
 * Request model for a code-extraction call keyed by an OSS key, with device and card type.
 */
package com.briretec.llm.assistant.main.network.model

import com.google.gson.annotations.SerializedName
import com.taobao.ecoupon.network.DianApiInData

class CodeExtractInData(
    @SerializedName("ossKey")  // 明确指定JSON字段名
    val ossKey: String,
    @SerializedName("deviceType")
    val deviceType: String = "pc",
    @SerializedName("cardType")
    val cardType: String? = null
) : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.code.extract"
        VERSION_2 = "1.0"
    }
}
