/*
 * Request object whose init sets the user token API name and version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class SSEUserTokenInData : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.token"
        VERSION_2 = "1.0"
    }
}
