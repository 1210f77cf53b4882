/*
 * Asks the server whether the user may open a document of a given type and id. On success it runs
 * the caller's action; on failure it explains the refusal. checkRole launches on a shared
 * main-thread scope and turns the callback-based GET request into a suspending call. Whichever
 * listener callback fires resumes it once with an MtopResult. A failed result's retCode picks a
 * dialog title, button text and styling, and the dialog's button leads to notification settings or
 * the settle-in page. Unknown codes fall back to a toast, and an exposure event is tracked for
 * every failure.
 */
package com.briretec.llm.assistant.main.login

import android.app.Application
import android.graphics.Color
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.PdfRoleCheckInData
import com.briretec.llm.assistant.main.network.model.PdfRoleCheckOutData
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.utils.trackClicked
import com.briretec.llm.assistant.main.utils.trackExposure
import com.briretec.llm.assistant.main.views.SureCenterDialog
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * A singleton, so every check shares one coroutine scope and one request client, each created
 * lazily on first use.
 */
object PdfRoleCheckHelper {

    /**
     * MainScope runs on the main dispatcher with a SupervisorJob. Nothing here cancels it, so a
     * launched check runs to completion whatever page is on top.
     */
    private val mainScope by lazy {
        MainScope()
    }

    private val mtop by lazy {
        MtopBusiness()
    }

