/*
 * Declares an ARouter provider contract for starting the login dialog from a given Context.
 */
package com.briretec.llm.assistant.main.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface ILoginDialogService: IProvider {
    /**
     * 显示登录弹窗
     */
    fun showLoginDialog(context: Context)
}
