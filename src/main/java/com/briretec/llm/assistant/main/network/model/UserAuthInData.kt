/*
 * Request model for the message auth call, which carries a user role and a submit stage.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class UserAuthInData(_userRole:Int, _submitStage:Int = 1) :DianApiInData() {
    init {
        API_NAME = "mtop.briretec.doctor.llm.user.platform.msg.auth"
        VERSION_2 = "1.0"
    }
    val userRole = _userRole
    /**
     * Defaults to 1 when the caller leaves it out.
     */
    val submitStage = _submitStage
}
