/*
 * Implements the fill-in-user-info provider registered with ARouter. It reads the title,
 * description, button text and target route from AHUri query parameters, using fixed defaults for
 * any that are absent. It builds a FillInUserInfoDialog on the supportFragmentManager of the
 * passed context when that context is an AppCompatActivity, and otherwise on
 * AppGlobals.foregroundActivity. If neither is an AppCompatActivity, nothing is shown and no error
 * is raised.
 */
package com.briretec.llm.assistant.main.provider.impl

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.provider.IFillInUserInfoDialogService
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.views.FillInUserInfoDialog
import com.briretec.router.core.AHUri

/**
 * Callers look this provider up by this path, so it must match the path they navigate to.
 */
@Route(path = "/main/alertAuthSendVip")
class FillInUserInfoDialogServiceImpl: IFillInUserInfoDialogService {
    /**
     * No setup is needed when ARouter creates this provider.
     */
    override fun init(context: Context) {

    }

    override fun showFillInUserInfoDialog(context: Context,ahUri: AHUri) {
        val alertTitle = ahUri.getQueryParameter("alertTitle") ?: "完成信息填写送VIP"
        val alertDesc = ahUri.getQueryParameter("alertDesc") ?: "本月的50次免费问答已用完"
        val alertButtonName = ahUri.getQueryParameter("alertButtonName") ?: "立即填写"
        // alertRouter falls back to an empty string, so setInfo always receives four non-null
        // strings.
        val alertRouter = ahUri.getQueryParameter("alertRouter") ?: ""
        if (context is AppCompatActivity) {
            loge("------->>>>>> 展示1")
            val fragmentManager = context.supportFragmentManager
            val dialog = FillInUserInfoDialog(fragmentManager)
            dialog.setInfo(alertTitle, alertDesc, alertButtonName,alertRouter)
            dialog.show()
        } else {
            loge("------->>>>>> 展示2")
            // 作为回退方案，尝试获取当前顶层 Activity
            val activity = AppGlobals.foregroundActivity
            if (activity is AppCompatActivity) {
                loge("------->>>>>> 展示3")
                val fragmentManager = activity.supportFragmentManager
                val dialog = FillInUserInfoDialog(fragmentManager)
                dialog.setInfo(alertTitle, alertDesc, alertButtonName,alertRouter)
                dialog.show()
            }
        }
    }
}
