/*
 * Requests remind info for the question remind type, but only for a user who is logged in and not
 * VIP; for anyone else it does nothing.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.utils.AppGlobals

internal suspend fun AIAnswerViewModel.refreshRemindConfig() {
    if (DoctorInfoCacheManager.getInstance()
            .isLogin() && !DoctorInfoCacheManager.getInstance().isVip
    ) {
        val list = mutableListOf<String>(RemindType.QUESTION_MASH_REMIND.value)
        AppGlobals.requestRemindInfo(list)
    }
}
