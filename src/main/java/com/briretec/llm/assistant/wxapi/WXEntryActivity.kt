/*
 * Receives WeChat OpenSDK callbacks in an Activity and hands each incoming intent to the SDK,
 * which calls back onReq or onResp on this class. A launch request is turned into a target URL and
 * opened once in DrEntryActivity, marked as coming from WeChat. The URL comes from the message ext
 * info, or else a fixed portal deep link is used. Auth responses are passed on to
 * WechatAuthRespHandler. The targetStarted flag links openTarget and onPause: once the target has
 * been started, this activity finishes as soon as it is paused. Failures are logged and the
 * activity finishes.
 */
package com.briretec.llm.assistant.wxapi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.ali.user.open.oauth.wechat.WechatAuthRespHandler
import com.briretec.llm.assistant.main.DrEntryActivity
import com.taobao.diandian.util.AHLog
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Handles the WeChat OpenSDK callbacks: auth responses and launch-app requests.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    /**
     * Set when a target launch is attempted; it stops a second launch and lets onPause finish this
     * screen.
     */
    private var targetStarted = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWechatIntent(intent)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replace the stored intent so that later getIntent calls see this callback and not the
        // one that created the activity.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    public override fun onPause() {
        super.onPause()
        if (targetStarted) {
            finish()
        }
    }

    override fun onReq(req: BaseReq?) {
        val shouldHandleLaunchRequest = req != null &&
            req.type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
        // Only a ShowMessageFromWX request with the show-message command can yield a URL. Any
        // other request, or ext info that gives null, still opens the portal link.
        val launchTargetUrl = if (shouldHandleLaunchRequest && req is ShowMessageFromWX.Req) {
            parseTargetUrl(req.message?.messageExt)
        } else {
            null
        }
        openTarget(launchTargetUrl ?: buildPortalUrl())
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            AHLog.Loge(TAG, "Received an empty WeChat auth response")
            finish()
            return
        }
        try {
            WechatAuthRespHandler.getInstance().handleWechatAuthResp(this, resp)
        } catch (throwable: Throwable) {
            AHLog.Loge(TAG, "Failed to forward WeChat auth response", throwable)
            finish()
        }
    }

    private fun handleWechatIntent(intent: Intent?) {
        if (intent == null) {
            AHLog.Loge(TAG, "Received an empty WeChat callback intent")
            finish()
            return
        }
        try {
            WxApi.init(applicationContext)
            // handleIntent returns false when the SDK does not take the intent; in that case no
            // callback will follow, so the activity finishes.
            val handled = WxApi.getApi().handleIntent(intent, this)
            if (!handled) {
                AHLog.Loge(TAG, "OpenSDK rejected WeChat callback intent")
                finish()
            }
        } catch (throwable: Throwable) {
            AHLog.Loge(TAG, "Failed to handle WeChat callback intent", throwable)
            finish()
        }
    }

    private fun openTarget(targetUrl: String) {
        if (targetStarted) {
            return
        }
        targetStarted = true
        try {
            val targetIntent = Intent(this, DrEntryActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(targetUrl)
                putExtra(EXTRA_OUTER_FROM, OUTER_FROM_WECHAT)
            }
            startActivity(targetIntent)
        } catch (runtimeException: RuntimeException) {
            AHLog.Loge(TAG, "Failed to open target from WeChat", runtimeException)
            finish()
        }
    }

    private fun parseTargetUrl(extInfo: String?): String? {
        return try {
            // Malformed JSON surfaces here as a RuntimeException and becomes null, which onReq
            // replaces with the portal URL.
            WxLaunchExtInfoParser.parseTargetUrl(extInfo)
        } catch (runtimeException: RuntimeException) {
            AHLog.Loge(TAG, "Invalid wx-open-launch-app extinfo", runtimeException)
            null
        }
    }

    private fun buildPortalUrl(): String {
        return buildString {
            append(ALIDOCTOR_PREFIX)
            append("/main/portal")
        }
    }

    private companion object {
        private const val TAG = "WXEntryActivity"
        private const val ALIDOCTOR_PREFIX = "alidoctor://page.alidoctor"
        private const val EXTRA_OUTER_FROM = "outer_from"
        private const val OUTER_FROM_WECHAT = "weixin"
    }
}
