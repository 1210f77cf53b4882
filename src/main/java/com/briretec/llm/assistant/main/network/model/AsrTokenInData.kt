/*
 * Request for the asr token call, with an optional provider.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class AsrTokenInData(provider: Int? = null) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.asr.token"
        VERSION_2 = "1.0"
        // Adds the provider only when one is given, so a null provider sends no provider field,
        // and 2 is sent as "2".
        if (provider != null) {
            addDataParam("provider", provider.toString())
        }
    }
}
