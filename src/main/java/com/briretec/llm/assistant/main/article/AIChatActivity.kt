/*
 * Hosts an AI reading chat page in a web view and reports document-loading status to the page's
 * script. handleParams checks the intent extras for the chosen article type and builds a query
 * string, passing a local PDF to the view model when there is no document ID. The script's
 * getUploadStatus call stores its callback in jsCallback and gets the current loadingDocId state
 * at once. The observer set up in onCreate then pushes each later state through that same callback
 * until onDestroy clears it.
 */
package com.briretec.llm.assistant.main.article

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import org.json.JSONObject
import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.model.LoadingModel
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toast

@Route(path = "/main/aichat")
class AIChatActivity : BaseWebWebActivity() {

    /**
     * Built on first access from the application-wide AndroidViewModel factory and scoped to this
     * activity, so handleParams, the bridge and the observer in onCreate all share one instance.
     */
    val viewModel: AiChatViewModel by lazy {
        val appContext = AppGlobals.application
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(appContext)
        ViewModelProvider(this, factory).get(AiChatViewModel::class.java)
    }

    /**
     * Holds the callback from the most recent getUploadStatus call, and each new call replaces it.
     * While it is null, loadingDocId changes reach no page.
     */
    var jsCallback: WVCallBackContext? = null

    /**
     * Turns each LoadingModel state into a hand-built JSON status string and delivers it through
     * success, even for a failure, so the page reads the outcome from the status field.
     */
    private fun sendEvent(callback: WVCallBackContext, event: LoadingModel) {
        when (event) {
            is LoadingModel.Idle -> {
                callback.success("{\"status\": \"idle\"}")
            }
            is LoadingModel.Start -> {
                callback.success("{\"status\": \"start\"}")
            }
            is LoadingModel.InProgress -> {
                // progress is inserted unquoted, as a JSON number, e.g. {"status": "uploading",
                // "progress": 40}.
                callback.success("{\"status\": \"uploading\", \"progress\": ${event.progress}}")
            }
            is LoadingModel.Success<*> -> {
                // The data is converted to text and escaped by JSONObject.quote, so a null value
                // arrives as the string "null" and quote characters inside an ID cannot break the
                // JSON.
                callback.success("{\"status\": \"success\", \"docId\": ${JSONObject.quote("${event.data}")}}")
            }
            is LoadingModel.Failure -> {
                callback.success("{\"status\": \"fail\", \"msg\": ${JSONObject.quote("${event.errorMessage}")}}")
            }
        }
    }

    override val javaScriptBridge: AlidoctorJavaScriptBridge get() {
        return object : AlidoctorJavaScriptBridge() {
            override fun execute(
                action: String?,
                params: String?,
                callbackContext: WVCallBackContext?
            ): Boolean {
                when (action) {
                    "getUploadStatus" -> {
                        jsCallback = callbackContext
                        callbackContext?.let {
                            val data = viewModel.loadingDocId.value!!
                            sendEvent(it, data)
                        }
                        return true
                    }
                    else -> return super.execute(action, params, callbackContext)
                }
            }
        }
    }

    override val webViewUrl: String get() {
        return "assist"
    }

    override val isSetImmersive: Boolean get() {
        return false
    }

    /**
     * Returns the query string for the page. When a required extra is missing or the type is
     * unknown, it shows a toast, finishes the activity and returns an empty string. docId and
     * diseaseName pass through Uri.encode, while limitFree and isVip go in as given, so a missing
     * one becomes the text null.
     */
    override fun handleParams(intent: Intent): String {
        val diseaseName = intent.getStringExtra("diseaseName")
        val docId = intent.getStringExtra("docId")
        val localFileUri = intent.getStringExtra("localFileUri")
        val freeStr = intent.getStringExtra("limitFree")
        val isVipStr = intent.getStringExtra("isVip")
        log("start AIChatActivity, docId: $docId, localFileUri: $localFileUri")
        val typeStr = intent.getStringExtra("type")
        if (TextUtils.isEmpty(typeStr)) {
            toast("未知的研读类型")
            finish()
            return ""
        }
        if (typeStr == ArticleType.GUIDELINE.value) {
            docId ?: run {
                toast("未知的指南ID")
                finish()
                return ""
            }
            // Example: docId "a b" with diseaseName "flu" yields docId=a%20b&diseaseName=flu after
            // the type, followed by the raw limitFree and isVip values.
            return "type=${ArticleType.GUIDELINE.value}&docId=${Uri.encode(docId)}&diseaseName=${Uri.encode(diseaseName)}&limitFree=$freeStr&isVip=$isVipStr"
        } else if (typeStr == ArticleType.LITERATURE.value) {
            docId ?: run {
                toast("未知的文献ID")
                finish()
                return ""
            }
            return "type=${ArticleType.LITERATURE.value}&docId=${Uri.encode(docId)}&diseaseName=${Uri.encode(diseaseName)}&limitFree=$freeStr&isVip=$isVipStr"
        } else if (typeStr == ArticleType.DISEASE.value) {
            val diseaseName = intent.getStringExtra("diseaseName")
            diseaseName ?: run {
                toast("未知的疾病名称")
                finish()
                return ""
            }
            return "type=${ArticleType.DISEASE.value}&docId=${Uri.encode(docId)}&diseaseName=${Uri.encode(diseaseName)}&limitFree=$freeStr&isVip=$isVipStr"
        } else if (typeStr == ArticleType.USER_PDF.value || typeStr == "USER_PDF") {
            if (docId == null) {
                if (localFileUri != null) {
                    // A parse exception is logged and treated the same as an invalid file choice.
                    val filePath = try {
                        Uri.parse(localFileUri)
                    } catch (e: Exception) {
                        loge("safeCall", e)
                        null
                    }
                    if (filePath == null) {
                        toast("选择的PDF无效")
                        finish()
                        return ""
                    }
                    // The parsed Uri is passed to the view model together with this activity, and
                    // the returned query carries no docId or diseaseName.
                    viewModel.handleLocalFile(filePath, this)
                    return "type=${ArticleType.USER_PDF.value}&limitFree=$freeStr&isVip=$isVipStr"
                } else {
                    toast("未选择本地PDF文件")
                    finish()
                    return ""
                }
            } else {
                return "type=${ArticleType.USER_PDF.value}&docId=${Uri.encode(docId)}&diseaseName=${Uri.encode(diseaseName)}&limitFree=$freeStr&isVip=$isVipStr"
            }
        } else {
            toast("未知的研读类型")
            finish()
            return ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observing with this activity as owner limits delivery to when it is active. Each state
        // is forwarded only if the page has already asked for status.
        viewModel.loadingDocId.observe(this) {
            jsCallback?.let { callback ->
                sendEvent(callback, it!!)
            }
        }

        // 设置标题文字颜色
        setActionBarTitleColor(resources.getColor(R.color.ah_aic_color_222222))

        // Removes the title bar's vertical margins, lets it fill its parent's height and gives it
        // the same background color that onResume applies to the status bar.
        findViewById<View>(R.id.title_bar_layout)?.let { titleBar ->
            (titleBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            (titleBar.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            titleBar.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            titleBar.setBackgroundColor(titleBar.resources.getColor(R.color.ah_aic_color_e5f9f2))
        }
    }

    /**
     * Reapplied on every resume, matching the title bar background set in onCreate.
     */
    override fun onResume() {
        super.onResume()
        // 设置状态栏背景色
        window.statusBarColor = resources.getColor(R.color.ah_aic_color_e5f9f2)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the page callback so no status is pushed to it after destruction.
        jsCallback = null
    }
}
