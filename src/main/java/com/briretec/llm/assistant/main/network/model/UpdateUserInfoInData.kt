/*
 * Request carrying an optional picture URL, nickname and email, each defaulting to null; init
 * binds it to the user-info update API name, version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

data class UpdateUserInfoInData(
    val userPicUrl: String? = null,
    val userNick: String? = null,
    val email: String? = null,
): DianApiInData() {
    init {
        // 设置API名字
        API_NAME = "mtop.briretec.doctor.llm.user.platform.info.update"
        // 设置API版本
        VERSION_2 = "1.0"
    }
}
