/*
 * Registers a login provider under /main/login that ignores the given Context and starts login
 * through the Login library.
 */
package com.briretec.llm.assistant.main.provider.impl

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.provider.ILoginDialogService
import com.taobao.login4android.Login

@Route(path  = "/main/login")
class LoginDialogServiceImpl: ILoginDialogService {
    override fun init(context: Context?) {

    }

    override fun showLoginDialog(context: Context) {
        // The context parameter is unused; Login.login receives only the true flag.
        Login.login(true)
    }
}
