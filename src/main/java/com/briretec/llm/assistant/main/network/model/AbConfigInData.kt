/*
 * Request for the ab config call; by default it asks for five keys and sends the source as
 * android.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class AbConfigInData(
    val keys: List<String>? = listOf("modalQa", "asr", "sseUpgrade", "layoutTranslate", "ppt"),
    val source: String = "android",
) : DianApiInData() {

    /**
     * Sets the inherited endpoint name and version when the request is built.
     */
    init {
        API_NAME = "mtop.briretec.doctor.llm.ab"
        VERSION_2 = "1.0"
    }

}
