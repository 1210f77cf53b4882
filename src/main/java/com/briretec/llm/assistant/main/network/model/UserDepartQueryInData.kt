/*
 * Request model for the department query; it sends no parameters beyond the API name and version
 * set in init.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class UserDepartQueryInData : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.depart.query"
        VERSION_2 = "1.0"
    }
}
