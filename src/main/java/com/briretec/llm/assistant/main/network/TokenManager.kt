/*
 * Keeps one process-wide access token and fetches it over mtop only when none is cached or a
 * refresh is forced. getToken holds a coroutine Mutex for the whole call. It turns the
 * callback-based request into a suspending call with suspendCoroutine and caches the token it gets
 * back. Login and logout events delivered through EventBus clear the cache, so the next getToken
 * call fetches again.
 */
package com.briretec.llm.assistant.main.network

import com.briretec.llm.assistant.main.network.model.MtopOutStringData
import com.briretec.llm.assistant.main.network.model.SSEUserTokenInData
import com.briretec.llm.assistant.main.utils.log
import com.briretec.llm.assistant.main.utils.loge
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.mobile.dipei.login.LoginEvent
import de.greenrobot.event.EventBus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse

/**
 * token管理类
 */
object TokenManager {
    //全局缓存token
    @Volatile private var cachedToken: String? = null
    // 协程锁
    private val mutex = Mutex()

    private val mtop = MtopBusiness()

    /**
     * This runs on first access to TokenManager; registering here is what lets EventBus deliver
     * LoginEvent to onEventMainThread.
     */
    init {
        EventBus.getDefault().register(this)
    }

    /**
     * 获取 accessToken
     * @param forceRefresh 是否要强制刷新
     */
    suspend fun getToken(forceRefresh: Boolean = false): String =
        mutex.withLock {
            // The lock is held for the whole fetch, so concurrent callers queue up; a caller that
            // enters after a fetch finds cachedToken set and returns it without another request.
            try {
                // 先尝试读回全局缓存token
                cachedToken?.let {
                    // withLock is inline, so this return leaves the lock block as well, and the
                    // lock is still released.
                    if (!forceRefresh) return it
                }

                // The coroutine suspends until a listener callback resumes the continuation; each
                // callback resumes exactly once, since a second resume of a suspendCoroutine
                // continuation throws IllegalStateException.
                val result = suspendCoroutine<MtopResult<MtopOutStringData>> { continuation ->
                    mtop.request(
                        SSEUserTokenInData(),
                        MtopOutStringData::class.java,
                        10000,
                        null,
                        MethodEnum.GET,
                        object: IRemoteBusinessRequestListenerCompat {
                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                apiResult?.toString()
                                // The first x-eagleeye-id header value becomes the trace id. A
                                // missing header gives null; an empty list makes get(0) throw,
                                // which is caught and logged here.
                                val traceId: String? = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                // No exception is passed, so this result's isSuccess stays true;
                                // the data == null check below is what turns this path into a
                                // thrown error.
                                continuation.resume(
                                    MtopResult.failure(
                                        retCode = apiResult?.retCode,
                                        retMsg = apiResult?.retMsg,
                                        traceId = traceId
                                    )
                                )
                            }

                            override fun onSuccessCompat(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                data: Any?,
                                response: MtopResponse?
                            ) {
                                val traceId: String? = try {
                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                // The as? cast gives null when the payload is some other type, and
                                // the check below then treats that as a failure.
                                continuation.resume(
                                    MtopResult.success(
                                        data = data as? MtopOutStringData,
                                        traceId = traceId,
                                        retCode = response?.retCode,
                                        retMsg = response?.retMsg
                                     )
                                )
                            }
                        }
                    )
                }

                if (!result.isSuccess || result.data == null) {
                    loge("获取token失败: ${result.retCode} - ${result.retMsg}")
                    // retMsg can be null, which gives a RuntimeException with no message.
                    throw RuntimeException(result.retMsg)
                }

                // 缓存token
                val token = result.data.result
                // The token is stored while the lock is still held, so the next queued caller
                // reads it instead of requesting again.
                cachedToken = token
                return token!!
            } catch (e: Exception) {
                loge("获取token异常", e)
                // The catch only logs; every exception, including the RuntimeException above,
                // still reaches the caller.
                throw e
            }
        }

    /**
     * 清除缓存
     */
    fun clearToken() {
        // This runs without the mutex; the @Volatile field makes the cleared value visible to the
        // next getToken on any thread.
        cachedToken = null
    }

    /**
     * 检查是否有缓存的 token
     */
    fun hasToken(): Boolean {
        return cachedToken != null
    }

    /**
     * 强制刷新并获取token
     */
    suspend fun refreshToken(): String = getToken(forceRefresh = true)

    /**
     * EventBus calls this by name on the main thread for each posted LoginEvent; only login
     * success and logout clear the token, and other actions are ignored.
     */
    fun onEventMainThread(event: LoginEvent) {
        //登录和登出之后,都需要清除cachedToken
        if (event.loginAction == LoginAction.NOTIFY_LOGIN_SUCCESS ||
                event.loginAction == LoginAction.NOTIFY_LOGOUT) {
            log("登录态变化，清除缓存的token")
            clearToken()
        }
    }
}
