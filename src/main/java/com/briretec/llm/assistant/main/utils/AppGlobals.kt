/*
 * Holds process-wide app state and remotely switched feature values, and wraps several network
 * calls as suspend functions. initialize must run first: it stores the Application that the
 * lifecycle callbacks, the update setup and initPreLoad read, and it registers a config listener
 * that rewrites the privately set flags and the two string sets on every change in its group. The
 * request methods turn the callback-based mtop.request into a coroutine result, either through
 * requestListener or through an inline cancellable listener, and take the x-eagleeye-id response
 * header as the trace id. On success, results go to CatchUtils, the AB map or the doctor info
 * cache. The lifecycle callbacks keep foregroundActivity, activityStack and the foreground flag
 * current.
 */
package com.briretec.llm.assistant.main.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.collection.ArrayMap
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.uitils.SecurityGuardUtil
import com.briretec.llm.assistant.main.login.UserLoginInfoDispatch
import com.briretec.llm.assistant.main.login.UserSelectHelper
import com.briretec.llm.assistant.main.network.ExperimentManager
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.AbConfigInData
import com.briretec.llm.assistant.main.network.model.AppConfigInData
import com.briretec.llm.assistant.main.network.model.KeywordActiveConfigOutData
import com.briretec.llm.assistant.main.network.model.RemindGetInData
import com.briretec.llm.assistant.main.network.model.RemindGetOutData
import com.briretec.llm.assistant.main.network.model.RemindType
import com.briretec.llm.assistant.main.network.model.UserInfoCheckInData
import com.briretec.llm.assistant.main.utils.download.PdfFileDownLoadHelper
import com.briretec.llm.assistant.preload.PreLoadCenter
import com.briretec.llm.assistant.service.OKHttpUpdateHttpService
import com.briretec.llm.assistant.xupdate.XUpdate
import com.taobao.selvodor.GlobalConfig
import com.taobao.selvodor.business.GsonHelper
import com.taobao.selvodor.business.out.UserInfoCheckOutData
import com.taobao.diandian.util.OaidUtils
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.mobile.dipei.login.LoginUtil
import com.taobao.orange.OrangeConfig
import com.uc.pushbase.SharedPreferencesUtil
import com.dramelor.sdk.admin.DramelorManager
import com.dramelor.sdk.admin.DramelorSDK
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * Suppresses the lint warning because this object keeps Application and Activity references in
 * static fields.
 */
@SuppressLint("StaticFieldLeak")
object AppGlobals {
    /**
     * These defaults hold only until the config listener in initialize first runs; after that,
     * each value comes from its config key.
     */
    var search_limit: Int = 3
        private set
    var ai_share_words_limit: Int = 100
        private set
    /**
     * Starts as true, but the listener's fallback string for this key is "false", so it becomes
     * false once the listener runs without a configured value; the two SSE flags below behave the
     * same way.
     */
    var enable_show_share: Boolean = true
        private set
    var enable_ai_answer_sse: Boolean = true
        private set
    var enable_evidence_answer_sse: Boolean = true
        private set
    /**
     * Empty until refreshAbConfig succeeds, so every getter returns its default before then; each
     * success replaces the whole map rather than merging into it.
     */
    private var abConfigCache: Map<String, String> = emptyMap()

    /**
     * toBoolean is true only for "true" in any letter case, so a stored "1" or "yes" gives false,
     * not defaultValue; the default applies only when the key is absent.
     */
    fun getAbConfigBoolean(key: String, defaultValue: Boolean = false): Boolean {
        return abConfigCache[key]?.toBoolean() ?: defaultValue
    }

    fun getAbConfigValue(key: String, defaultValue: String = ""): String {
        return abConfigCache[key] ?: defaultValue
    }

    /**
     * Returns a copy, so a later refreshAbConfig that swaps the cache does not change a map
     * already handed out.
     */
    fun getAllAbConfig(): Map<String, String> {
        return abConfigCache.toMap()
    }

