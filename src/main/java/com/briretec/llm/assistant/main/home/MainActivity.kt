/*
 * Hosts the home screen: a main fragment plus a side drawer fragment inside a CustomDrawerLayout.
 * It routes pending outer links, turns drawer access on or off as login broadcasts arrive, and
 * restarts itself on logout or account removal. In the background it fetches splash promo data and
 * caches or clears it. onCreate registers the EventBus subscriber and the local broadcast
 * receiver, and onDestroy removes both. Drawer state is exposed to other code through
 * drawerOpenLiveData and drawerRunning.
 */
package com.briretec.llm.assistant.main.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.briretec.aichat.manager.DoctorInfoCacheManager
import com.briretec.client.usertrack.UserTrackHelper
import com.briretec.inspect.theme.ThemeManager
import com.briretec.llm.assistant.main.LocalDataUtils
import com.briretec.llm.assistant.main.R
import com.briretec.llm.assistant.main.actionpoint.ActionPointController
import com.briretec.llm.assistant.main.chat.event.CloseHomeDrawerEvent
import com.briretec.llm.assistant.main.home.view.CustomDrawerLayout
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.SplashPromoInData
import com.briretec.llm.assistant.main.network.model.SplashPromoOutData
import com.briretec.llm.assistant.main.splash.SplashPromoManager
import com.briretec.llm.assistant.main.utils.AppGlobals
import com.briretec.llm.assistant.main.utils.StatusBarUtil
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.mvvm.SimpleBaseActivity
import com.briretec.router.core.AHRouter
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.login4android.Login
import com.taobao.monitor.logger.Logger
import com.taobao.orange.OrangeConfig

import de.greenrobot.event.EventBus

import java.util.Collections

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

@Route(path = "/main/portal")
class MainActivity :  SimpleBaseActivity<HomeViewModel>() {

    /**
     * Receives the login, logout and unregister actions listed in registerLoginBroadcast. It
     * touches drawerLayout, so it relies on onCreate having set the content view before
     * registration.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if(intent.action == null) {
                return
            }
            when (intent.action) {
                "com.taobao.selvodor.logout" -> {
                    AHLog.Logd("MainActivity", "INTENT_ACTION_LOGOUT")
                    // Starts a fresh task with openLogin set. The drawer is also disabled here, so
                    // it cannot be opened while that restart is under way.
                    restartMainActivity()
                    drawerLayout.setDrawerEnable(false)
                }

                "com.taobao.selvodor.unregister.success" -> {
                    AHLog.Logd("MainActivity", "INTENT_ACTION_UNREGISTER_ACCOUNT_SUCCESS")
                    // On account removal the weed-out value is cleared and the doctor info cache
                    // is wiped, besides the same restart that logout does.
                    mLoginUtil.setWeedOut(null)
                    restartMainActivity()
                    DoctorInfoCacheManager.getInstance().clearData()
                }
                "com.taobao.selvodor.login" -> {
                    // 如果重新登录，则允许打开Drawer
                    drawerLayout.setDrawerEnable(true)
                }
            }
        }
    }

    /**
     * The lookup is lazy, so it must not run before setContentView in onCreate. Every use below
     * happens after that call.
     */
    private val drawerLayout: CustomDrawerLayout by lazy {  findViewById(R.id.drawer_layout) }

    /**
     * Written only by the drawer listener's onDrawerStateChanged. It is public so that other code
     * can check whether a drag or settle is in progress.
     */
    var drawerRunning: Boolean = false

