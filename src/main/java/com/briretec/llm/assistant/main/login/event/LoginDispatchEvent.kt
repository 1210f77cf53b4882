/*
 * Bundles a login action and an optional login type into one immutable event object.
 */
package com.briretec.llm.assistant.main.login.event

import com.taobao.login4android.broadcast.LoginAction

class LoginDispatchEvent(loginAction: LoginAction, loginType: String?) {

    /**
     * LoginAction 登录动作
     */
    val loginAction: LoginAction

    /**
     * 登录类型
     */
    val loginType: String?

    init {
        // Both are assigned once here, and loginType may be null.
        this.loginAction = loginAction
        this.loginType = loginType
    }
}
