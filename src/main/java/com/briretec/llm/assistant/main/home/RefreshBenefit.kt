/*
 * Requests the benefit remind info only when isRefreshBenefit is true. In every case it then calls
 * sendHint and handleBenefitDialog on the model, in that order.
 */
package com.briretec.llm.assistant.main.home

import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.utils.AppGlobals

/**
 * 刷新权益信息
 */
internal suspend fun Any.refreshBenefit(
    isRefreshBenefit: Boolean,
    model: MainFragmentViewModel
) {
    if (isRefreshBenefit) {
        AppGlobals.requestRemindInfo(listOf(RemindType.BENEFIT_QUESTION_MASH_REMIND.value))
    }
    model.sendHint()
    //处理权益弹窗
    model.handleBenefitDialog()
}