    // 应用参数
    var enableDiseaseSummary = false
        private set
    var enable_visitor_ai = false
        private set
    var enableH5Reader = false
        private set
    var alwaysNeedDoc = false
        private set
    var enableOpenMarkFormatExtension = false
        private set
    var enableSpecialHandleLineBreak = true
        private set

    /**
     * Assigned in initialize; any read before that throws UninitializedPropertyAccessException,
     * and this includes initPreLoad and the lifecycle registration.
     */
    lateinit var application: Application
    var mainInputCache = ""


    // 应用状态
    private var isForeground = false

    var isDebug = false

    /**
     * Set on create and on resume. It is cleared on pause only when the pausing activity is the
     * one stored, so a late pause from an older activity does not wipe out a newer one.
     */
    var foregroundActivity: Activity? = null
        private set

    /**
     * Keyed by class name, so two live instances of one Activity class share a single slot: the
     * newest created one wins, and destroying either one removes the entry.
     */
    private val activityStack = ArrayMap<String, Activity>()

    /**
     * Answers whether an activity of that class is created and not yet destroyed, judged only by
     * the class-name key.
     */
    fun hasActivity(activityClass: Class<out Activity>): Boolean {
        return activityStack.containsKey(activityClass.name)
    }

    fun isAppForeground(): Boolean = isForeground

    /**
     * Evaluated on each read, so the chosen host follows the current isDebug value. The SSE host
     * carries no scheme, unlike the other two.
     */
    val pcBaseURL: String
        get() = if (isDebug) "https://pre-yzl.medapp.example/" else "https://medapp.example/"
    val sseBaseUrl: String
        get() = if (isDebug) "pre-llm.medapp.example" else "llm.medapp.example"

    val webBaseUrl: String
        get() = if (isDebug) "https://pre-yds.medapp.example/app/doctor-msg-app/" else "https://yds.medapp.example/app/doctor-msg-app/"

    /**
     * Reads the doctor info cache on each access; it stays null until refreshUserInfo or
     * setUserInfo stores data.
     */
    val userInfo: UserInfoCheckOutData?
        get() = DoctorInfoCacheManager.getInstance().userInfoDataOrNull

