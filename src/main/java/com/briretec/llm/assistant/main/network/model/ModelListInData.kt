/*
 * Request parameters for the model list API at version 1.0, set in init with NEED_ECODE false.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class ModelListInData : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.model.list"
        VERSION_2 = "1.0"
        NEED_ECODE = false
    }

}