    /**
     * Set to true in onDrawerOpened and to false in onDrawerClosed. It holds no value until the
     * drawer first opens or closes.
     */
    val drawerOpenLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData()
    }
    /**
     * Either the fragment created here or the one the fragment manager restored. It is null if the
     * restored fragment is of another type.
     */
    private var drawerMineFragment: DrawerMineFragment? = null

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.logProbe(this, "MainActivity.onCreate")
        setContentView(R.layout.activity_main)

        // The EventBus registration enables onEventMainThread. It must be matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this)
        StatusBarUtil.setTransparent(this, false)

        setFragments()
        registerLoginBroadcast()

        // True only when an outer link was opened through the router. It tells
        // ActionPointController that another view is being shown on top of home.
        val isView = handleOuterChainUrl()

        ActionPointController.onHomeCreate(this, isView)

        Logger.setDebug(false)
        OrangeConfig.getInstance().forceCheckUpdate()

        // The drawer starts enabled only for a logged-in user. The login and logout broadcasts
        // toggle it afterwards.
        drawerLayout.setDrawerEnable(DoctorInfoCacheManager.getInstance().isLogin())
        drawerLayout.drawerListener = object: DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }
            // The drawer fragment is told it opened before the LiveData observers see true.
            override fun onDrawerOpened(drawerView: View) {
                drawerMineFragment?.onOpen()
                drawerOpenLiveData.value = true
            }
            override fun onDrawerClosed(drawerView: View) {
                drawerOpenLiveData.value = false
            }
            override fun onDrawerStateChanged(newState: Int) {
                // drawerRunning stays true while the drawer is being dragged or is settling.
                drawerRunning = newState != DrawerLayout.STATE_IDLE
            }
        }
        // openLogin is set by restartMainActivity. The login call is posted through the drawer
        // view so it runs on a later turn of the main thread, after onCreate returns, and only if
        // the user is still logged out.
        if (intent.getBooleanExtra("openLogin", false)) {
            if (!DoctorInfoCacheManager.getInstance().isLogin()) {
                drawerLayout.post(Runnable {
                    Login.login(true)
                })
            }
        }
        // 请求闪屏广告接口
        fetchSplashPromo()
    }

    /**
     * After recreation the fragment manager has already restored both fragments, so each one is
     * added only if its container is empty; otherwise a second copy would stack up.
     */
    private fun setFragments() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MainFragment())
                .commit()
        }
        if (supportFragmentManager.findFragmentById(R.id.fragment_drawer_mine) == null) {
            drawerMineFragment = DrawerMineFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_drawer_mine, drawerMineFragment!!)
                .commit()
        } else {
            // Re-binds the reference to the restored drawer fragment so onDrawerOpened can still
            // reach it.
            drawerMineFragment = supportFragmentManager.findFragmentById(R.id.fragment_drawer_mine) as? DrawerMineFragment
        }
    }

    /**
     * 请求闪屏广告接口
     * 接口成功时，若有有效广告则缓存，否则清除缓存
     */
    private fun fetchSplashPromo() {
        // Runs on the main thread. The outer try keeps any exception from the result handling,
        // including exceptions thrown by SplashPromoManager, from escaping the coroutine.
        MainScope().launch {
            try {
                AHLog.Logd("MainActivity", "[Promo] 开始请求闪屏广告接口")
                val business = MtopBusiness()
                val inData = SplashPromoInData()
                val result: MtopResult<SplashPromoOutData> = try {
                    // suspendCoroutine turns the callback request into a single MtopResult, so
                    // exactly one of onError or onSuccessCompat has to resume the continuation.
                    withTimeout(60000L) {
                        suspendCoroutine { continuation ->
                            business.request(
                                inData,
                                SplashPromoOutData::class.java,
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
                                        apiResult?.toString()
                                        // The trace id is the first value of the x-eagleeye-id
                                        // response header. A missing response, a missing header or
                                        // a lookup exception all give null.
                                        val eagleId = if (apiResult != null) {
                                            try {
                                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                            } catch (e: Exception) {
                                                loge("safeCall", e)
                                                null
                                            }
                                        } else {
                                            null
                                        }
                                        // A failure result carries the response's retCode and
                                        // retMsg. A null response leaves both of them null.
                                        continuation.resume(
                                            MtopResult.failure(
                                                null,
                                                retCode = apiResult?.retCode,
                                                retMsg = apiResult?.retMsg,
                                                traceId = eagleId
                                            )
                                        )
                                    }

                                    override fun onSuccessCompat(
                                        remoteBusiness: RemoteBusiness?,
                                        requestContext: Any?,
                                        requestType: Int,
                                        data: Any?,
                                        apiResult: MtopResponse?
                                    ) {
                                        val eagleId = if (apiResult != null) {
                                            try {
                                                apiResult.headerFields?.get("x-eagleeye-id")?.get(0)
                                            } catch (e: Exception) {
                                                loge("safeCall", e)
                                                null
                                            }
                                        } else {
                                            null
                                        }
                                        // If the payload is not a SplashPromoOutData, the as? cast
                                        // makes data null. A successful call then falls into the
                                        // branch below that clears the cache.
                                        continuation.resume(
                                            MtopResult.success(
                                                data = data as? SplashPromoOutData,
                                                traceId = eagleId,
                                                retCode = apiResult?.retCode,
                                                retMsg = apiResult?.retMsg
                                            )
                                        )
                                    }
                                }
                            )
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    // This catch must come before the general Exception catch.
                    // TimeoutCancellationException is itself an Exception, so with the order
                    // reversed it would be reported as EXCEPTION instead of TIMEOUT.
                    loge("Request timeout after 60000ms for request: ${inData.javaClass.simpleName}")
                    MtopResult.failure(null, retCode = "TIMEOUT", retMsg = "请求超时，请稍后重试")
                } catch (e: Exception) {
                    loge("Request failed with exception", e)
                    MtopResult.failure(null, retCode = "EXCEPTION", retMsg = e.message ?: "请求异常")
                }

                // 无论成功失败都打印返回数据
                AHLog.Logd("MainActivity", "[Promo] 接口返回, activityId=${result.data?.activityId}, imageUrl=${result.data?.imageUrl}")

                // When the call fails or times out, the method returns here without calling save
                // or clear, so the cached promo from earlier stays in place.
                if (!result.isApiSuccess) {
                    return@launch
                }
                // Both imageUrl and activityId must be non-blank to cache the promo. For example,
                // a successful reply with activityId "a1" and an imageUrl of "  " clears the
                // cache.
                if (result.data != null && !result.data.imageUrl.isNullOrBlank() && !result.data.activityId.isNullOrBlank()) {
                    SplashPromoManager.save(result.data)
                    AHLog.Logd("MainActivity", "[Promo] 广告缓存成功, type=${result.data.type}, imageUrl=${result.data.imageUrl}, expireTime=${result.data.expireTime}")
                } else {
                    // 无广告或广告失效，清除缓存
                    SplashPromoManager.clear()
                    AHLog.Logd("MainActivity", "[Promo] 无广告内容, 已清除缓存, retCode=${result.retCode}, retMsg=${result.retMsg}")
                }
            } catch (e: Exception) {
                AHLog.Logd("MainActivity", "[Promo] 请求失败: ${e.message}")
            }
        }
    }

    /**
     * The stored link is read and then reset to "" here, so a later call, such as the one in
     * onNewIntent, does not open it or track it a second time.
     */
    private fun handleOuterChainUrl():Boolean {
        var isView = false
        if (!TextUtils.isEmpty(LocalDataUtils.getOuterChainUrl())) {
            val outerChainUrl = LocalDataUtils.getOuterChainUrl()
            // Example: a stored link that contains "/main/portal" already points at this screen,
            // so it is only logged and isView stays false. The launch tracking and the reset below
            // still run.
            if (outerChainUrl.contains("/main/portal")) {
                log("外部链接包含主页，不跳转")
            } else {
                AHRouter.open(this, LocalDataUtils.getOuterChainUrl())
                isView = true
            }
            // The launch is tracked as a push launch only when the stored source equals "push".
            // Any other source, including "", is tracked as a third-party launch.
            UserTrackHelper.custom(
                "/BrireTecMall.ali_dr.app",
                if ("push" == LocalDataUtils.getOuterFrom()) {
                    "/BrireTecMall.ali_dr.app.push_launch"
                } else {
                    "/BrireTecMall.ali_dr.app.third_launch"
                },"","",
                Collections.singletonMap("url", LocalDataUtils.getOuterChainUrl())
            )
            LocalDataUtils.setOuterChainUrl("")
            LocalDataUtils.setOuterFrom("")
        }
        return isView
    }

    override fun isFragmentContainer(): Boolean {
        return true
    }

    /**
     * The receiver is registered on the application-wide local broadcast manager, so it keeps the
     * activity reachable until onDestroy unregisters it.
     */
    private fun registerLoginBroadcast() {
        val intentFilter = IntentFilter("com.taobao.selvodor.logout")
        intentFilter.addAction("com.taobao.selvodor.unregister.success")
        intentFilter.addAction("com.taobao.selvodor.login")
        LocalBroadcastManager.getInstance(
            GlobalConfig.getApplication().applicationContext
        ).registerReceiver(mReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(
            GlobalConfig.getApplication().applicationContext
        ).unregisterReceiver(mReceiver)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Toggles the drawer based on its current open state.
     */
    fun onDrawerIconClick() {
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer()
        } else {
            drawerLayout.openDrawer()
        }
    }

    /**
     * Back first closes an open drawer; the default handling runs only when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        // 处于drawer菜单显示，则关闭菜单
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawer()
            return
        }
        super.onBackPressed()
    }

    /**
     * EventBus calls handlers with this name on the main thread. The drawer is closed with
     * closeDrawerImmediately rather than closeDrawer.
     */
    fun onEventMainThread(event: CloseHomeDrawerEvent) {
        if (drawerLayout.isDrawerOpen()) {
            drawerLayout.closeDrawerImmediately()
        }
    }

    private fun restartMainActivity() {
        val restartIntent = Intent()
        restartIntent.setClassName(
            packageName, "com.briretec.llm.assistant.main.home.MainActivity"
        )
        // NEW_TASK together with CLEAR_TASK finishes the activities in the current task, this one
        // included, and starts a new instance of this activity as the root.
        restartIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        restartIntent.putExtra("openLogin", true)
        startActivity(restartIntent)
    }

    /**
     * The result of handleOuterChainUrl is ignored here; unlike onCreate, nothing is passed on to
     * ActionPointController.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Any new intent closes the drawer first. The input float is shown only when showInput
        // is 1, as a number or as the string a link's query gives.
        drawerLayout.closeDrawer()
        // A link kept for home while it lived (push, WeChat, outer link) opens as at a cold start.
        handleOuterChainUrl()
        // 首页透传参数，悬浮输入框
        val extras = intent.extras
        // The input float is shown only if the current fragment in the main container is a
        // MainFragment. Otherwise the cast gives null and nothing happens.
        if (extras != null && extras.get("showInput")?.toString() == "1") {
            val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
            (current as? MainFragment)?.showInputFloat()
        }
    }

    override fun onResume() {
        super.onResume()
        ActionPointController.onHomeResume(this)

        // 非首次显示时，异步刷新用户信息
        if (!isFirstShow) {
            // Runs on every resume where the base class reports isFirstShow as false, so the user
            // info is reloaded each time the user returns to home.
            AppGlobals.refreshUserInfoAsync()
        }
    }

    override fun spmB(): String {
        return "home"
    }

}
