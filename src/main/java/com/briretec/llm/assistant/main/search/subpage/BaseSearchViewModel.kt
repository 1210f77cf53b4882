/*
 * Base view model shared by search pages: it holds the search type, the AI text LiveData and page
 * refresh flags, fetches share info and opens the share UI, and decides whether the AI module is
 * shown or requested. The public share entry points delegate to private methods that launch a
 * coroutine. That coroutine awaits requestShareInfo, which wraps the callback-based GET in a
 * suspended MtopResult. It then shows a dialog or shares directly on success with data, and toasts
 * otherwise. AI gating goes through isShowAiModule, and isPerformAiRequest adds openAiState on
 * top.
 */
package com.briretec.llm.assistant.main.search.subpage

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.ArticleType
import com.briretec.llm.assistant.main.network.model.ShareInfoData
import com.briretec.llm.assistant.main.network.model.ShareInfoInData
import com.briretec.llm.assistant.main.network.model.ShareInfoOutData
import com.briretec.llm.assistant.main.search.SearchType
import com.briretec.llm.assistant.main.share.ShareType
import com.briretec.llm.assistant.main.share.ShareUtils
import com.briretec.llm.assistant.main.share.toShareContent
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.main.utils.toJsonString
import com.briretec.llm.assistant.main.utils.toast
import com.briretec.llm.assistant.mvvm.BaseRepository
import com.briretec.llm.assistant.mvvm.BaseViewModel
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Generic over the repository type, which is handed straight to BaseViewModel, so each search page
 * subclass gets the share and AI gating logic with its own repository.
 */
open class BaseSearchViewModel<T : BaseRepository>(searchRepository: T) : BaseViewModel<T>(searchRepository) {

    // 搜索类型
    var mSearchType: SearchType = SearchType.QUESTION_ANSWER
    // ai返回文本内容
    val aiContentLiveData by lazy { MutableLiveData<String>() }


    var isFollowBottomEquityCopy = false

    // 临时记录当前页面是否需要刷新
    var tempCurrentPageRefreshAll = false

    // 临时记录aistate
    var tempCurrentPageRefreshAiState = false

    /**
     * Defaults to true; when false, isPerformAiRequest returns false even though isShowAiModule
     * may still return true, so the module can be visible without a request.
     */
    var openAiState = true

    var emptyLayTip:String? = null

    /**
     * Lazy, so the MtopBusiness is created at the first share request and reused for every later
     * one.
     */
    private val mBusiness by lazy {
        MtopBusiness()
    }