    suspend fun getKeywordActiveConfig(
        keyList: List<String> = listOf(
            "keywordActivity",
            "searchHint",
            "chatMsgEmptyErrorMsg",
            "multiple_qa",
            "app_common",
            "qwen_asr_config"
        )
    ) {
        // The key list is sent as the request body; the defaults cover the six config blocks that
        // the CatchUtils setters below consume.
        val keywordActiveConfigInData = AppConfigInData(keyList)
        // This outer limit of 60000 ms wraps the 10000 passed to mtop.request, so whichever ends
        // first decides the outcome.
        val timeoutMillis = 60000L
        val result: MtopResult<KeywordActiveConfigOutData> = try {
            withTimeout(timeoutMillis) {
                // A cancellable continuation is used so that both the timeout and outer
                // cancellation reach invokeOnCancellation, which then destroys the in-flight
                // request.
                suspendCancellableCoroutine<MtopResult<KeywordActiveConfigOutData>> { continuation ->
                    var remoteBusiness: RemoteBusiness? = null
                    // 协程取消时同时取消网络请求
                    continuation.invokeOnCancellation {
                        loge("Request cancelled, cancelling network request")
                        // remoteBusiness is still null if cancellation arrives before mtop.request
                        // returns, and the safe call then skips destroy.
                        remoteBusiness?.destroy()
                    }
                    try {
                        remoteBusiness = mtop.request(
                            keywordActiveConfigInData,
                            KeywordActiveConfigOutData::class.java,
                            10000,
                            null,
                            MethodEnum.GET,
                            object : IRemoteBusinessRequestListenerCompat {
                                override fun onError(
                                    mtopBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    response: MtopResponse?
                                ) {
                                    // Skips resuming once the continuation has finished, for
                                    // example after the timeout has already cancelled it.
                                    if (!continuation.isCompleted) {
                                        continuation.resume(MtopResult.failure(null, response?.retCode, response?.retMsg, eagleeyeId(response)))
                                    }
                                }

                                override fun onSuccessCompat(
                                    mtopBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    dataRaw: Any?,
                                    response: MtopResponse?
                                ) {
                                    if (!continuation.isCompleted) {
                                        // A payload of any other type becomes a success with null
                                        // data, which the check after the request treats like a
                                        // failure, so nothing is cached.
                                        continuation.resume(
                                            MtopResult.success(data = dataRaw as? KeywordActiveConfigOutData, traceId = eagleeyeId(response), retCode = response?.retCode, retMsg = response?.retMsg)
                                        )
                                    }
                                }
                            }
                        )
                    } catch (e: Exception) {
                        // An exception thrown while starting the request is turned into a failure
                        // with code EXCEPTION instead of being rethrown.
                        if (!continuation.isCompleted) {
                            continuation.resume(MtopResult.failure(null, "EXCEPTION", e.message ?: "请求启动失败"))
                        }
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            loge("Request timeout after ${timeoutMillis}ms for request: ${keywordActiveConfigInData.javaClass.simpleName}")
            MtopResult.failure(null, "TIMEOUT", "请求超时，请稍后重试")
        } catch (e: Exception) {
            loge("Request failed with exception", e)
            MtopResult.failure(null, "EXCEPTION", e.message ?: "请求异常")
        }
        // Every setter receives the same result object; on failure or null data, all previously
        // cached config values stay as they were.
        if (result.isSuccess && result.data != null) {
            val config = result.data.result
            CatchUtils.setKeywordActiveInfo(config)
            CatchUtils.setSearchHintActiveInfo(config)
            CatchUtils.setErrorMessageInfo(config)
            CatchUtils.setMultiQaConfig(config)
            CatchUtils.setAppCommonConfig(config)
            CatchUtils.setFunNlsConfig(config)
        }
    }

    /**
     * 刷新AB测试配置
     */
    suspend fun refreshAbConfig(): Map<String, String>? {
        log("refreshAbConfig keys")
        
        val result = try {
            val params = AbConfigInData()
            // suspendCoroutine is not cancellable, so this call waits for the network callback and
            // has only the 10000 passed to the request as its limit.
            suspendCoroutine<MtopResult<HashMap<*, *>>> { continuation ->
                mtop.request(params, HashMap::class.java, 10000, null, MethodEnum.GET, continuation.requestListener())
            }
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        
        // On success the map replaces the cache and is returned; on failure or an exception the
        // old cache stays and null is returned.
        if (result?.isSuccess == true && result.data != null) {
            @Suppress("UNCHECKED_CAST")
            abConfigCache = result.data as Map<String, String>
            log("refreshAbConfig success: $abConfigCache")
            return abConfigCache
        }
        
        log("refreshAbConfig failed")
        return null
    }

    /**
     * 刷新用户信息并更新缓存（协程版本）
     */
    suspend fun refreshUserInfo(): UserInfoCheckOutData? {
        log("refreshUserInfo")
        
        val result = try {
            val params = UserInfoCheckInData()
            suspendCoroutine<MtopResult<UserInfoCheckOutData>> { continuation ->
                mtop.request(
                    params,
                    UserInfoCheckOutData::class.java,
                    10000,
                    null,
                    MethodEnum.GET,
                    continuation.requestListener()
                )
            }
        } catch (e: Exception) {
            loge("safeCall", e)
            null
        }
        
        // A success with null data returns null and leaves the cache untouched; a failure also
        // returns null.
        if (result?.isSuccess == true) {
            result.data?.let {
                DoctorInfoCacheManager.getInstance().setUserInfoData(it)
            }
            return result.data
        }
        
        return null
    }

    /**
     * 刷新用户信息并更新缓存（异步版本，不阻塞调用方）
     * 内部会判断用户是否已登录，未登录则不执行
     */
    fun refreshUserInfoAsync() {
        // Does nothing when no user is logged in. Each call starts a new IO scope that no
        // lifecycle owns, and exceptions are only printed.
        if (DoctorInfoCacheManager.getInstance().isLogin) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    refreshUserInfo()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Asks for the single EVERYONE_ASKING_MODULE type. No try/catch wraps the request, so an
     * exception thrown by mtop.request reaches the caller.
     */
    suspend fun requestRemindInfo(): RemindGetOutData? {
        val remindGetInData = RemindGetInData(
            mutableListOf(RemindType.EVERYONE_ASKING_MODULE.value)
        )
        val result = suspendCoroutine<MtopResult<RemindGetOutData>> { continuation ->
            mtop.request(remindGetInData, RemindGetOutData::class.java, 10000, null, MethodEnum.GET, continuation.requestListener())
        }
        // A success whose result list is null or empty returns null, the same as a failure, so
        // callers cannot tell the two apart.
        if(result.isSuccess && result.data?.result.isNullOrEmpty()) return null
        else if(result.isSuccess && result.data != null){
            return result.data
        }
        return null
    }

    /**
     * Same flow as the overload above, but for the caller's types, and it also caches the remind
     * items it recognises.
     */
    suspend fun requestRemindInfo(remindTypeList: List<String>): RemindGetOutData? {
        val remindGetInData = RemindGetInData(
            remindTypeList
        )
        val result = suspendCoroutine<MtopResult<RemindGetOutData>> { continuation ->
            mtop.request(remindGetInData, RemindGetOutData::class.java, 10000, null, MethodEnum.GET, continuation.requestListener())
        }
        if(result.isSuccess && result.data?.result.isNullOrEmpty()) return null
        else if(result.isSuccess && result.data != null){
            // Only two remind types are routed to CatchUtils; items of any other type are left
            // uncached but stay in the returned data.
            result.data.result?.forEach { remindItem ->
                when (remindItem.remindType) {
                    RemindType.QUESTION_MASH_REMIND.value -> {
                        CatchUtils.setMemberActivitiesInfo(remindItem)
                    }
                    RemindType.BENEFIT_QUESTION_MASH_REMIND.value -> {
                        CatchUtils.setBenefitInfo(remindItem)
                    }
                }
            }

            return result.data
        }
        return null
    }

    /**
     * 更新缓存中的用户信息
     */
    fun setUserInfo(userInfoCheckOutData: UserInfoCheckOutData?) {
        DoctorInfoCacheManager.getInstance().setUserInfoData(userInfoCheckOutData)
    }

    /**
     * Needs application, so it must run after initialize.
     */
    fun initPreLoad() {
        PreLoadCenter.init(application)
        PreLoadNetDataHelper.preLoadRemindInfo()
    }

    /**
     * 初始化 Dramelor SDK
     */
    fun iniDramelor() {
        val isDebug: Boolean = GlobalConfig.isDebug()
        DramelorManager.setDebug(isDebug)
        DramelorManager.init(
            GlobalConfig.getApplication(),
            "YOUR_DRAMELOR_APP_ID",
            SecurityGuardUtil.getExtraData(GlobalConfig.getApplication(), "dramelor_appkey")
        )
        try {
            // The user id is set only when the external db directory can be resolved, and any
            // exception is printed and ignored.
            if (GlobalConfig.getApplication().getExternalFilesDir("db") !== null) {
                DramelorSDK.setUserId("123456")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 包变化了需要重新复制文件
        if (isPackageChange()) {
            DramelorUtil.copyFile("mobile_content.css", "mobile_content.css")
            DramelorUtil.copyFile("css_cma_qikan_art.js", "css_cma_qikan_art.js")
        }
        DramelorManager.CheckFile()
    }

    /**
     * application must be assigned before the lifecycle registration and the update setup, because
     * both read it.
     */
    fun initialize(app: Application, isDebug: Boolean) {
        this.application = app
        this.isDebug = isDebug
        registerActivityLifecycleCallbacks()

        UserLoginInfoDispatch.init(app)

        // The APK cache directory falls back to the internal cacheDir when external storage is
        // unavailable.
        XUpdate.get()
            .isWifiOnly(false)                                              //不限制只在wifi下检查版本更新
            .isGet(true)                                                    //默认设置使用get请求检查版本
            .isAutoMode(false)                                              //默认设置非自动模式，可根据具体使用配置
            .setApkCacheDir((application.getExternalFilesDir("apk_down") ?: application.cacheDir).absolutePath)
            .setIUpdateHttpService(OKHttpUpdateHttpService()) //实现网络请求功能
            .init(application)

        // The changed key is ignored: any callback for the group re-reads every key and resets
        // every flag, so one change refreshes them all.
        OrangeConfig.getInstance().registerListener(arrayOf("briretec_aichat_main"), { group, key ->
            if ("briretec_aichat_main" == group) {
                var config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_disease_summary", "false")
                log("orange enable_disease_summary: $config")
                enableDiseaseSummary = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_sso", "true")
                log("orange enable_sso: $config")
                LoginUtil.enableSsoLogin = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "search_limit", "3")
                // toInt throws NumberFormatException inside the listener if the configured value
                // is not an integer, and then the keys after it are not read in that pass.
                AppGlobals.search_limit = config.toInt()
                log("orange search_limit: ${AppGlobals.search_limit}")

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_visitor_ai", "false")
                enable_visitor_ai = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "ai_share_words_limit", "100")
                ai_share_words_limit = config.toInt();

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_show_share", "false")
                enable_show_share = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_ai_answer_sse", "false")
                enable_ai_answer_sse = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_evidence_answer_sse", "false")
                enable_evidence_answer_sse = config.toBoolean()

                config = OrangeConfig.getInstance()
                    .getConfig(group, "enable_h5_reader", "false")
                enableH5Reader = config.toBoolean()
                log("orange enable_h5_reader: $enableH5Reader")

                config = OrangeConfig.getInstance()
                    .getConfig("briretec_aichat_main", "always_need_doc", "false")
                alwaysNeedDoc = config.toBoolean()
                log("orange always_need_doc: $alwaysNeedDoc")

                config = OrangeConfig.getInstance()
                    .getConfig("briretec_aichat_main", "enable_open_mark_format_extension", "false")
                enableOpenMarkFormatExtension = config.toBoolean()
                log("orange enable_open_mark_format_extension: $enableOpenMarkFormatExtension")

                config = OrangeConfig.getInstance()
                    .getConfig("briretec_aichat_main", "enable_special_handle_line_break", "true")
                enableSpecialHandleLineBreak = config.toBoolean()
                log("orange enable_special_handle_line_break: $enableSpecialHandleLineBreak")

                // The setters below fall back to their built-in sets when parsing throws or yields
                // null.
                config = OrangeConfig.getInstance()
                    .getConfig("briretec_aichat_main", "doc_list_title_del_words", "")
                setDocListTitleDelWords(config)
                log("orange doc_list_title_del_words: $docListTitleDelWords")

                config = OrangeConfig.getInstance()
                    .getConfig("briretec_aichat_main", "intercept_login_page", "")
                setInterceptorLoginPage(config)

                OaidUtils.initOaid(2)
            }
        }, true)


        // These initialisations run after the listener is registered and do not depend on its
        // values.
        ExperimentManager.init(app)

        UserSelectHelper.init();

        PdfFileDownLoadHelper.init(app)
    }

    /**
     * The stored value defaults to empty, so a first run reports a change. Each call that finds a
     * difference also saves the new sequence, so the next call returns false.
     */
    fun isPackageChange(): Boolean {
        val buildSEQ = SharedPreferencesUtil.getStringValue("pre_build_seq", "")
        if (buildSEQ != GlobalConfig.getBuildSequence()) {
            SharedPreferencesUtil.putStringValue("pre_build_seq", GlobalConfig.getBuildSequence())
            return true
        }
        return false
    }

    // 注册Activity生命周期监听
    private fun registerActivityLifecycleCallbacks() {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                foregroundActivity = activity
                // Each created activity is recorded both here, by class name, and in
                // ActivityManage; onActivityDestroyed removes it from both.
                activityStack[activity.javaClass.name] = activity
                ActivityManage.addActivity(activity)
            }

            // Counts started activities across the whole app, since this one listener instance
            // receives every activity's callbacks.
            private var startedCount = 0

            override fun onActivityStarted(activity: Activity) {
                startedCount++
            }

            // Foreground becomes true on resume, not on start, so a started but not yet resumed
            // activity does not count.
            override fun onActivityResumed(activity: Activity) {
                foregroundActivity = activity
                isForeground = true
            }

            override fun onActivityPaused(activity: Activity) {
                if (foregroundActivity == activity) foregroundActivity = null
            }

            override fun onActivityStopped(activity: Activity) {
                // The check uses the number of started Activities, not the number of created
                // Activity classes.
                if (startedCount > 0) startedCount--
                if (startedCount == 0) isForeground = false
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                activityStack.remove(activity.javaClass.name)
                ActivityManage.removeActivity(activity)
            }
        })
    }

    /**
     * Replaced whole on each config callback. If the value is null, fails to parse or parses to
     * null, an 18-entry set of ASCII and full-width punctuation and quote marks is used instead.
     */
    var docListTitleDelWords = mutableSetOf<String>()
    private fun setDocListTitleDelWords(configStr: String?) {
        val config = configStr?.let {try{
            GsonHelper.getInstance().parseArray(it, String::class.java)
        }catch (e: Exception){
            loge("safeCall", e)
            null
        }}?.toMutableSet() ?: mutableSetOf(",", "，", ":", "：", ";", "；", ".", "。", "?", "？", "!", "！", "\"", "“", "”", "'", "\u2018", "\u2019")
        docListTitleDelWords = config
    }

    /**
     * Same parse-or-default rule as above, with a single default path.
     */
    var interceptorLoginPage = mutableSetOf<String>()
    private fun setInterceptorLoginPage(configStr: String?) {
        val config = configStr?.let {try { GsonHelper.getInstance().parseArray(it, String::class.java)
        }catch (e: Exception){
            loge("safeCall", e)
            null
        }}?.toMutableSet() ?: mutableSetOf("/main/settleIn")
        interceptorLoginPage = config
    }

    /**
     * One shared MtopBusiness serves every request made by this object.
     */
    @SuppressLint("StaticFieldLeak")
    private val mtop = MtopBusiness()

    // 从响应头中读取 x-eagleeye-id
    private fun eagleeyeId(response: MtopResponse?): String? {
        return try {
            response?.headerFields?.get("x-eagleeye-id")?.get(0)
        } catch (e: Exception) {
            loge("safeCall", e) // 发生异常时返回null
            null
        }
    }

    // 将网络回调结果转交给协程
    private inline fun <reified T : Any> Continuation<MtopResult<T>>.requestListener(): IRemoteBusinessRequestListenerCompat {
        val continuation = this
        return object : IRemoteBusinessRequestListenerCompat {
            override fun onError(
                mtopBusiness: RemoteBusiness?,
                requestContext: Any?,
                requestType: Int,
                response: MtopResponse?
            ) {
                response?.toString()
                continuation.resume(MtopResult.failure(null, response?.retCode, response?.retMsg, eagleeyeId(response)))
            }

            override fun onSuccessCompat(
                mtopBusiness: RemoteBusiness?,
                requestContext: Any?,
                requestType: Int,
                dataRaw: Any?,
                response: MtopResponse?
            ) {
                continuation.resume(
                    MtopResult.success(data= dataRaw as? T, traceId = eagleeyeId(response), retCode = response?.retCode, retMsg = response?.retMsg)
                )
            }
        }
    }
}
