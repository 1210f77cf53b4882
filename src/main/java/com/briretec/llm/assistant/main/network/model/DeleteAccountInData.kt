/*
 * Parameterless request naming the user-info logout API at version 1.0, leaving NEED_ECODE as
 * inherited.
 */
package com.briretec.llm.assistant.main.network.model

import com.taobao.ecoupon.network.DianApiInData

class DeleteAccountInData : DianApiInData() {

    init {
        API_NAME = "mtop.briretec.doctor.llm.user.info.logout"
        VERSION_2 = "1.0"
    }
}
