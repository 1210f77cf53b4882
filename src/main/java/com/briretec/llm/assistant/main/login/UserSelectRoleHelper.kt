/*
 * A singleton that reacts to login events: after a login success it may open the "/main/settleIn"
 * page, then schedules a dialog check through GlobalDxDialogHelper. It registers with EventBus in
 * its initializer, so the object has to be loaded before login events are posted. disRoleChoose
 * suppresses the page for one login success only. dxDialogIsChecked keeps the dialog check to one
 * per session until a logout resets it.
 */
package com.briretec.llm.assistant.main.login

import com.ali.user.mobile.model.LoginType
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.uitils.ThreadManager
import com.briretec.llm.assistant.dx.GlobalDxDialogHelper
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.open
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.login4android.broadcast.LoginAction

import de.greenrobot.event.EventBus

object UserSelectRoleHelper {



    init {
        EventBus.getDefault().register(this)
    }

    /**
     * The body is empty on purpose: calling it loads the object, which runs the init block and
     * registers it with EventBus.
     */
    fun init() {

    }

    private var disRoleChoose = false
    private var dxDialogIsChecked = false
    /**
     * The result tells the login handler whether the page was opened, which sets the dialog delay.
     */
    fun checkAndShow():Boolean {
        if (isShowUserRoleDialog()) {
            open("/main/settleIn")
            return true
        }
        return false
    }

    /**
     * One-shot: the login handler clears it after the next login success whether or not it was
     * used.
     */
    fun disAutoRoleChoose() {
        disRoleChoose = true
    }


    /**
     * True only when user info is available, the user is logged in, the role equals
     * UserRoleType.DEFAULT.value and authState is 0 or 3; an exception from getUserInfo is logged
     * and treated as no user info, giving false.
     */
    fun isShowUserRoleDialog(): Boolean {
        var userInfoCheckOutData: UserInfoCheckOutData? = null
        try {
            userInfoCheckOutData = AppGlobals.getUserInfo()
        } catch (e: Exception) {
            loge("safeCall", e)
        }
        if (userInfoCheckOutData == null
            || !DoctorInfoCacheManager.getInstance().isLogin
        ) {
            return false
        }
        return if (userInfoCheckOutData.userRole != UserRoleType.DEFAULT.value) {
            false
        } else userInfoCheckOutData.authState == 0 || userInfoCheckOutData.authState == 3

    }

    fun onEventMainThread(loginDispatchEvent: LoginDispatchEvent) {
        if (loginDispatchEvent.getLoginAction() == LoginAction.NOTIFY_LOGIN_SUCCESS) {
            log("checkAndShow:" + loginDispatchEvent.getLoginType(), "UserSelectRoleHelper")
            var showRole = false

            // Automatic logins never open the page.
            if (LoginType.ServerLoginType.AutoLogin.getType() != loginDispatchEvent.getLoginType() && !disRoleChoose) {
                showRole = checkAndShow()
            }
            disRoleChoose = false
            log("dxDialogIsChecked:$dxDialogIsChecked showSettle=$showRole", "UserSelectRoleHelper")
            if (!dxDialogIsChecked) {
                // The flag is set before posting, so further login successes before a logout
                // schedule no second check.
                dxDialogIsChecked = true
                // The check waits 2000 ms when the page was just opened, otherwise 50 ms.
                ThreadManager.postDelayed(2, {
                    log("checkDxDialog-------->", "UserSelectRoleHelper")
                    GlobalDxDialogHelper().checkDxDialog {}
                }, if (showRole) 2000L else 50L)
            }
        } else if (loginDispatchEvent.getLoginAction() == LoginAction.NOTIFY_LOGOUT) {
            // Logout re-arms the dialog check for the next login.
            dxDialogIsChecked = false
        }
    }

}
