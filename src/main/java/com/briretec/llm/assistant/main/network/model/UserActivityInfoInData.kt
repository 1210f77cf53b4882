/*
 * Request with no parameters; its init block only sets the activity-get API name and version 1.0.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class UserActivityInfoInData: DianApiInData() {
    init {
        // 设置API名字
        API_NAME = "mtop.briretec.doctor.llm.platform.user.activity.get"
        // 设置API版本
        VERSION_2 = "1.0"
    }
}