    // 以GET方式请求分享信息,超时10秒
    private suspend fun requestShareInfo(inData: ShareInfoInData): MtopResult<ShareInfoOutData> =
        suspendCoroutine { continuation ->
            mBusiness.request(inData, ShareInfoOutData::class.java, 10000, null, MethodEnum.GET,
                object : IRemoteBusinessRequestListenerCompat {
                    // Resumes with a failure carrying the response's retCode and retMsg, or null
                    // codes when the response is null. Each callback must resume only once, since
                    // suspendCoroutine throws IllegalStateException on a second resume.
                    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int,
                                         apiResult: MtopResponse?) {
                        apiResult?.toString()
                        continuation.resume(MtopResult.failure(null, apiResult?.retCode, apiResult?.retMsg,
                            eagleEyeIdOf(apiResult)))
                    }

                    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?,
                                                 requestType: Int, data: Any?, response: MtopResponse?) {
                        // A data object of another type becomes null through the safe cast, and
                        // the callers then treat the result as a failure even when isSuccess is
                        // true.
                        continuation.resume(MtopResult.success(data as? ShareInfoOutData, eagleEyeIdOf(response),
                            response?.retCode, response?.retMsg))
                    }
                })
        }

    // 取响应头中的第一个 x-eagleeye-id
    private fun eagleEyeIdOf(response: MtopResponse?): String? {
        if (response == null) return null
        return try {
            // Header values are lists, and get(0) on an empty list throws; the catch logs that and
            // returns null, so a missing trace id never fails the share.
            response.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
    }

    private fun getShareInfo(scene: String = "", params:ShareInfoData? = null, context: Context, fm:FragmentManager, shareType: ShareType? = null,
                     operation:Int = 1, onShareClick: ((ShareType, ShareUtils.ShareContent) -> Unit)? = null) {
        // The suspended request runs inside launch, so the caller returns at once, and the dialog
        // or share happens only after the response resumes the coroutine.
        launch {
            val result = requestShareInfo(
                ShareInfoInData(
                    scene,
                    if (null != params) {
                        // Both a null params and a serialisation that yields null send an empty
                        // string as the second field.
                        params.toJsonString() ?: ""
                    } else {
                        ""
                    }
                )
            )
            val outData = result.data
            if (result.isSuccess && outData != null) {
                // Operation 1, the default, opens the share dialog. Any other value shares
                // straight to shareType. If shareType is null, nothing happens and no toast is
                // shown.
                if (operation == 1) {
                    ShareUtils.showShareDialog(context, outData.toShareContent(), fm, function = onShareClick)
                } else if(shareType!= null) {
                    ShareUtils.shareClick(outData.toShareContent(), shareType, context, onShareClick)
                }
            } else {
                toast("分享失败")
            }
        }
    }

    private fun getShareInfoWithScreenshot(scene: String = "", params:ShareInfoData? = null, context: Context, fm:FragmentManager,
                                           onShareClick: ((ShareType, ShareUtils.ShareContent) -> Unit)? = null) {
        launch {
            val result = requestShareInfo(
                ShareInfoInData(
                    scene,
                    if (null != params) {
                        params.toJsonString() ?: ""
                    } else {
                        ""
                    }
                )
            )
            val outData = result.data
            if (result.isSuccess && outData != null) {
                val shareContent = outData.toShareContent()
                // Stays empty when the context is not an Activity or has no originUri, so the
                // dialog then gets no url extra.
                val shareExtraMap: HashMap<String, String> = LinkedHashMap()

                if (context is Activity) {
                    val originUri = context.intent?.getStringExtra("originUri");
                    if (originUri != null) {
                        // The originUri is appended directly after the fixed scheme and host, with
                        // no separator added, so it has to start with the path for the url to be
                        // well formed.
                        val shareUrl = "alidoctor://page.alidoctor$originUri"

                        shareExtraMap["url"] = shareUrl
                    }
                }

                ShareUtils.showShareDialogWithScreenshot(context, shareContent, fm, shareExtraMap, onShareClick)
            } else {
                toast("分享失败")
            }
        }
    }

    /**
     * The scene defaults to the search-result article type's value.
     */
    fun handleShare(scene: String = ArticleType.SEARCH_RESULT.value, params:ShareInfoData? = null,
                context: Context, fm:FragmentManager, shareType: ShareType? = null, operation:Int = 1,
                onShareClick: ((ShareType, ShareUtils.ShareContent) -> Unit)? = null) {
        getShareInfo(scene, params, context, fm, shareType, operation, onShareClick)
    }

    fun handleShareWithScreenshot(scene: String = ArticleType.SEARCH_RESULT.value, params:ShareInfoData? = null,
                    context: Context, fm:FragmentManager, onShareClick: ((ShareType, ShareUtils.ShareContent) -> Unit)? = null) {
        getShareInfoWithScreenshot(scene, params, context, fm, onShareClick)
    }

    fun isPerformAiRequest(searchKey:String):Boolean {
        return isShowAiModule(searchKey) && openAiState
    }
    // 搜索词非空,且已登录或允许游客使用AI时展示AI模块
    fun isShowAiModule(searchKey:String):Boolean {
        // A blank keyword such as "  " returns false before login is checked, so a visitor setting
        // cannot enable AI for an empty search.
        if (searchKey.isBlank()) return false
        val isLogin = DoctorInfoCacheManager.getInstance().isLogin
        if (!isLogin) {
            return AppGlobals.enable_visitor_ai
        }
        return true
    }
    /**
     * Returns true when the error text contains either the refresh or the retry keyword; for
     * example, an error ending in "请重试" matches the second one. An empty string returns false.
     */
    fun isShowRefreshView(error:String):Boolean {
        val keyword = listOf("刷新","重试");
        for (word in keyword) {
            if (error.contains(word)) {
                return true
            }
        }
        return false
    }
}
