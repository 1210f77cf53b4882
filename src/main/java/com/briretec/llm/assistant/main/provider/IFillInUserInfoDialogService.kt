/*
 * Declares an ARouter provider that shows the fill-in-user-info dialog for a Context, configured
 * by an AHUri.
 */
package com.briretec.llm.assistant.main.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.briretec.router.core.AHUri

interface IFillInUserInfoDialogService: IProvider {
    /**
     * 显示填写用户信息送vip弹窗
     */
    fun showFillInUserInfoDialog(context: Context,ahUri: AHUri)
}
