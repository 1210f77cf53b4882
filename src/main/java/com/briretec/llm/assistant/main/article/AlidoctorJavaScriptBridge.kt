/*
 * Serves a web page's calls into the native app: the page names an action and passes a JSON
 * string, and execute picks the branch for that action, parses what it needs, then changes app
 * state, opens a native dialog or screen, or starts a request. Some branches answer the page
 * through the WindVane callback with success or error. Every call first takes the hosting activity
 * from the callback's web view, so the page must be shown in an AppCompatActivity. Feedback goes
 * through openFeedback and then sendFeedback: for a dislike, openFeedback first fetches reason
 * options for the user to pick from, and sendFeedback posts a FeedbackEvent once the server
 * accepts. Background work shares one IO coroutine scope and one MtopBusiness instance.
 */
package com.briretec.llm.assistant.main.article

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.taobao.windvane.cache.WVCacheManager
import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.taobao.windvane.jsbridge.WVResult
import android.taobao.windvane.webview.IWVWebView
import android.util.ArrayMap
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentManager
import com.alibaba.fastjson.JSON
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.global.PageStack
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.feedback.FeedbackContentOutData
import com.briretec.llm.assistant.main.feedback.FeedbackEvent
import com.briretec.llm.assistant.main.feedback.FeedbackInData
import com.briretec.llm.assistant.main.feedback.LikesOptionSelectDialog
import com.briretec.llm.assistant.main.feedback.OptionItem
import com.briretec.llm.assistant.main.home.DeleteAccountBottomDialog
import com.briretec.llm.assistant.main.knowledge.view.FolderSelectBottomDialog
import com.briretec.llm.assistant.main.knowledge.view.SendPCBottomDialog
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.FeedbackContentQueryInData
import com.briretec.llm.assistant.main.payment.event.MemberPaySuccessEvent
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.SpDelegate
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.main.vip.VipRecognitionActivity
import com.briretec.llm.assistant.tasks.LoginExecutor
import com.briretec.llm.assistant.tasks.SecureTaskHelper
import com.briretec.llm.assistant.xupdate.XUpdate
import com.google.gson.Gson
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import com.taobao.selvodor.utils.FileUploader
import com.taobao.selvodor.utils.readClipboardData
import com.taobao.diandian.util.StringUtils
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.login4android.broadcast.LoginAction
import de.greenrobot.event.EventBus
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * The class is open, so a subclass may override execute or add actions of its own.
 */
open class AlidoctorJavaScriptBridge : WVApiPlugin() {
    /**
     * These helpers need no bridge instance, so native code can notify a page with just its web
     * view.
     */
    companion object {
        /** A page button with this id was tapped: the page hears it as its own buttons report it. */
        fun performJsNavigationWithId(context: Context, webView: IWVWebView?, id: String) {
            // The payload is built by string template, so for id "share" the page receives {"id":
            // "share"} under the rightItem.clicked event.
            WVStandardEventCenter.postNotificationToJS(webView, "AHJSEvent.rightItem.clicked", "{\"id\": \"$id\"}")
        }
    }

    /**
     * openFeedback, sendFeedback and getUserInfo all launch here, so their coroutines run on the
     * IO dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    val name = "AHJSBridge"

    /** Runs a bridge action for the app's own buttons; a failing action is logged, not thrown. */
    fun executeSafe(action: String, params: String?, callBackContext: WVCallBackContext?): Boolean {
        // Returns execute's own result when it completes. Any Exception, such as the activity cast
        // at the top of execute failing, is logged and becomes false instead.
        return try {
            execute(action, params, callBackContext)
        } catch (e: Exception) {
            loge("safeCall", e)
            false
        }
    }

    /**
     * A single request helper serves both feedback calls: the option query and the submission.
     */
    private val business = MtopBusiness();

    /**
     * 打开分享弹窗
     */
    private fun getShareInfo(
        context: Context,
        shareContent: ShareUtils.ShareContent,
        shareUrl: String?,
        fm: FragmentManager
    ) {
        // Tracking parameters are only added when the sharing context is an AiBrowserActivity. For
        // any other context, the dialog gets an empty map.
        val params = mutableMapOf<String, String>()
        if (context is AiBrowserActivity) {
            params.putAll(context.trackParams)
            // This is set after putAll, so the page's current URL replaces any url entry from
            // trackParams. A null URL becomes an empty string.
            params["url"] = shareUrl.orEmpty()
        }
        ShareUtils.showShareDialog(context, shareContent, fm, params)
    }

