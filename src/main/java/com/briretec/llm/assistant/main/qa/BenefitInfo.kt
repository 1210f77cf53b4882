/*
 * Models a user's AI question-answering benefit state as a sealed set of cases: visitor,
 * registered user, and an uninitialized placeholder. Callers ask isAIBenefitAvailable, which
 * blocks only when the deduction failure code equals the insufficient-rights code. Registered
 * users skip that check while VIP service is closed, as read from the doctor info cache. Visitors
 * start with the login prompt flag set, and reading it clears it.
 */
package com.briretec.llm.assistant.main.qa

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.model.RemindItem
import com.briretec.llm.assistant.main.search.LegalRightCodeEnum
import com.briretec.llm.assistant.main.utils.CatchUtils

sealed class BenefitInfo(
    val deductionFailedCode: String,
    val availableNum: Int,
    val remark: String,
    var isNeedPromptLogin: Boolean = false
) {
    companion object {
        fun isVipServiceOpen(): Boolean {
            return DoctorInfoCacheManager.getInstance().isOpenVip
        }
    }

    /**
     * 获取权益变更信息
     */
    open val equityRemindInfo: RemindItem
        get() = CatchUtils.getMemberActivitiesInfo() ?: RemindItem()

    /**
     * 是否可继续进行AI问答
     */
    open fun isAIBenefitAvailable(): Boolean {
        // Any other code counts as available, including the empty code held by Uninitialized.
        return deductionFailedCode != LegalRightCodeEnum.INSUFFICIENT_RIGHTS_COUNT.type
    }

    /**
     * 是否需要提示登录
     */
    open fun judgeIsNeedPromptLogin(): Boolean {
        return isNeedPromptLogin
    }

    /**
     * 游客用户
     */
    class VisitUser(
        deductionFailedCode: String,
        availableNum: Int = 0,
        remark: String = "",
        isNeedPromptLogin: Boolean = true
    ) : BenefitInfo(deductionFailedCode, availableNum, remark, isNeedPromptLogin) {

        override fun judgeIsNeedPromptLogin(): Boolean {
            // 读取后置反,所以只会返回一次true
            return isNeedPromptLogin.also {
                // This mutates shared instance state, so whichever caller checks first consumes
                // the prompt.
                isNeedPromptLogin = false
            }
        }
    }

    /**
     * 注册用户
     */
    class RegisterUser(
        deductionFailedCode: String,
        availableNum: Int = 0,
        remark: String = ""
    ) : BenefitInfo(deductionFailedCode, availableNum, remark) {
        override fun isAIBenefitAvailable(): Boolean {
            // With VIP service closed, registered users are never limited, whatever their failure
            // code.
            return if (isVipServiceOpen().not()) {
                true
            } else {
                super.isAIBenefitAvailable()
            }
        }

        /**
         * Always false, ignoring the inherited isNeedPromptLogin field.
         */
        override fun judgeIsNeedPromptLogin(): Boolean {
            return false
        }
    }

    /**
     * 未初始化
     */
    object Uninitialized : BenefitInfo("", 0, "")
}