    /**
     * The caller supplies two callbacks: responseCall runs once for every response, before any
     * other handling, and action runs only when result.isApiSuccess() is true. Both run on the
     * main thread.
     */
    fun checkRole(docId: String, docType: String, responseCall: () -> Unit, action: () -> Unit) {
        mainScope.launch {
            // The coroutine suspends here until onSuccessCompat or onError resumes it. The UI code
            // below therefore sees a finished result.
            val result = suspendCoroutine<MtopResult<PdfRoleCheckOutData>> { continuation ->
                mtop.request(
                    PdfRoleCheckInData(docType, docId),
                    PdfRoleCheckOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        // The payload arrives as attachmentData and is cast with as?. A payload of
                        // any other type becomes null instead of throwing.
                        override fun onSuccessCompat(
                            business: RemoteBusiness?,
                            context: Any?,
                            type: Int,
                            attachmentData: Any?,
                            response: MtopResponse?
                        ) {
                            // Trace id header; lookup failures are logged and ignored
                            val eagleEyeId = try {
                                // get(0) throws on an empty header list; the catch turns that into
                                // a null trace id.
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            // MtopResult.success takes (data, traceId, retCode, retMsg), while
                            // failure below takes (data, retCode, retMsg, traceId). Keep the
                            // argument order straight when editing either call.
                            continuation.resume(
                                MtopResult.success(
                                    attachmentData as? PdfRoleCheckOutData,
                                    eagleEyeId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }

                        // Errors resume with null data, so only retCode and retMsg drive the
                        // failure UI.
                        override fun onError(
                            business: RemoteBusiness?,
                            context: Any?,
                            type: Int,
                            response: MtopResponse?
                        ) {
                            response?.toString()
                            // Trace id header; lookup failures are logged and ignored
                            val eagleEyeId = try {
                                response?.headerFields?.get("x-eagleeye-id")?.get(0)
                            } catch (e: Exception) {
                                loge("safeCall", e)
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(
                                    null,
                                    response?.retCode,
                                    response?.retMsg,
                                    eagleEyeId
                                )
                            )
                        }
                    }
                )
            }

            // These are the defaults for the dialog's notification flag, button background and
            // text colour. The when branches below may override them before the dialog lambda
            // captures them.
            var isShowNotify = false
            var btnBg = R.drawable.ah_aic_gradient_sure_corner24
            var textColor = Color.parseColor("#ffffff")

            // responseCall runs before the success check, so it fires on both success and failure.
            responseCall()

            if (!result.isApiSuccess()) {
                // The when maps retCode to a (title, button text) pair. Any unlisted code yields a
                // blank pair, which sends the flow to the toast branch.
                val data = when (result.retCode) {
                    "FAIL_BIZ_AUTH_REQUIRED_FOR_ORIGINAL" -> {
                        "温馨提示" to "立即认证"
                    }
                    "FAIL_BIZ_AUTH_REQUIRED_FOR_DOCTORS" -> {
                        "温馨提示" to "我知道了"
                    }
                    "FAIL_BIZ_AUTH_IN_REVIEW" -> {
                        // Only the in-review case checks notification permission, using the top
                        // activity's context. If notifications are disabled, isShowNotify turns
                        // on, the button reads as an enable prompt and two extra bullet lines are
                        // shown.
                        val manager = NotificationManagerCompat.from(PageStack.getInstance().topActivity)
                        if (!manager.areNotificationsEnabled()) {
                            isShowNotify = true
                            "认证审核中" to "立即开启"
                        } else {
                            "认证审核中" to "我知道了"
                        }
                    }
                    "FAIL_BIZ_AUTH_FAILED" -> {
                        "认证失败" to "修改资料"
                    }
                    "FAIL_BIZ_AUTH_REQUIRED_FOR_DOCTORS_CHANGE" -> {
                        // Only the doctors-change case swaps to the solid light background with
                        // dark text. Every other case keeps the gradient with white text.
                        btnBg = R.drawable.ah_aic_shape_solidf8f8f8_corner24
                        textColor = Color.parseColor("#222222")
                        "温馨提示" to "信息有误 去更改身份"
                    }
                    else -> {
                        "" to ""
                    }
                }

                val title = data.first
                val btnText = data.second
                // Both parts are non-blank for every listed code. Only the else branch's empty
                // pair reaches the toast.
                if (title.isNotBlank() && btnText.isNotBlank()) {
                    // The dialog needs the top activity to be an AppCompatActivity for its
                    // supportFragmentManager. Its message is retMsg, or empty if that is null. The
                    // trailing lambda is the button click handler.
                    SureCenterDialog(
                        (PageStack.getInstance().topActivity as AppCompatActivity).supportFragmentManager,
                        title,
                        result.retMsg ?: "",
                        btnText,
                        isShowNotify,
                        if (isShowNotify) arrayListOf(
                            "每日行业热点资讯",
                            "活动优先通知"
                        ) else emptyList(),
                        btnBg,
                        textColor
                    ) {
                        // FAIL_BIZ_AUTH_REQUIRED_FOR_DOCTORS has no branch here, so its button
                        // triggers no tracking or navigation in this handler. Likewise, in review
                        // with notifications enabled does nothing here.
                        when (result.retCode) {
                            "FAIL_BIZ_AUTH_IN_REVIEW" -> {
                                if (isShowNotify) {
                                    trackClicked(
                                        "/BrireTecMall.ali_dr.auth_pop_up",
                                        "/BrireTecMall.ali_dr.auth_pop_up_to_push_clk",
                                        spm = "a2jk0e.auth_pop_up.to_push.clk",
                                        params = mutableMapOf<String, String>().apply {
                                        put("auth_type", result.retCode ?: "")
                                        put("user_role", AppGlobals.userInfo?.userRole?.toString() ?: "")
                                        put("docid", docId)
                                        put("source", "chunk_pop")
                                    })
                                    val intent = Intent()
                                    // On API 26 and above, the settings screen reads the package
                                    // from the EXTRA_APP_PACKAGE key. Older releases read the
                                    // app_package and app_uid extras instead.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        intent.putExtra("android.provider.extra.APP_PACKAGE", PageStack.getInstance().topActivity.packageName)
                                    } else {
                                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                        intent.putExtra("app_package", PageStack.getInstance().topActivity.packageName)
                                        intent.putExtra("app_uid", PageStack.getInstance().topActivity.applicationInfo.uid)
                                    }
                                    PageStack.getInstance().topActivity.startActivity(intent)
                                }
                            }
                            "FAIL_BIZ_AUTH_REQUIRED_FOR_ORIGINAL",
                            "FAIL_BIZ_AUTH_FAILED",
                            "FAIL_BIZ_AUTH_REQUIRED_FOR_DOCTORS_CHANGE" -> {
                                trackClicked(
                                    "/BrireTecMall.ali_dr.auth_pop_up",
                                    "/BrireTecMall.ali_dr.auth_pop_up_to_auth_clk",
                                    spm = "a2jk0e.auth_pop_up.to_auth.clk",
                                    params = mutableMapOf<String, String>().apply {
                                    put("auth_type", result.retCode ?: "")
                                    put("user_role", AppGlobals.userInfo?.userRole?.toString() ?: "")
                                    put("docid", docId)
                                    put("source", "chunk_pop")
                                })
                                // Routing uses the application context from GlobalConfig rather
                                // than the top activity.
                                val application: Application = GlobalConfig.getApplication()
                                val params = HashMap<String, String>()
                                // For example, a doctors-change code opens /main/settleIn with
                                // selectRole=true. The original-required and auth-failed codes
                                // open it with an empty map.
                                if (result.retCode == "FAIL_BIZ_AUTH_REQUIRED_FOR_DOCTORS_CHANGE") {
                                    params["selectRole"] = "true"
                                }
                                AHRouter.open(
                                    application,
                                    "/main/settleIn",
                                    params
                                )
                            }
                        }
                    }.show()
                } else {
                    // If retMsg is null, the toast shows the server-busy string resource.
                    toast(result.retMsg ?: GlobalConfig.getApplication().getString(R.string.ah_aic_error_server_busy))
                }

                // Exposure is tracked for every failed result, whether a dialog or a toast was
                // shown. is_push_pop is "1" only for the in-review case with notifications
                // disabled.
                trackExposure(
                    "/BrireTecMall.ali_dr.auth_pop_up",
                    "/BrireTecMall.ali_dr.auth_pop_up_exp",
                    spm = "a2jk0e.auth_pop_up.exp",
                    params = mutableMapOf<String, String>().apply {
                    put("auth_type", result.retCode ?: "")
                    put("user_role", AppGlobals.userInfo?.userRole?.toString() ?: "")
                    put("is_push_pop", if (isShowNotify) "1" else "0")
                    put("docid", docId)
                    put("source", "chunk_pop")
                })
            } else {
                // Reached only when isApiSuccess() is true.
                action()
            }
        }
    }
}