    /**
     * 通知网页登录结果
     * @param webView 需要回调的网页
     * @param resultCode 1 登录成功，3 登录取消
     */
    private fun notifyLoginResult(webView: IWVWebView?, resultCode: Int) {
        // Codes other than 1 and 3 are ignored. Each script guards with &&, so a page that never
        // defined the callback gets no call and raises no error.
        if (resultCode == 1) {
            webView?.evaluateJavascript("window.loginSuccessCallBack && window.loginSuccessCallBack()")
        } else if (resultCode == 3) {
            webView?.evaluateJavascript("window.loginFailedCallBack && window.loginFailedCallBack()")
        }
    }

    /**
     * 调用系统浏览器打开链接
     */
    private fun openBrowser(url: String, context: Context) {
        // Uri.parse takes the string as given, and which app opens depends on its scheme.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // startActivity throws when no app can handle the intent. runCatching turns that into a
        // toast instead of a crash.
        kotlin.runCatching {
            context.startActivity(intent)
        }.onFailure {
            toast("无法打开浏览器")
        }
    }

    /**
     * Chooses between a direct submission and a reason picker. Only a DISLIKE whose option query
     * succeeds shows the picker; a like, or a dislike whose query failed, is submitted at once
     * with empty content.
     */
    private fun openFeedback(activity: AppCompatActivity, traceId: String, aiToolType: String, feedbackType: String) {
        scope.launch {
            if ("DISLIKE" == feedbackType) {
                // suspendCoroutine turns the callback-based request into a value. The coroutine
                // waits here until one of the two listener methods resumes it with a success or
                // failure result.
                val contentResult: MtopResult<FeedbackContentOutData> = suspendCoroutine { continuation ->
                    business.request(
                        FeedbackContentQueryInData(aiToolType),
                        FeedbackContentOutData::class.java,
                        10000,
                        null,
                        MethodEnum.GET,
                        object : IRemoteBusinessRequestListenerCompat {
                            // A failure keeps the server's retCode and retMsg plus the trace id,
                            // so the caller can read why. The data slot is null.
                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                // 取出链路追踪 id
                                val eagleEyeId = if (apiResult != null) {
                                    // The header map or its list may be missing, which gives null
                                    // through the safe calls. An empty list makes get(0) throw;
                                    // that is caught, logged and yields a null id.
                                    try {
                                        apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                } else {
                                    null
                                }
                                continuation.resume(
                                    MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                                )
                            }

                            // Data is cast with as?, so a payload of any other type gives a
                            // success result with null data rather than an exception.
                            override fun onSuccessCompat(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                data: Any?,
                                response: MtopResponse?
                            ) {
                                // 取出链路追踪 id
                                val eagleEyeId = if (response != null) {
                                    try {
                                        response.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                } else {
                                    null
                                }
                                continuation.resume(
                                    MtopResult.success(
                                        data as? FeedbackContentOutData,
                                        eagleEyeId,
                                        response?.retCode,
                                        response?.retMsg
                                    )
                                )
                            }
                        })
                }
                // A failed option query does not block feedback: the else branch submits the
                // dislike without reasons.
                if (contentResult.isSuccess) {
                    val options = arrayListOf<OptionItem>()
                    // A null or empty reason list still opens the picker, just with no options.
                    if (!contentResult.data?.feedbackContents.isNullOrEmpty()) {
                        contentResult.data!!.feedbackContents!!.forEach {
                            // Null or empty reason strings are skipped, and each kept reason
                            // starts unselected.
                            if (!it.isNullOrEmpty())
                                options.add(OptionItem(it, false))
                        }
                    }
                    // When the user confirms, the dialog is dismissed and the selected items are
                    // turned into one string with "," as the separator argument. That string is
                    // passed as feedbackContent, and sendFeedback starts a coroutine of its own.
                    LikesOptionSelectDialog(activity.supportFragmentManager, options) { dialog, selectItem ->
                        dialog?.dismiss()
                        val strContent = StringUtils.convertStringList(selectItem, ",")
                        sendFeedback(activity, traceId, aiToolType, feedbackType, strContent)
                    }.show()
                } else {
                    sendFeedback(activity, traceId, aiToolType, feedbackType)
                }
            } else {
                sendFeedback(activity, traceId, aiToolType, feedbackType)
            }
        }
    }

    /**
     * Submits one feedback record. On success, it posts a FeedbackEvent carrying the activity's
     * hashCode and the traceId. Content defaults to an empty string for likes and for dislikes
     * sent without reasons.
     */
    fun sendFeedback(
        activity: AppCompatActivity,
        traceId: String,
        aiToolType: String,
        feedbackType: String,
        feedbackContent: String = ""
    ) {
        scope.launch {
            // This uses the same callback-to-suspend pattern as the option query, with the
            // response body requested and cast as a String.
            val result: MtopResult<String> = suspendCoroutine { continuation ->
                business.request(
                    FeedbackInData(traceId,aiToolType,feedbackType,feedbackContent),
                    String::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            // 取出链路追踪 id
                            val eagleEyeId = if (apiResult != null) {
                                try {
                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else {
                                null
                            }
                            continuation.resume(
                                MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg, eagleEyeId)
                            )
                        }

                        override fun onSuccessCompat(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            data: Any?,
                            response: MtopResponse?
                        ) {
                            // 取出链路追踪 id
                            val eagleEyeId = if (response != null) {
                                try {
                                    response.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else {
                                null
                            }
                            continuation.resume(
                                MtopResult.success(data as? String, eagleEyeId, response?.retCode, response?.retMsg)
                            )
                        }
                    })
            }

            // A failed submission shows nothing and posts no event. The thank-you toast is only
            // for DISLIKE, so a successful like gives no message.
            if (result.isSuccess) {
                EventBus.getDefault().post(FeedbackEvent(activity.hashCode(), traceId))
                if ("DISLIKE" == feedbackType) toast("感谢助力AI更加可靠！")
            }
        }
    }

    /**
     * Dispatches on the action string, and any action no branch matches falls through to false. In
     * every branch except uploadImage, a params parse failure is logged and treated like missing
     * fields.
     */
    override fun execute(action: String?, params: String?, callBackContext: WVCallBackContext?): Boolean {
        // The cast throws when the callback, its web view or the view's context is null, or when
        // the context is not an AppCompatActivity. This happens before any action runs, and
        // executeSafe catches it.
        val context = callBackContext?.webview?.context as AppCompatActivity
        when (action) {
            // 写入本地存储
            "writeLocalStorage" -> {
                val json = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                }
                // optString returns the given empty default for a missing key, and returns a
                // non-string value in its string form, so {"key":"n","value":5} stores "5".
                val key = json?.optString("key", "")
                val value = json?.optString("value", "")
                // A blank key or value is skipped silently. The action returns true without
                // calling back in either case.
                if (!key.isNullOrBlank() && !value.isNullOrBlank()) {
                    // The local variable is backed by SpDelegate for this key in the
                    // WebGlobals.webSpName file, so the assignment below is what performs the
                    // write.
                    var valueSp by SpDelegate(AppGlobals.application, WebGlobals.webSpName, "", key)
                    valueSp = value
                }
                return true
            }
            // 获取登录状态
            "getLoginState" -> {
                val result = WVResult()
                // Login state goes to the page as the string "1" or "0", not as a boolean.
                result.addData("isLogined", if (!DoctorInfoCacheManager.getInstance().isLogin()) "0" else "1")
                callBackContext.success(result)
                return false
            }
            "saveToKnowledge" -> {
                val json = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                }
                // optString without a default gives an empty string for an absent key, so the
                // emptiness check below catches missing fields. title and desc may stay empty.
                val title = json?.optString("title")
                val desc = json?.optString("desc")
                val docId = json?.optString("docId")
                val docType = json?.optString("docType")
                val fileDownloadUrl = json?.optString("fileDownloadUrl")
                val saveType = json?.optString("saveType")
                // Only docId, docType and saveType are required. title, desc and fileDownloadUrl
                // are optional, and a null download URL is passed on as an empty string.
                if (docId.isNullOrEmpty() || docType.isNullOrEmpty() || saveType.isNullOrEmpty()) {
                    callBackContext.error("params error")
                    return true
                }
                if (saveType == "1") {
                    // 1 下载并加入知识库
                    showSaveToKnowledgeDialog(context, title, desc, docId, docType, fileDownloadUrl ?: "", callBackContext)
                } else if (saveType == "2") {
                    // 2 加入知识库
                    showAddToKnowledgeDialog(context, title, docId, docType, FolderSelectBottomDialog.DialogType.TYPE_JOIN, callBackContext)
                } else {
                    // 其他 编辑并加入知识库
                    showAddToKnowledgeDialog(context, title, docId, docType, FolderSelectBottomDialog.DialogType.TYPE_EDIT, callBackContext)
                }
                // For a valid request, nothing is sent here. The dialog's success or cancel
                // handler answers the page later.
                return true
            }
            "openFeedback" -> {
                val json = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                }
                val traceId = json?.optString("traceId")
                val aiToolType = json?.optString("aiToolType")
                val feedbackType = json?.optString("feedbackType")
                // All three fields must be non-empty before openFeedback is called.
                if (traceId.isNullOrEmpty() || aiToolType.isNullOrEmpty() || feedbackType.isNullOrEmpty()) {
                    callBackContext.error("params error")
                    return true
                }
                openFeedback(context, traceId, aiToolType, feedbackType)
                // Success means the feedback flow has started, not that feedback was sent. The
                // submission result is not returned to the page.
                callBackContext.success()
                return true
            }
            "copyToClipboard" -> {
                val json = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                }
                val text = json?.optString("text")
                // Blank text, such as only spaces, is refused with an error rather than copied.
                if (text.isNullOrBlank()) {
                    callBackContext.error()
                    return true
                }
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip label is the fixed string "text", and the page's text replaces whatever
                // was on the primary clip.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text))
                callBackContext.success()
                return true
            }
            "hideBottomBar" -> {
                // Hosts that are not IBottomBar ignore the call, and nothing is sent back either
                // way.
                if (context is IBottomBar) {
                    (context as IBottomBar).hideBottomBar()
                }
                return true
            }
            "vipRecognition" -> {
                // The callback context goes to the started screen, which is left to answer the
                // page.
                VipRecognitionActivity.start(context, callBackContext)
                return true
            }
            "getPushState" -> {
                // Notification permission is app-wide, so the top activity from PageStack works as
                // context. The page gets state 1 or 0 as a number.
                val from = NotificationManagerCompat.from(PageStack.getInstance().topActivity)
                val areNotificationsEnabled = from.areNotificationsEnabled()
                val result = WVResult()
                result.addData("state", if (areNotificationsEnabled) 1 else 0)
                callBackContext.success(result)
                return true
            }
            // 打开推送设置
            "openPush" -> {
                val intent = Intent()
                // Both branches open the same settings action. On API 26 and up, the package goes
                // in the platform's app-package extra; below that, it goes in the app_package and
                // app_uid extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra(
                        "android.provider.extra.APP_PACKAGE",
                        PageStack.getInstance().topActivity.packageName
                    )
                } else {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", PageStack.getInstance().topActivity.packageName)
                    intent.putExtra("app_uid", PageStack.getInstance().topActivity.applicationInfo.uid)
                }
                // Launched from the top activity, with no callback sent to the page.
                PageStack.getInstance().topActivity.startActivity(intent)
                return true
            }
            "getStatusBarHeight" -> {
                // A lookup that throws or returns null becomes 0, so the page always gets a
                // number.
                val statusBarHeight = try {
                    StatusBarUtil.getStatusBarHeight(context)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                } ?: 0
                // The navigation bar height is a fixed 44 dp converted with dp2px, and it does not
                // depend on the actual bar.
                val naviBarHeight = 44.dp2px()
                val result = WVResult()
                result.addData("statusBarHeight", statusBarHeight)
                result.addData("naviBarHeight", naviBarHeight)
                callBackContext.success(result)
                return true
            }
            "setBottomBar" -> {
                // Hosts that are not IBottomBar skip parsing and get no answer. For other hosts,
                // the params must map to JsParam.
                if (context is IBottomBar) {
                    val jsParam = try {
                        GsonHelper.getInstance().fromJson(params, JsParam::class.java)
                    } catch (e: Exception) {
                        loge("safeCall", e); null
                    }
                    // Gson gives null for null or empty input as well as for unparsable input
                    // after it is caught, so all three cases answer "param error".
                    if (jsParam == null) {
                        callBackContext?.error("param error")
                        return true
                    }
                    (context as IBottomBar).setBottomBar(jsParam.buttons)
                }
                return true
            }
            // 打开链接
            "openBrowser" -> {
                val json = try {
                    JSONObject(params);
                } catch (e: Exception) {
                    loge("safeCall", e);
                    null
                }
                val url = json?.optString("url");
                // An empty or missing URL gets a toast, a log line and an error whose message is
                // JSON carrying the raw params.
                if (url.isNullOrEmpty()) {
                    toast("打开链接失败");
                    loge("url is null, params=$params", "openBrowser");
                    callBackContext?.error("{\"msg\": \"url is null,params=$params\"}");
                    return true;
                }
                openBrowser(url, context);
                return true
            }
            "cancelAccount" -> {
                // The flag is set before show(), so it is already in place when the dialog
                // appears.
                val deleteAccountDialog = DeleteAccountBottomDialog(context.supportFragmentManager)
                deleteAccountDialog.isFromJsBridge = true
                deleteAccountDialog.show()
                return true
            }
            // 隐藏页码下标
            "hidePageNo" -> {
                if (context is IPageNo) {
                    (context as IPageNo).hidePageNo()
                }
                return true
            }
            "uploadUserInfoSuccess" -> {
                // The coroutine runs on the main dispatcher, and the bridge returns before the
                // refresh finishes.
                MainScope().launch {
                    AppGlobals.refreshUserInfo()
                    // After the refresh, the event fires when the VIP offer is off or the user is
                    // already VIP. A user who is not VIP while the offer is on gets no event.
                    if (!DoctorInfoCacheManager.getInstance().isOpenVip() || DoctorInfoCacheManager.getInstance().isVip) {
                        EventBus.getDefault().post(MemberPaySuccessEvent("来源认证"))
                    }
                }
                return false
            }

            // 显示页码下标
            "showPageNo" -> {
                val json = try {
                    JSONObject(params);
                } catch (e: Exception) {
                    loge("safeCall", e);
                    null
                }
                val text = json?.optString("text");
                // A missing delayHide gives 0 from optLong and is passed to showPageNo unchanged.
                val delayHide = json?.optLong("delayHide") ?: 0L;
                // Blank text is ignored rather than shown, as are hosts that are not IPageNo.
                if ((context is IPageNo) && !text.isNullOrBlank()) {
                    (context as IPageNo).showPageNo(text, delayHide)
                }
                return true
            }

            // 读取剪切板
            "readClipboard" -> {
                // A null clipboard read becomes an empty string, so the page always receives a
                // text field.
                val text = readClipboardData(GlobalConfig.getApplication()) ?: ""
                val result = WVResult()
                result.addData("text", text)
                callBackContext.success(result)
                return true;
            }
            // 检查版本更新
            "appUpgrade" -> {
                // Success is sent before the update check starts, so the page learns nothing of
                // its outcome.
                callBackContext.success()
                // This local map hides the method's params argument for the rest of the branch.
                val params = ArrayMap<String, Any>()
                params["isManual"] = true
                // The prompt uses the app's primary colour and a width ratio of 0.8.
                XUpdate.newBuild(context)
                    .updateUrl("http")
                    .promptThemeColor(context.resources.getColor(R.color.colorPrimary))
                    .params(params)
                    .promptWidthRatio(0.8f)
                    .update()
                return true
            }

            "uploadImage" -> {
                // uploadFile sends every answer itself, including its errors.
                uploadFile(params, callBackContext)
                return true
            }
            // 刷新用户信息
            "refreshUserInfo" -> {
                MainScope().launch {
                    // first
                    val isVipFirst = DoctorInfoCacheManager.getInstance().isVip
                    AppGlobals.refreshUserInfo()
                    // second
                    val isVipSecond = DoctorInfoCacheManager.getInstance().isVip
                    if (!isVipFirst && isVipSecond) {
                        // The raw params string from the page becomes the event's payload.
                        EventBus.getDefault().post(MemberPaySuccessEvent(params))
                    }
                }
                return false
            }
            "sendToPC" -> {
                val json = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e); null
                }
                val title = json?.optString("title")
                val docId = json?.optString("docId")
                val docType = json?.optString("docType")
                // link is optional and defaults to empty. A blank title, docId or docType is
                // refused with an error.
                val link = json?.optString("link") ?: ""
                if (title.isNullOrBlank() || docId.isNullOrBlank() || docType.isNullOrBlank()) {
                    callBackContext.error("params error")
                    return true
                }
                SendPCBottomDialog(context, context.supportFragmentManager, docId, title, docType, link).show()
                return true
            }
            // 请求登录
            "requestLogin" -> {
                // A user who is already logged in gets an immediate success and no login page.
                if (!DoctorInfoCacheManager.getInstance().isLogin()) {
                    val json = try {
                        JSONObject(params)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // Only the string "1" turns off automatic role choice. Any other value, or a
                    // missing key, leaves it as it is.
                    if ("1" == json?.optString("disRoleChoose")) {
                        UserSelectHelper.disAutoRoleChoose()
                    }
                    // The login outcome reaches the page through the window callbacks in
                    // notifyLoginResult, not through callBackContext. Login actions other than
                    // success and cancel are ignored.
                    LoginExecutor.executeLogin {
                        if (it == LoginAction.NOTIFY_LOGIN_SUCCESS) notifyLoginResult(callBackContext.webview, 1)
                        else if (it == LoginAction.NOTIFY_LOGIN_CANCEL) notifyLoginResult(callBackContext.webview, 3)
                    }
                } else {
                    callBackContext?.success()
                }
                return true
            }

            "hideNaviBar" -> {
                if (context is INavBar) {
                    context.hideNaviBar()
                }
                return true
            }

            "showBottomBar" -> {
                if (context is IBottomBar) {
                    context.showBottomBar()
                }
                return true
            }
            "getUserInfo" -> {
                val paramsJson = try {
                    JSONObject(params)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
                // Only "1" forces a fresh fetch before reading. Any other value returns the cached
                // AppGlobals.userInfo.
                val needRequest = paramsJson?.optString("needRequest");
                if (DoctorInfoCacheManager.getInstance().isLogin) {
                    // The answer comes later from the IO coroutine. A null user info gives a bare
                    // success with no data.
                    scope.launch {
                        if ("1" == needRequest) {
                            AppGlobals.refreshUserInfo()
                        }
                        val userInfo = AppGlobals.userInfo
                        if (userInfo != null) {
                            val wvResult = WVResult()
                            // fastjson turns the object into text and org.json parses it back,
                            // because setData is given a JSONObject.
                            wvResult.setData(JSONObject(JSON.toJSONString(userInfo)))
                            callBackContext?.success(wvResult)
                        } else {
                            callBackContext?.success()
                        }
                    }
                } else {
                    // A logged-out user gets an error whose data holds the code NOT_LOGIN, sent
                    // before the method returns.
                    val wvResult = WVResult()
                    wvResult.addData("code", "NOT_LOGIN")
                    callBackContext?.error(wvResult)
                }
                return false
            }

            "openShareDialog" -> {
                // Gson maps params into ShareContent. Unparsable, null or empty params give null,
                // and the page gets "params illegal".
                val shareContentData = try {
                    GsonHelper.getInstance().fromJson(params, ShareUtils.ShareContent::class.java)
                } catch (e: Exception) {
                    loge("safeCall", e)
                    null
                }
                shareContentData?.let {
                    log("shareContent:$it", "shareContent")
                    // The current page URL is passed along, and getShareInfo puts it into the
                    // tracking map for AiBrowserActivity hosts.
                    val url = callBackContext.webview.url
                    getShareInfo(context, it, url, context.supportFragmentManager)
                    callBackContext?.success()
                } ?: callBackContext?.error("params illegal")
                return true
            }

            "setNaviBarRightItem" -> {
                if (context is INavBar) {
                    val jsParam = try {
                        GsonHelper.getInstance().fromJson(params, JsParam::class.java)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    // The request is refused when the list is missing or empty, or when no button
                    // has an id plus a title or an icon. For example, [{"id":"a"}] fails and
                    // [{"id":"a","title":"Share"}] passes.
                    if (jsParam?.buttons.isNullOrEmpty() || jsParam?.buttons?.filter {
                            !it.id.isNullOrEmpty() && (!it.title.isNullOrEmpty() || !it.icon.isNullOrEmpty())
                        }?.isEmpty() == true) {
                        callBackContext?.error("param error")
                    } else {
                        // Once at least one button qualifies, the whole list goes to
                        // setNaviBarRights, including any buttons that do not.
                        context.setNaviBarRights(jsParam?.buttons)
                        callBackContext?.success()
                    }
                } else {
                    // Hosts that are not INavBar get an explicit error here, while hideNaviBar and
                    // showNaviBar stay silent for them.
                    callBackContext?.error("current page not support")
                }
                return true
            }

            "showNaviBar" -> {
                if (context is INavBar) {
                    context.showNaviBar()
                }
                return true
            }
        }
        return false
    }

    /**
     * The dialog is built inside SecureTaskHelper.secureExecute. It reports the chosen folders as
     * success, and a cancel as an error WVResult holding "cancel".
     */
    private fun showAddToKnowledgeDialog(
        activity: AppCompatActivity,
        title: String?,
        docId: String,
        docType: String,
        typeAdd: FolderSelectBottomDialog.DialogType,
        callback: WVCallBackContext?
    ) {
        SecureTaskHelper.secureExecute(activity) { context ->
            FolderSelectBottomDialog(
                activity,
                typeAdd,
                0,
                docId,
                docType,
                "",
                activity.supportFragmentManager,
            ).setSuccessMethod {
                if (callback != null) {
                    val result = WVResult()
                    // The folders are turned into JSON by Gson and parsed back as a JSONArray. If
                    // that fails, the error is logged and success is still sent, without
                    // folderList.
                    try {
                        result.addData(
                            "folderList",
                            JSONArray(Gson().toJson(it))
                        )
                    } catch (e: Exception) {
                        loge("safeCall", e)
                    }
                    callback.success(result)
                }
            }.setCancelMethod {
                if (callback != null) {
                    callback.error(WVResult("cancel"))
                }
            }.show()
        }
    }

    /**
     * Unlike the join and edit dialog, this download-and-join dialog also gets a description and
     * the download URL.
     */
    private fun showSaveToKnowledgeDialog(
        activity: AppCompatActivity,
        title: String?,
        desc: String?,
        docId: String,
        docType: String,
        fileDownloadUrl: String,
        callback: WVCallBackContext?
    ) {
        // A null or blank desc is replaced with a fixed prompt text before the dialog is built.
        SecureTaskHelper.secureExecute(activity) { context ->
            FolderSelectBottomDialog(
                activity,
                FolderSelectBottomDialog.DialogType.TYPE_DOWN_JOIN,
                0,
                docId,
                docType,
                "",
                activity.supportFragmentManager,
                desc.let { if (it.isNullOrBlank()) "当前文档需要通过以下url下载并上传文档" else it },
                fileDownloadUrl
            ).setSuccessMethod {
                if (callback != null) {
                    val result = WVResult()
                    // The success value is added as it is, without the Gson round trip used in
                    // showAddToKnowledgeDialog.
                    result.addData("folderList", it)
                    callback.success(result)
                }
            }.setCancelMethod {
                if (callback != null) {
                    callback.error(WVResult("cancel"))
                }
            }.show()
        }
    }

    private fun uploadFile(params: String?, callBackContext: WVCallBackContext?) {
        // fastjson returns null for null or empty text, so the safe get gives null and the request
        // ends in "params error". Malformed JSON is not caught here.
        val json = JSON.parseObject(params)
        val path = json?.getString("path")
        if (path.isNullOrEmpty()) {
            callBackContext?.error("params error")
            return
        }
        // only a picture the page's camera left in WindVane's picture cache
        val file = File(path).canonicalFile
        // The path is made canonical first, so ".." segments are resolved before the prefix check:
        // cacheDir/../x becomes a path outside the cache and is refused. The trailing separator
        // stops a sibling directory whose name only starts with the cache directory's name from
        // passing.
        if (file.path.startsWith(File(WVCacheManager.getInstance().getCacheDir(true)).canonicalPath + File.separator) && file.exists()) {
            // The coroutine is launched in GlobalScope, not the bridge's scope, and answers the
            // page from there.
            GlobalScope.launch {
                // runCatching turns any upload failure into an error callback carrying the
                // exception's message.
                runCatching {
                    // The file is uploaded as png under the IDENTITY_AUTH type, whatever its
                    // actual extension.
                    val fileUploadResult =
                        FileUploader.uploadFileSuspend(file, "png", "IDENTITY_AUTH", true)
                    // The reply is a JSON string built by template, holding the uploaded file's
                    // URL and its object key.
                    callBackContext?.success("{\"resourceURL\":\"${fileUploadResult.ossUrl}\", \"ossKey\":\"${fileUploadResult.objectKey}\"}")
                }.onFailure { callBackContext?.error(it.message) }
            }
        } else {
            // Both paths outside the cache and missing files end here with the same message.
            callBackContext?.error("file not exist")
        }
    }

}
