/*
 * Parameterless benefit package query request; init sets only API name and version.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class EquityCardInfoInData : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.benefit.package.query"
        VERSION_2 = "1.0"
    }
}
