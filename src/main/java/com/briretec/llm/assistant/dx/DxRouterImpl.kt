/*
 * Implements IDXRouter by handing URLs to AHRouter with the application context. The
 * three-argument overload starts login instead of navigating when needLogin is set and the user is
 * not logged in. Otherwise, and for the two-argument overload, the URL opens unless it is empty or
 * its path is /main/settleIn while UserInfoFormActivity is already in the page stack.
 */
package com.briretec.llm.assistant.dx

import android.app.Application
import android.net.Uri
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.dinamicX.api.IDXRouter
import com.briretec.llm.assistant.main.article.UserInfoFormActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.login4android.Login

internal class DxRouterImpl : IDXRouter {
    override fun openUrl(url: String?, needLogin: Boolean, params: MutableMap<String, String>?) {
        // 需要登录且当前未登录时，先拉起登录
        if (needLogin && !DoctorInfoCacheManager.getInstance().isLogin()) {
            // After login starts, this code does not open the URL.
            Login.login(true)
        } else {
            openUrl(url, params)
        }
    }

    override fun openUrl(url: String?, params: MutableMap<String, String>?) {
        if (url == null || url.isEmpty()) {
            return
        }
        // Only the path is compared, so any scheme, host or query with path /main/settleIn is
        // blocked the same way.
        val u = Uri.parse(url)
        // UserInfoFormActivity 已在页面栈中时，不再重复打开 /main/settleIn
        if ("/main/settleIn" == u.path &&
            PageStack.getInstance().isExistActivity(UserInfoFormActivity::class.java.getName())
        ) {
            return
        }
        val application: Application = GlobalConfig.getApplication()
        // Params are copied into a fresh map of nullable entries; null params give an empty map.
        val pm = HashMap<String?, String?>()
        if (params != null) {
            pm.putAll(params)
        }
        AHRouter.open(application, url, pm)
    }
}
