/*
 * Request for the multiple qa file upload call, which carries the upload info as one string.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ChatImageUpLoadInData(val uploadFileInfo: String) : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.multiple.qa.file.upload"
        VERSION_2 = "1.0"
    }
}
