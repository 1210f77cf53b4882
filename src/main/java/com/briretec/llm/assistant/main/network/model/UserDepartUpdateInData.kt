/*
 * Request model for the department update call, carrying the list of strings passed in as
 * updatePartList.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class UserDepartUpdateInData(val updatePartList:List<String>)  : DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.depart.update"
        VERSION_2 = "1.0"
    }
}
