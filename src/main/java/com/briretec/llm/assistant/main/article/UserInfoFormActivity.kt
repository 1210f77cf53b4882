/*
 * Opens the settle-in web page in immersive mode, passing a query string built from the stored
 * user's first-login flag and a top-bar flag.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.selvodor.business.out.UserInfoCheckOutData

/**
 * 入驻页
 */
@Route(path = "/main/settleIn")
class UserInfoFormActivity : BaseWebWebActivity() {
    override val webViewUrl: String
        get() = "physiciancertification"

    override fun handleParams(intent: Intent): String {
        var hideTopBar = ""
        // hideTopBar=1 is appended only when the intent lacks the hideTopBar extra; that extra's
        // value is never read.
        if (!intent.hasExtra("hideTopBar")) {
            hideTopBar += "&hideTopBar=1"
        }
        // If reading AppGlobals.userInfo throws, the error is logged and whetherFirstLogin falls
        // back to false, giving for example whetherFirstLogin=false&hideTopBar=1.
        val userInfo: UserInfoCheckOutData? = try {
            AppGlobals.userInfo
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        var params = "whetherFirstLogin=${userInfo?.whetherFirstLogin ?: "false"}"
        params += hideTopBar
        return params
    }

    override val isSetImmersive: Boolean
        get() = true
}
