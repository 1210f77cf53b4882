/*
 * Decides whether the settle-in page must be shown after login by reading the current user info
 * from AppGlobals. A failure to read that info is logged and treated as "don't show". checkAndShow
 * combines the role check and the department check and opens the page if either one holds.
 */
package com.briretec.llm.assistant.main.login

import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.taobao.selvodor.business.out.UserInfoCheckOutData

object UserSelectHelper {

    /**
     * 是否展示用户选择身份弹窗
     */
    fun isShowUserRoleDialog(): Boolean {
        // If reading the user info throws, the error is logged and the dialog is not shown.
        val safeCall: UserInfoCheckOutData? = try {
            AppGlobals.userInfo
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        if (safeCall == null) {

            return false
        }
        // 如果已经登录 && 没有选择过身份，则显示
        if (DoctorInfoCacheManager.getInstance().isLogin() == true) {
            // 认证身份不等于默认，则不显示选择用户弹框
            if (safeCall.userRole != UserRoleType.DEFAULT.value) {
                return false
            }
            // 认证状态不等于未认证(0)或认证失败(3)，则不显示选择用户弹框
            if (safeCall.authState != 0
                && safeCall.authState != 3
            ) {
                return false
            }
            // 此状态下，如果还没有认证则展示用户选择弹框
            return true
        }
        return false
    }

    /**
     * 是否显示科室选择弹框
     */
    fun isShowDeptDialog(): Boolean {
        val safeCall: UserInfoCheckOutData? = try {
            AppGlobals.userInfo
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        if (safeCall == null) {

            return false
        }
        // 没有选择过关注科室，则显示
        return "false".equals(safeCall.concernedDeptSelected)
    }


    /**
     * 是否展示用户选择框
     */
    fun checkAndShow():Boolean {
        // This is a short-circuit OR, so when the role check passes, the department check is not
        // run.
        if (UserSelectHelper.isShowUserRoleDialog() || UserSelectHelper.isShowDeptDialog()) {
            open("/main/settleIn")
            return true
        }
        return false
    }

    fun disAutoRoleChoose(){

    }

    fun init(){

    }
}
