/*
 * Base screen for article web pages, built on the browser activity. It creates an
 * `ArticleViewModel` scoped to the activity and copies `articleType` and the intent's `docId` and
 * `model` extras into it in `onCreate`. It shows or hides the loading indicator from the view
 * model's `pageLoading` LiveData and puts a share icon in the native action bar. Tapping the icon
 * runs `getShareInfo`, which suspends a coroutine until the mtop listener resumes it, then opens a
 * share dialog or shows a toast. Subclasses supply `articleType` and may override
 * `buildDetailInData` and `onShareClicked`.
 */
package com.briretec.llm.assistant.main.article

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.briretec.llm.assistant.component.IconFont
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ShareInfoInData
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.share.toShareContent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.click
import com.briretec.llm.assistant.main.utils.dp2px
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.taobao.ecoupon.network.DianApiInData
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

abstract class BaseArticleWebActivity: BaseWebWebActivity() {
    /**
     * Returns null unless a subclass overrides it with a request built for the given doc id.
     */
    open fun buildDetailInData(docId: String): DianApiInData? {
        return null
    }

    /**
     * Its `value` is sent as the share scene, and `onCreate` also copies it into the view model.
     */
    abstract val articleType: ArticleType

    /**
     * Lazy, so the view model is created on first access in `onCreate`. The application-based
     * factory lets an AndroidViewModel receive the application, and scoping to `this` keeps the
     * same instance across configuration changes.
     */
    val viewModel by lazy {
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(AppGlobals.application)
        ViewModelProvider(this, factory).get(ArticleViewModel::class.java)
    }
    @SuppressLint("SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.token_bg)
        // `actionBarShareView` is lazy, so this call and `nativeRightItems` hand out the same view
        // instance.
        setOptionMenus(actionBarShareView)
        viewModel.articleType = articleType
        // The activity is the lifecycle owner, so loading updates are only delivered while it is
        // active.
        viewModel.pageLoading.observe(this) { isLoading ->
            if (isLoading) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
        // If `docId` is missing it is only logged and the view model's `docId` keeps its previous
        // value. A missing `model` becomes an empty string.
        val docId = intent.getStringExtra("docId")
        val model = intent.getStringExtra("model") ?: ""
        viewModel.model = model
        if (docId != null) {
            viewModel.docId = docId
        } else{
            loge("docId is null")
        }
    }

    /**
     * A new list is built on each read, but it always wraps the single lazily created share view.
     */
    override val nativeRightItems: List<View>? get() {
        return mutableListOf(actionBarShareView)
    }
    private val actionBarShareView by lazy {
        FrameLayout(activity).apply {
            setPadding(0, 0, dp2px(8), 0)
            val icon = IconFont(activity).apply {
                setText(R.string.ah_aic_iconfont_share_new2)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
                setTextColor(resources.getColor(R.color.token_text_primary))
                gravity = Gravity.CENTER
            }
            // `docId` is read from the intent again at click time, so the map can hold a null
            // value. `getShareInfo` serializes this map to JSON as its params.
            icon.click {
                val extra = ArrayMap<String, String?>().apply {
                    put("docId", intent.getStringExtra("docId"))
                }
                getShareInfo(articleType.value, extra)
            }
            addView(icon, FrameLayout.LayoutParams(dp2px(22), dp2px(22), Gravity.CENTER_VERTICAL))
        }
    }


    /**
     * With the defaults, the scene is empty and a null `params` becomes an empty JSON string.
     */
    internal fun getShareInfo(scene: String = "", params: Any? = null) {
        viewModel.launch {
            val mtop = viewModel.mtop
            val inData = ShareInfoInData(scene, params?.toJsonString() ?: "")
            // Bridges the callback API to the coroutine. Exactly one listener method must resume
            // the continuation: a second resume throws IllegalStateException, and if neither
            // callback runs the coroutine stays suspended.
            val result = suspendCoroutine<MtopResult<ShareInfoOutData>> { continuation ->
                mtop.request(inData, ShareInfoOutData::class.java, 10000, null, MethodEnum.GET,
                    object : IRemoteBusinessRequestListenerCompat {
                        override fun onError(
                            remoteBusiness: RemoteBusiness?,
                            requestContext: Any?,
                            requestType: Int,
                            apiResult: MtopResponse?
                        ) {
                            apiResult?.toString()
                            // trace id from the response headers, null when absent
                            val eagleEyeId = if (apiResult != null) {
                                try {
                                    // `get(0)` throws on an empty header list. The catch turns
                                    // that, like a missing header, into null.
                                    apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                            } else {
                                null
                            }
                            // The failure result carries no data, only the response's `retCode`,
                            // `retMsg` and the header value.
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
                            // The `as?` cast turns data of another type into null. That result
                            // still counts as a success, but it ends in the failure toast below.
                            continuation.resume(
                                MtopResult.success(
                                    data as? ShareInfoOutData,
                                    eagleEyeId,
                                    response?.retCode,
                                    response?.retMsg
                                )
                            )
                        }
                    })
            }
            val shareInfo = result.getOrNull()
            // The dialog needs both a successful result and non-null data. For example, a success
            // with null data shows the failure toast.
            if (result.isSuccess && shareInfo != null) {
                // The dialog reports the user's chosen share type and content back through
                // `onShareClicked`.
                ShareUtils.showShareDialog(activity, shareInfo.toShareContent(), supportFragmentManager
                ) {shareType, content ->
                    onShareClicked(shareType, content)
                }
            } else {
                toast("分享失败")
            }
        }
    }

    /**
     * Does nothing here. Subclasses override it to act on the chosen share target.
     */
    open fun onShareClicked(shareType: ShareType, content: ShareUtils.ShareContent) {

    }

}
