/*
 * Wraps the SpeechEngine SDK as an AsrEngine that records speech and reports recognized text,
 * volume, state changes and errors to a callback on the main thread. start marks the session IDLE,
 * bumps a generation counter and, on an IO coroutine, gets a token, prepares the SDK environment
 * and builds a fresh engine under initLock. The token cache and the environment flag live in the
 * companion, so every instance in the process shares them. stop and release take the same
 * initLock, so they either act on the engine an init just built or make a pending init abort by
 * moving the state away from IDLE. Listener messages are dropped once the state is STOPPED or
 * their generation is stale, and the state is checked again on the main thread before each
 * callback.
 */
package com.briretec.llm.assistant.main.asr

import android.os.Handler
import android.os.Looper
import com.briretec.llm.assistant.main.BuildConfig
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.AsrTokenInData
import com.briretec.llm.assistant.main.network.model.AsrTokenOutData
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.bytedance.speech.speechengine.SpeechEngine
import com.bytedance.speech.speechengine.SpeechEngineGenerator
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import com.ut.device.UTDevice
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import org.json.JSONObject

/**
 * 火山引擎 ASR 语音识别管理器
 * 基于火山引擎 SpeechEngine SDK 的语音识别实现
 * 封装 SpeechEngine SDK，管理 ASR 生命周期、Token 获取、音量/文本回调
 * 实现 AsrEngine 接口
 */
class VolcengineAsrManager : AsrEngine {

