/*
 * Turns each login-state event from the login library into app-side updates, then forwards a
 * LoginDispatchEvent of its own. The object registers with EventBus when it is first accessed, so
 * login events only arrive once something has touched it. Each event's work runs in a coroutine on
 * a main-thread scope. Any action other than login success clears the cached doctor data, requests
 * remind info and drops pending tasks. Success also refreshes user info, hands off to TaskExecutor
 * and, unless it was an auto-login, reports OAID and fires the login-success action point.
 */
package com.briretec.llm.assistant.main.login

import android.app.Application

import com.ali.user.mobile.model.LoginType
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.actionpoint.ActionPointDispatcher
import com.briretec.llm.assistant.main.actionpoint.ActionPointEvent
import com.briretec.llm.assistant.main.login.event.LoginDispatchEvent
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.TriggerFlowLogger
import com.briretec.llm.assistant.tasks.LoginExecutor
import com.briretec.llm.assistant.tasks.TaskExecutor
import com.taobao.diandian.util.OaidUtils
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.mobile.dipei.login.LoginEvent

import de.greenrobot.event.EventBus

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object UserLoginInfoDispatch {

    init {
        EventBus.getDefault().register(this)
    }

    private val dispatchScope by lazy { MainScope() }


    /**
     * Calling this does nothing itself, but it forces the object's initializer to run, which
     * registers it with EventBus.
     */
    fun init(app: Application) {
    }


    /**
     * 登录事件处理（在主线程协程中顺序执行）
     */
    fun onEventMainThread(event: LoginEvent) {
        // The steps in one event stay in order, but the work runs in a coroutine rather than
        // inside the EventBus callback.
        dispatchScope.launch {

            if (event.loginAction != LoginAction.NOTIFY_LOGIN_SUCCESS) {
                // 处理业务数据
                DoctorInfoCacheManager.getInstance().clearData()
                AppGlobals.requestRemindInfo(
                    listOf(RemindType.BENEFIT_QUESTION_MASH_REMIND.value)
                )
                TaskExecutor.clearPendingTasks()
            } else {

                DoctorInfoCacheManager.getInstance().clearData()
                // 刷新用户信息
                AppGlobals.refreshUserInfo()
                // For example, a restored session with the AutoLogin type skips the OAID report
                // and the login-success scene, but still refreshes data.
                if(LoginType.ServerLoginType.AutoLogin.type != event.loginType){
                    // 非自动登录时上报oaid
                    OaidUtils.reportOAID("REGISTER")
                }
                // 请求提醒信息
                AppGlobals.requestRemindInfo(
                    listOf(RemindType.BENEFIT_QUESTION_MASH_REMIND.value)
                )

                TaskExecutor.handleLoginSuccess()

                // 登录后的各种处理逻辑
                if(LoginType.ServerLoginType.AutoLogin.type != event.loginType) {

                    // 自动登录不触发登录成功场景
                    TriggerFlowLogger.info(
                        "trigger",
                        "sceneType=ah_aic_login_success, source=login_success, " +
                                "loginType=${event.loginType}"
                    )

                    ActionPointDispatcher.dispatch(
                        ActionPointEvent(
                            "ah_aic_login_success",
                        ),
                    )
                }

            }

            // 任务模块消息发送
            LoginExecutor.handleLoginResult(event.loginAction)
            // The event is posted last, after both branches and LoginExecutor have been called,
            // and it carries the original action and login type.
            EventBus.getDefault().post(LoginDispatchEvent(event.loginAction,event.loginType))


        }
    }
}
