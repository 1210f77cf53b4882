/*
 * Models a chat user's AI-benefit status as a sealed hierarchy: visitors, registered users, and an
 * uninitialized placeholder with an empty code and a zero count. isAIBenefitAvailable returns
 * false only when the deduction-failed code equals the benefit-deduction-error type. For
 * registered users, it returns true outright while the VIP service is off. judgeIsNeedPromptLogin
 * differs by kind: visitors return the current flag and then clear it, and registered users always
 * return false.
 */
package com.briretec.llm.assistant.main.chat.model

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.RemindItem
import com.briretec.llm.assistant.main.search.LegalRightCodeEnum
import com.briretec.llm.assistant.main.utils.CatchUtils

/**
 * 聊天权益信息基类
 */
sealed class ChatBenefitInfo(
    val deductionFailedCode: String,
    val availableNum: Int,
    val remark: String,
    var isNeedPromptLogin: Boolean = false,
) {

    /**
     * 游客用户
     */

    class VisitUser(
        deductionFailedCode: String,
        mAvailableNum: Int = 0,
        remark: String = "",
        isNeedPromptLogin: Boolean = true
    ) : ChatBenefitInfo(deductionFailedCode, mAvailableNum, remark, isNeedPromptLogin) {
        /**
         * The flag is read before it is cleared, so a visitor created with it set returns true on
         * the first call and false afterwards. The login prompt is shown once per instance.
         */
        override fun judgeIsNeedPromptLogin(): Boolean {
            val localNeedPromotLogin = isNeedPromptLogin
            if (isNeedPromptLogin) {
                isNeedPromptLogin = false
            }
            return localNeedPromotLogin
        }
    }

    /**
     * 注册用户(登录用户) 消息权益相关信息
     */
    class RegisterUser(
        deductionFailedCode: String,
        mAvailableNum: Int = 0,
        remark: String = "",
    ) :
        ChatBenefitInfo(deductionFailedCode, mAvailableNum, remark) {

        /**
         * With VIP off, availability is granted regardless of the failure code.
         */
        override fun isAIBenefitAvailable(): Boolean {
            if (!isVipServiceOpen()) return true
            return super.isAIBenefitAvailable()
        }

        override fun judgeIsNeedPromptLogin(): Boolean {
            return false
        }
    }

    /**
     * 未初始化
     */
    object Uninitialized : ChatBenefitInfo("", 0, "")

    /**
     * AI权益是否可用
     */
    open fun isAIBenefitAvailable(): Boolean {
        return deductionFailedCode != LegalRightCodeEnum.FAIL_BIZ_BENEFIT_DEDUCTION_ERROR.type
    }

    /**
     * VIP服务是否开启
     */
    companion object {
        fun isVipServiceOpen(): Boolean {
            return DoctorInfoCacheManager.getInstance().isOpenVip()
        }
    }

    open fun judgeIsNeedPromptLogin(): Boolean {
        return isNeedPromptLogin
    }

    /**
     * 获取权益提示
     */
    open fun getEquityRemindInfo(): RemindItem {
        //获取功能权益提示语
        return CatchUtils.getMemberActivitiesInfo() ?: RemindItem()
    }
}
