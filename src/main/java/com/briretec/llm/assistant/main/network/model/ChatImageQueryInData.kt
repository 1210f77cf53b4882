/*
 * Request for the multiple qa file query call, which looks up files by their oss keys.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ChatImageQueryInData(val ossKeyList: List<String>) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.multiple.qa.file.query"
        VERSION_2 = "1.0"
    }
}