    /**
     * Companion fields are static, so one cached token and one environment-prepared flag serve all
     * manager instances.
     */
    companion object {
        private const val TAG = "VolcAsrManager"

        // ==================== 可动态修改参数 ====================
        /** 是否启用热词表（默认开启，热词表 ID 取自 CatchUtils） */
        @Volatile
        var boostingTableEnabled: Boolean = true

        /** Token 过期提前刷新时间（秒） */
        private const val TOKEN_EXPIRE_ADVANCE_SEC = 60L

        // ==================== 内部常量 ====================
        private const val APP_ID = "YOUR_VOLCENGINE_APP_ID"
        private const val ASR_ADDRESS = "wss://openspeech.bytedance.com"
        private const val ASR_URI = "/api/v3/sauc/bigmodel_nostream"
        private const val RESOURCE_ID = "volc.seedasr.sauc.duration"

        // ==================== Token 缓存 ====================
        @Volatile
        private var cachedToken: String? = null

        /**
         * Epoch seconds, compared with currentTimeMillis()/1000 in isTokenValid; 0 means no expiry
         * was returned, and then the cached token always counts as expired.
         */
        @Volatile
        private var tokenExpiresAt: Long = 0

        /**
         * Volatile so the unlocked fast-path read in ensureEnvironmentPrepared sees a write made
         * under envLock.
         */
        @Volatile
        private var environmentPrepared = false

        /**
         * tokenFetchLock makes concurrent preloadToken and start calls do one fetch at a time; a
         * caller that waited re-checks the cache and reuses the token just stored.
         */
        private val tokenFetchLock = Any()
        private val envLock = Any()

        /**
         * 从缓存获取 Token，无缓存或过期则刷新
         */
        private fun fetchTokenSync(): String {
            // Blocks the calling thread (an IO coroutine in both callers) for the whole network
            // round trip.
            synchronized(tokenFetchLock) {
                if (isTokenValid()) {
                    return cachedToken!!
                }
                // fetchMtopToken throws on failure, and the exception reaches the catch in
                // preloadToken or start.
                return fetchMtopToken()
            }
        }

        /**
         * 通过 Mtop 接口获取语音识别凭证
         */
        private fun fetchMtopToken(): String = runBlocking {
            // runBlocking plus suspendCoroutine turn the listener-based request into a blocking
            // call; the continuation is resumed from either onError or onSuccessCompat.
            val business = MtopBusiness()
            val inData = AsrTokenInData(2)
            val result = suspendCoroutine { continuation ->
                business.request(inData, AsrTokenOutData::class.java, 10000, null, MethodEnum.GET, object : IRemoteBusinessRequestListenerCompat {
                    override fun onError(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, mtopResponse: MtopResponse?) {
                        // The tracer id is the first value of the x-eagleeye-id header; any
                        // failure reading it yields null, so the continuation is still resumed.
                        val tracerId = try {
                            mtopResponse?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // The failure result carries retCode and retMsg, and retMsg ends up in the
                        // RuntimeException thrown below.
                        continuation.resume(
                            MtopResult.failure<AsrTokenOutData>(
                                null,
                                mtopResponse?.retCode,
                                mtopResponse?.retMsg,
                                tracerId
                            )
                        )
                    }

                    override fun onSuccessCompat(remoteBusiness: RemoteBusiness?, requestContext: Any?, requestType: Int, data: Any?, mtopResponse: MtopResponse?) {
                        val tracerId = try {
                            mtopResponse?.headerFields?.get("x-eagleeye-id")?.get(0)
                        } catch (e: Exception) {
                            loge("safeCall", e)
                            null
                        }
                        // data is cast with as?, so a payload of another type becomes a success
                        // with null data, which then fails the empty-token check.
                        continuation.resume(
                            MtopResult.success<AsrTokenOutData>(
                                data as? AsrTokenOutData,
                                tracerId,
                                mtopResponse?.retCode,
                                mtopResponse?.retMsg
                            )
                        )
                    }
                })
            }
            // Only a success with a non-empty token writes the cache; on any throw the previous
            // cachedToken and tokenExpiresAt are left unchanged.
            if (result.isSuccess) {
                val outData = result.data
                val token = outData?.token
                val expireTime = outData?.expireTime
                if (token.isNullOrEmpty()) {
                    throw RuntimeException("ASR token 为空")
                }
                cachedToken = token
                // A null expireTime stores 0, so the next isTokenValid returns false and the
                // following call fetches again.
                tokenExpiresAt = expireTime ?: 0
                AHLog.Logi(TAG, "Mtop token fetched, expires in ${tokenExpiresAt - System.currentTimeMillis() / 1000}s")
                token
            } else {
                throw RuntimeException("获取语音服务凭证失败: ${result.retMsg}")
            }
        }

        /**
         * 判断 Token 是否有效（未过期 + 非空）
         */
        private fun isTokenValid(): Boolean {
            if (cachedToken.isNullOrEmpty()) return false
            val nowSec = System.currentTimeMillis() / 1000
            // Example: a token stored with expireTime = now + 3600 is reused while now <
            // expireTime - 60, that is, for 3540 seconds, then refetched.
            return nowSec < tokenExpiresAt - TOKEN_EXPIRE_ADVANCE_SEC
        }
    }

    // SpeechEngine 实例
    private var engine: SpeechEngine? = null

    // 录音状态
    private val recording = AtomicBoolean(false)

    // ASR 内部状态机
    internal val asrState: AtomicReference<AsrState> = AtomicReference(AsrState.IDLE)

    // 回调
    private var callback: AsrEngine.Callback? = null

    // 主线程 Handler
    internal val mainHandler = Handler(Looper.getMainLooper())

    // 协程 Scope
    private val scopeJob: CompletableJob = SupervisorJob()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope; release cancels
     * scopeJob, and coroutines launched afterwards are cancelled before their bodies run.
     */
    private val scope = CoroutineScope(scopeJob + Dispatchers.IO)

    // 引擎初始化锁
    private val initLock = Any()

    // Token 正在获取标志
    @Volatile
    private var isTokenFetching = false

    // 引擎代数计数器（用于防止旧引擎的过期回调被新引擎消费）
    private val engineGeneration = AtomicInteger(0)

    /**
     * 每次 start 创建独立的 SpeechListener，捕获当前 generation
     * 如果旧引擎的回调在 generation 变化后到达，直接丢弃
     */
    private fun createSpeechListener(generation: Int): SpeechEngine.SpeechListener {
        // The SDK calls this listener on its own thread, so everything meant for the callback is
        // posted to mainHandler.
        return object : SpeechEngine.SpeechListener {
            override fun onSpeechMessage(type: Int, data: ByteArray?, len: Int) {
                // 如果已经停止或引擎代数已变更，丢弃所有回调
                if (asrState.get() == AsrState.STOPPED) return
                // Example: start A captures generation 1, a second start captures 2; a late
                // message from A's listener sees 1 != 2 and is dropped.
                if (generation != engineGeneration.get()) {
                    AHLog.Logd(TAG, "Stale callback ignored: gen=$generation, current=${engineGeneration.get()}")
                    return
                }
                // Decodes only the first len bytes as UTF-8; null data or len <= 0 gives "", which
                // the result branches skip.
                val message = if (data != null && len > 0) String(data, 0, len, Charsets.UTF_8) else ""

                when (type) {
                    // 引擎已启动
                    1001 -> {
                        AHLog.Logi(TAG, "Engine started")
                    }
                    // 引擎已停止
                    1002 -> {
                        AHLog.Logi(TAG, "Engine stopped, state=${asrState.get()}")
                        // Clears recording even without a stop call, so isRecording and the guard
                        // in start see the session as over.
                        recording.set(false)
                        mainHandler.post {
                            // Checked again when the post runs, because a stop(false) or release
                            // between posting and running must keep it silent.
                            if (asrState.get() != AsrState.STOPPED) {
                                callback?.onStateChanged(false)
                            }
                        }
                    }
                    // 音量
                    1600 -> {
                        AHLog.Logd(TAG, "volume: $message")
                        try {
                            // Non-numeric volume text becomes 0f.
                            val volume = message.toFloatOrNull() ?: 0f
                            mainHandler.post { notifyVolumeChanged(volume) }
                        } catch (e: Exception) {
                            // volume 解析失败忽略
                        }
                    }
                    // 中间识别结果
                    1201 -> {
                        if (message.isNotEmpty()) {
                            // Partial results pass isFinal = false; parseResult does the JSON work
                            // and the STOPPED check.
                            parseResult(message, false)
                        }
                    }
                    // 最终识别结果
                    1204 -> {
                        if (message.isNotEmpty()) {
                            parseResult(message, true)
                        }
                    }
                    // 引擎错误
                    1003 -> {
                        AHLog.Loge(TAG, "Engine error: $message")
                        // The error JSON is mapped to a message on the SDK thread; the callback
                        // always gets code -1.
                        val errorMsg = parseErrorMessage(message)
                        mainHandler.post {
                            if (asrState.get() != AsrState.STOPPED) {
                                callback?.onError(-1, errorMsg)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ASR 状态定义
     * - IDLE: 录音中
     * - FINISH_TALKING: 已发送尾包，等待最终结果
     * - STOPPED: 已停止（不再回调）
     */
    enum class AsrState {
        /**
         * IDLE runs from start until a stop; initAndStartEngine builds an engine only in this
         * state.
         */
        IDLE,              // 录音中
        /**
         * Callbacks are still delivered in this state, so the final result can arrive after the UI
         * shows recording as ended.
         */
        FINISH_TALKING,    // 已发送尾包，等待最终结果
        /**
         * The listener, parseResult and both notify methods check for STOPPED before calling back.
         */
        STOPPED            // 已停止（不再回调）
    }

    // ==================== Token 管理 ====================

    override fun preloadToken() {
        // Returns early when the shared cache is valid or this instance already has a fetch
        // running; the flag is per instance, and tokenFetchLock covers other instances.
        if (isTokenValid()) return
        if (isTokenFetching) return
        isTokenFetching = true
        // Also prepares the environment, so a later start only has to build the engine.
        scope.launch {
            try {
                fetchTokenSync()
                ensureEnvironmentPrepared()
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Preload failed: ${e.message}")
            } finally {
                // Cleared in finally, so a failed preload does not block a later one.
                isTokenFetching = false
            }
        }
    }

    // ==================== 引擎环境管理 ====================

    /**
     * 确保 SDK 环境已准备（全局只执行一次）
     */
    private fun ensureEnvironmentPrepared() {
        // Double-checked locking: the volatile read skips the lock once prepared, and the second
        // check inside the lock stops two threads from preparing twice.
        if (environmentPrepared) return
        synchronized(envLock) {
            if (!environmentPrepared) {
                // The second argument falls back to the application object when its
                // applicationContext is not an Application.
                SpeechEngineGenerator.PrepareEnvironment(
                    GlobalConfig.getApplication(),
                    GlobalConfig.getApplication().applicationContext as? android.app.Application
                        ?: GlobalConfig.getApplication()
                )
                environmentPrepared = true
                AHLog.Logi(TAG, "Environment prepared")
            }
        }
    }

    // ==================== 录音接口实现 ====================

    override fun start(callback: AsrEngine.Callback): Boolean {
        // recording turns true only at the end of a successful initAndStartEngine, so this guard
        // rejects a start while an engine is running; while an init is pending, initLock and the
        // generation decide which engine survives.
        if (recording.get()) {
            AHLog.Logw(TAG, "Already recording")
            return false
        }

        // Replacing the callback means messages already posted by an earlier session reach the new
        // callback unless the state is STOPPED.
        this.callback = callback
        asrState.set(AsrState.IDLE)
        // 自增引擎代数，使旧引擎的过期回调无法被新引擎消费
        val generation = engineGeneration.incrementAndGet()

        AHLog.Logd(TAG, "Starting ASR, generation=$generation")
        // The UI is told recording began before the token fetch; each failure path below posts
        // false to undo this.
        mainHandler.post {
            callback.onStateChanged(true)
        }

        scope.launch {
            try {
                val token = fetchTokenSync()
                ensureEnvironmentPrepared()

                // false covers both an aborted init (state no longer IDLE) and an SDK failure; the
                // IDLE check on the main thread reports an error only in the second case.
                val success = initAndStartEngine(token, generation)
                if (!success) {
                    mainHandler.post {
                        if (asrState.get() == AsrState.IDLE) {
                            callback.onStateChanged(false)
                            callback.onError(-1, "语音服务初始化失败，请稍后再试")
                        }
                    }
                }
            } catch (e: Exception) {
                // Token or environment failures land here; the error is reported unless stopped,
                // so it still reaches the callback in FINISH_TALKING.
                AHLog.Loge(TAG, "Start error: ${e.message}")
                mainHandler.post {
                    if (asrState.get() != AsrState.STOPPED) {
                        callback.onStateChanged(false)
                        callback.onError(-1, "语音识别启动失败")
                    }
                }
            }
        }

        // true means the attempt was queued, not that the engine started; the outcome arrives
        // through the callback.
        return true
    }

    /**
     * Holding initLock means a stop during initAndStartEngine either runs before it, making the
     * init abort on the state check, or after it, acting on the new engine.
     */
    override fun stop(waitForResult: Boolean) {
        // initLock: a stop while initAndStartEngine runs waits for its engine and stops that one.
        synchronized(initLock) {
            AHLog.Logi(TAG, "Stopping ASR... (waitForResult=$waitForResult)")
            // recording is cleared at once in both modes, so isRecording is false right after stop
            // returns.
            recording.set(false)

            // FINISH_TALKING keeps the callback, so the final result (1204) is still delivered
            // after the UI is told recording ended.
            if (waitForResult) {
                // waitForResult=true：发送尾包，等待最终识别结果
                asrState.set(AsrState.FINISH_TALKING)
                mainHandler.post {
                    callback?.onStateChanged(false)
                }
                try {
                    // With no engine yet, nothing is sent, and a pending init aborts because the
                    // state is no longer IDLE.
                    engine?.sendDirective(1100, "")
                } catch (e: Exception) {
                    AHLog.Loge(TAG, "Finish talking error: ${e.message}")
                    // 发送尾包失败也标记为 STOPPED
                    asrState.set(AsrState.STOPPED)
                    // Fallback when directive 1100 throws: state is already STOPPED, so nothing
                    // more reaches the callback, and directive 1001 is sent.
                    try {
                        engine?.sendDirective(1001, "")
                    } catch (ex: Exception) {
                        AHLog.Loge(TAG, "Stop engine error: ${ex.message}")
                    }
                }
            } else {
                // waitForResult=false：直接停止引擎，不处理后续回调
                asrState.set(AsrState.STOPPED)
                // The callback is nulled, so any message still queued finds null even before the
                // STOPPED check.
                callback = null
                try {
                    engine?.sendDirective(1001, "")
                } catch (e: Exception) {
                    AHLog.Loge(TAG, "Stop engine error: ${e.message}")
                }
            }
        }
    }

    override fun isRecording(): Boolean {
        return recording.get()
    }

    /**
     * After release the scope stays cancelled, so a later start on this instance posts
     * onStateChanged(true) but builds no engine.
     */
    override fun release() {
        // initLock: a release while initAndStartEngine runs waits for its engine and frees that one.
        synchronized(initLock) {
            recording.set(false)
            asrState.set(AsrState.STOPPED)
            callback = null

            // 清除 Handler 的所有待执行消息，防止已入队的回调在释放后执行
            mainHandler.removeCallbacksAndMessages(null)

            // 取消协程 scope，停止所有 suspend 任务
            scopeJob.cancel()

            // Same directive-then-destroy order as when initAndStartEngine discards an old engine.
            try {
                engine?.sendDirective(2001, "")
                engine?.destroyEngine()
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Release error: ${e.message}")
            }
            // Set to null even if destroy threw, so this engine is never used again.
            engine = null
            AHLog.Logi(TAG, "VolcengineAsrManager released")
        }
    }

    // ==================== 引擎初始化 ====================

    /**
     * 初始化引擎并启动
     * 每次调用都重新创建引擎
     *
     * 线程安全保证：
     * 1. initLock 保护整个初始化过程
     * 2. 在 lock 内检查 asrState，如果已 STOPPED 则放弃初始化
     * 3. SpeechListener 携带 generation，回调时检查 generation 是否匹配
     *    旧引擎的过期回调因 generation 不匹配被直接丢弃
     */
    private fun initAndStartEngine(token: String, generation: Int): Boolean {
        // initLock keeps two starts from building engines at once. The state check inside it
        // covers a stop (with or without waiting for a result) or release that came while the
        // token was being fetched: no engine is started that nothing would stop.
        synchronized(initLock) {
            // created holds the instance before it is assigned to engine, so the catch can destroy
            // it if any setup call throws.
            var created: SpeechEngine? = null
            try {
                // 如果在获取 Token 期间已被停止/释放，直接放弃初始化
                if (asrState.get() != AsrState.IDLE) {
                    AHLog.Logw(TAG, "Engine init cancelled: already released")
                    return false
                }

                // 停止并销毁旧引擎
                engine?.let {
                    // The previous session's engine is destroyed before a new one is built; its
                    // errors are only logged.
                    try {
                        it.sendDirective(2001, "")
                        it.destroyEngine()
                    } catch (e: Exception) {
                        AHLog.Logw(TAG, "Destroy old engine: ${e.message}")
                    }
                }
                engine = null

                // 新建引擎实例
                val newEngine = SpeechEngineGenerator.getInstance()
                // Assigned to engine only after init and start both succeed, so a failed build
                // leaves engine null.
                created = newEngine

                // 创建引擎
                newEngine.createEngine()

                // 设置引擎参数
                newEngine.setContext(GlobalConfig.getApplication())
                newEngine.setOptionString("engine_name", "asr")
                newEngine.setOptionString("uid", "aichat_doctor_android")
                // Device id is read from UTDevice for the application context.
                newEngine.setOptionString("device_id", UTDevice.getUtdid(GlobalConfig.getApplication()))
                newEngine.setOptionString("appid", APP_ID)
                newEngine.setOptionString("token", token)
                newEngine.setOptionString("resource_id", RESOURCE_ID)
                newEngine.setOptionInt("protocol_type", 1)
                newEngine.setOptionString("asr_address", ASR_ADDRESS)
                newEngine.setOptionString("asr_uri", ASR_URI)
                newEngine.setOptionString("recorder_data_source_type", "Recorder")
                // Audio is captured at 16000 Hz, one channel, with one upload channel.
                newEngine.setOptionInt("sample_rate", 16000)
                newEngine.setOptionInt("channel", 1)
                newEngine.setOptionInt("up_channel", 1)
                // 连接和接收超时
                newEngine.setOptionInt("asr_conn_timeout", 60 * 1000)
                // Both timeouts are 60 * 1000 = 60000 ms.
                newEngine.setOptionInt("asr_recv_timeout", 60 * 1000)
                newEngine.setOptionString("asr_result_type", "single")
                newEngine.setOptionBoolean("asr_enable_ddc", true)
                newEngine.setOptionBoolean("asr_enable_itn", true)
                newEngine.setOptionBoolean("asr_show_nlu_punctuation", true)
                // 最长语音时长 120 秒
                newEngine.setOptionInt("vad_max_speech_duration", 120000)

                // ASR 请求参数
                val reqParams = JSONObject().apply {
                    // These request parameters go to the service as one JSON string through
                    // asr_req_params.
                    put("model_name", "bigmodel")
                    put("end_window_size", 600)
                    put("force_to_speech_time", 1000)
                    // corpus 支持热词表
                    val corpus = JSONObject()
                    // Read when each engine is built, so a change to boostingTableEnabled applies
                    // from the next start.
                    if (boostingTableEnabled) {
                        val tableId = CatchUtils.getVolcAsrBoostingTableId()
                        // An empty table id still sends an empty corpus object.
                        if (tableId.isNotEmpty()) {
                            corpus.put("boosting_table_id", tableId)
                        }
                    }
                    put("corpus", corpus)
                }
                val reqParamsStr = reqParams.toString()
                AHLog.Logd(TAG, "reqParams: $reqParamsStr")
                newEngine.setOptionString("asr_req_params", reqParamsStr)

                // 日志配置：debug 版打开 debug 日志并设置调试目录
                if (BuildConfig.DEBUG) {
                    // Debug builds also set debug_path to the cache directory from
                    // getDebugFileDir.
                    newEngine.setOptionString("log_level", "DEBUG")
                    val debugDir = getDebugFileDir()
                    newEngine.setOptionString("debug_path", debugDir)
                } else {
                    newEngine.setOptionString("log_level", "WARN")
                }

                // 录音文件保存到调试目录
                newEngine.setOptionBoolean("enable_rec_audio_callback", true)
                // Set in every build type, not only in debug builds.
                newEngine.setOptionString("asr_rec_path", getDebugFileDir())

                // 开启录音音量回调
                newEngine.setOptionBoolean("enable_get_volume", true)

                // 初始化引擎
                val initResult = newEngine.initEngine()
                // A nonzero init code destroys the new engine and returns false before any
                // listener is set.
                if (initResult != 0) {
                    AHLog.Loge(TAG, "initEngine failed: $initResult")
                    newEngine.destroyEngine()
                    return false
                }

                // 设置回调监听（每次新建 listener，携带当前 generation）
                // generation 机制确保旧引擎的过期回调不被新引擎消费
                newEngine.setListener(createSpeechListener(generation))

                // 启动引擎
                val startResult = newEngine.sendDirective(1000, "")
                // A nonzero start code destroys the new engine; since engine was already nulled,
                // nothing keeps a reference to it.
                if (startResult != 0) {
                    AHLog.Loge(TAG, "startEngine failed: $startResult")
                    newEngine.destroyEngine()
                    return false
                }

                // 将新引擎实例赋给成员变量
                engine = newEngine
                // The only place recording becomes true.
                recording.set(true)
                AHLog.Logi(TAG, "Engine started")
                return true

            } catch (e: Exception) {
                AHLog.Loge(TAG, "Engine init error: ${e.message}")
                // runCatching swallows a destroy failure, so false is still returned.
                runCatching { created?.destroyEngine() }
                return false
            }
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 解析错误消息并映射为友好提示
     */
    private fun parseErrorMessage(json: String): String {
        // Non-JSON input or an empty err_msg both give the generic retry text.
        return try {
            val obj = JSONObject(json)
            // The code is used only when err_msg is non-empty; err_msg itself is never shown.
            val errMsg = obj.optString("err_msg", "")
            val errCode = obj.optInt("err_code", -1)
            if (errMsg.isNotEmpty()) {
                // Example: {"err_code":1002,"err_msg":"x"} maps to the authentication-failure
                // text; a missing err_code gives -1, which falls to the else branch.
                mapErrorMessage(errCode)
            } else {
                "语音识别异常，请稍后重试"
            }
        } catch (e: Exception) {
            "语音识别异常，请稍后重试"
        }
    }

    /**
     * 错误码映射为友好提示
     */
    private fun mapErrorMessage(errorCode: Int): String {
        // Codes not listed here fall to the generic unavailable text.
        return when (errorCode) {
            1001 -> "语音服务参数异常"
            1002 -> "语音服务鉴权失败"
            1003 -> "语音服务访问超频"
            1005 -> "语音服务繁忙，请稍后再试"
            1010, 1011 -> "音频数据异常"
            1013 -> "未检测到语音输入"
            1020, 1021 -> "语音识别超时，请重试"
            1022 -> "识别过程中发生错误"
            else -> "语音识别暂时不可用，请稍后再试"
        }
    }

    /**
     * 解析识别结果
     */
    private fun parseResult(json: String, isFinal: Boolean) {
        // Runs on the SDK thread; only the callback is posted to the main thread.
        AHLog.Logd(TAG, "parseResult, isFinal:$isFinal result=$json ")
        // 已停止，不处理回调
        if (asrState.get() == AsrState.STOPPED) return
        try {
            val obj = JSONObject(json)
            // A payload without a result object is ignored without any callback.
            val resultObj = obj.optJSONObject("result") ?: return
            val text = resultObj.optString("text", "")

            // Empty partial text is skipped, but a final result is always posted, even empty.
            // Example: {"result":{"text":""}} with isFinal posts ("", true), so the callback
            // learns the session ended.
            if (text.isNotEmpty() || isFinal) {
                mainHandler.post { notifyResult(text, isFinal) }
            }
        } catch (e: Exception) {
            AHLog.Loge(TAG, "Parse result error: ${e.message}, jsonLength=${json.length}")
        }
    }

    /**
     * 通知音量变化（已停止则不回调）
     */
    private fun notifyVolumeChanged(volume: Float) {
        // Checked on the main thread when the post runs, since a stop(false) may have come after
        // posting.
        if (asrState.get() != AsrState.STOPPED) {
            callback?.onVolumeChanged(volume)
        }
    }

    /**
     * 通知识别结果（已停止则不回调）
     */
    private fun notifyResult(text: String, isFinal: Boolean) {
        // Same check as notifyVolumeChanged; results are still delivered in FINISH_TALKING.
        if (asrState.get() != AsrState.STOPPED) {
            callback?.onResult(text, isFinal)
        }
    }

    /**
     * 获取调试文件目录
     */
    private fun getDebugFileDir(): String {
        // Returns the path string from FileUtils and creates the directory if it is missing; the
        // mkdirs result is not checked.
        val dir = FileUtils.getCacheDir(GlobalConfig.getApplication(), "volc_asr")
        val baseDir = File(dir)
        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        return dir
    }
}
