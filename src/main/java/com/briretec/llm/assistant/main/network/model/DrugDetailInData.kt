/*
 * Builds a request that carries a code together with a longitude and latitude, and sets its API
 * name and version when constructed.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class DrugDetailInData(
    val longitude: String,
    val latitude: String,
    val code: String
) : DianApiInData() {

    init {
        this.API_NAME = "mtop.briretec.code.drug.code.codequerywithlocationnew"
        this.VERSION_2 = "1.0"
    }
}
