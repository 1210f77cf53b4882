/*
 * Streams microphone PCM into the NativeNui real-time transcriber and delivers partial and final
 * text, volume and errors to an AsrEngine.Callback on the main thread. A process-wide token cache,
 * filled by a blocking MtopBusiness request, feeds initializeSync, which builds one NativeNui
 * engine per instance and rebuilds it once the token is inside its expiry margin. start() either
 * opens a dialog at once or initializes on the IO scope and then opens the dialog from a
 * main-thread post. The SDK then reports STATE_OPEN, which opens AudioRecord, and it pulls audio
 * through onNuiNeedAudioData. stop() and release() set isStopped, close the dialog and free the
 * microphone, and engineGeneration makes stale start() work drop out.
 */
package com.briretec.llm.assistant.main.asr

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.briretec.llm.assistant.main.BuildConfig
import com.briretec.llm.assistant.main.network.MtopBusiness
import com.briretec.llm.assistant.main.network.MtopResult
import com.briretec.llm.assistant.main.network.model.AsrTokenInData
import com.briretec.llm.assistant.main.network.model.AsrTokenOutData
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.main.utils.loge
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import com.taobao.ecoupon.network.IRemoteBusinessRequestListenerCompat
import com.taobao.ecoupon.network.business.RemoteBusiness
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import org.json.JSONObject

/**
 * FunASR 实时语音识别管理器
 *
 * 封装 NativeNui SDK，提供简洁的 ASR 接口
 */
class FunAsrManager(
    private val deviceId: String = "aichat_doctor_android"
) : AsrEngine {

    /**
     * Holds the token cache and its lock, which every instance in the process shares, so a new
     * manager or a rebuilt engine can reuse a token fetched earlier.
     */
    companion object {
        private const val TAG = "FunAsrManager"

        // DashScope ASR 音频格式：16kHz, 单声道, 16bit PCM
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        // 帧大小：40ms = 1280 bytes
        private const val FRAME_SIZE_MS = 40
        /**
         * 16000 samples/s × 2 bytes × 40 ms / 1000 = 1280 bytes. onNuiNeedAudioData never reads
         * more than this per request, and startRecording sizes its buffer to at least four frames
         * (5120 bytes).
         */
        private const val FRAME_BYTES = SAMPLE_RATE * 2 * FRAME_SIZE_MS / 1000 // 1280 bytes

        // token 提前过期时间（秒），预留缓冲避免边界失效
        private const val TOKEN_EXPIRE_ADVANCE_SEC = 60L

        // NUI SDK 音量范围
        private const val MIN_NUI_RMS = -80.0f
        /**
         * onNuiAudioRMSChanged maps vol linearly from [-80, 0] to [0, 1]: -80 gives 0, -40 gives
         * 0.5 and 0 gives 1. Values outside the range are clamped.
         */
        private const val MAX_NUI_RMS = 0.0f

        // DashScope ASR 服务 URL
        private const val SERVICE_URL = "wss://dashscope.aliyuncs.com/api-ws/v1/inference"

        // 热词开关
        @Volatile
        var vocabularyEnabled: Boolean = true

        /**
         * Fallback nls_config for startDialog, used when CatchUtils returns null or returns text
         * that fails to parse as JSON.
         */
        const val DEFAULT_NLS_CONFIG = """{"model":"fun-asr-realtime","sample_rate":16000,"semantic_punctuation_enabled":false,"sr_format":"pcm","vocabulary_id":"vocab-custom-1a9d7526d19a4bedbaba0c79db43f447","custom_header_key":"x-dashscope-funasr-bucket","custom_header_param":"dingtype"}"""

        // 静态 token 缓存，支持 NUI 重启复用
        @Volatile
        private var cachedToken: String? = null

        /**
         * Absolute expiry in epoch seconds, as returned by the server. It is 0 when the response
         * has no expireTime, which makes isTokenValid false.
         */
        @Volatile
        private var tokenExpiresAt: Long = 0

        /**
         * Serializes token fetching, so concurrent callers block and then reuse the first result
         * instead of each sending its own request.
         */
        private val tokenFetchLock = Object()

        /**
         * Assigned only by preloadToken, so repeated preloads don't launch more coroutines.
         * fetchAsrTokenSync itself relies on tokenFetchLock.
         */
        @Volatile
        private var isTokenFetching: Boolean = false

        /**
         * 检查 token 是否有效（未过期）
         */
        private fun isTokenValid(): Boolean {
            if (cachedToken.isNullOrEmpty()) return false
            val now = System.currentTimeMillis() / 1000
            // Treats the token as expired 60 s early. For example, with tokenExpiresAt = 10000 the
            // token is valid only while now is below 9940.
            return now < tokenExpiresAt - TOKEN_EXPIRE_ADVANCE_SEC
        }

        /**
         * 同步获取 ASR token（阻塞调用）
         * 优先返回缓存，缓存过期时才请求 MTOP
         * 只能在后台线程调用，不能在主线程！
         */
        private fun fetchAsrTokenSync(): String {
            // The caller blocks on the network request, which is why the main thread is ruled out.
            // Because the lock is held during the request, other callers wait instead of fetching
            // a second time.
            synchronized(tokenFetchLock) {
                // 进入锁后检查缓存（防止等待期间其他线程已刷新）
                if (isTokenValid()) return cachedToken!!

                // A mutable holder, so the value produced inside runBlocking can be read after
                // runBlocking returns.
                val runner = object {
                    var result: MtopResult<AsrTokenOutData>? = null
                }
                // runBlocking plus suspendCoroutine turns the listener-based request into a
                // blocking call. The thread waits until one of the two listener methods resumes
                // the continuation.
                runBlocking {
                    val mtopBusiness = MtopBusiness()
                    val inData = AsrTokenInData(1)
                    runner.result = suspendCoroutine { continuation ->
                        mtopBusiness.request(
                            inData,
                            AsrTokenOutData::class.java,
                            10000,
                            null,
                            MethodEnum.GET,
                            object : IRemoteBusinessRequestListenerCompat {
                                override fun onSuccessCompat(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    data: Any?,
                                    baseOutDo: MtopResponse?
                                ) {
                                    // The header lookup is wrapped so that a missing header or an
                                    // empty list yields null rather than throwing before resume.
                                    // Without a resume, the blocked thread would never return.
                                    val eagleeyeId = try {
                                        baseOutDo?.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                    // A response whose data is not an AsrTokenOutData is passed on
                                    // with null data, and the empty-token check below rejects it.
                                    continuation.resume(
                                        MtopResult.success(
                                            data as? AsrTokenOutData,
                                            eagleeyeId,
                                            baseOutDo?.retCode,
                                            baseOutDo?.retMsg
                                        )
                                    )
                                }

                                override fun onError(
                                    remoteBusiness: RemoteBusiness?,
                                    requestContext: Any?,
                                    requestType: Int,
                                    baseOutDo: MtopResponse?
                                ) {
                                    baseOutDo?.toString()
                                    val eagleeyeId = try {
                                        baseOutDo?.headerFields?.get("x-eagleeye-id")?.get(0)
                                    } catch (e: Exception) {
                                        loge("safeCall", e)
                                        null
                                    }
                                    // A failure resumes with retCode and retMsg, and retMsg
                                    // becomes part of the exception message below.
                                    continuation.resume(
                                        MtopResult.failure(
                                            null,
                                            baseOutDo?.retCode,
                                            baseOutDo?.retMsg,
                                            eagleeyeId
                                        )
                                    )
                                }
                            }
                        )
                    }
                }

                // Non-null here, because runBlocking returns only after a listener has resumed the
                // continuation.
                val result = runner.result!!
                // Both failure cases throw instead of returning and leave the cache untouched.
                // initializeSync's catch turns them into false, and preloadToken just logs them.
                if (!result.isSuccess) {
                    throw RuntimeException("获取语音服务凭证失败: ${result.retMsg}")
                }
                val outData = result.data
                val token = outData?.token
                val expireTime = outData?.expireTime  // Long 类型：过期时间戳（秒）
                if (token.isNullOrEmpty()) {
                    throw RuntimeException("ASR token 为空")
                }
                // 缓存 token 和过期时间戳
                cachedToken = token
                // A missing expireTime stores 0. The token is still returned this once, but
                // isTokenValid already reports it expired, so the next caller fetches again and
                // initializeSync rebuilds the engine.
                tokenExpiresAt = expireTime ?: 0
                // The logged TTL is expiry minus the current epoch seconds. For example, expiry
                // 5000 with now at 1400 logs 3600s.
                val ttlSec = tokenExpiresAt - System.currentTimeMillis() / 1000
                AHLog.Logi(TAG, "ASR token fetched, expires in ${ttlSec}s")
                return token
            } // end synchronized
        }
    }

    // NUI SDK 实例
    private var nui: NativeNui? = null

    // SDK 初始化状态
    private val isInitialized = AtomicBoolean(false)
    /**
     * Held for the whole initialization, so two start() coroutines can't both create NativeNui
     * instances or both release the old one.
     */
    private val initLock = Any()  // 初始化同步锁，防止并发重复初始化

    // 录音状态
    private val isRecording = AtomicBoolean(false)
    
    // 手动终止标志：stop() 调用后置 true，阻止回调和延迟 Runnable 中的状态通知
    private val isStopped = AtomicBoolean(false)

    // 主线程 Handler
    private val mainHandler = Handler(Looper.getMainLooper())

    // AudioRecord
    private var audioRecord: AudioRecord? = null
    /**
     * Guards audioRecord between onNuiNeedAudioData and stopRecording, so a read never runs on a
     * record that is being stopped and released.
     */
    private val audioLock = Any()

    // 回调
    private var callback: AsrEngine.Callback? = null

    // 协程作用域（在 release() 中取消 job）
    private val scopeJob = SupervisorJob()
    /**
     * Uses the IO dispatcher for the blocking token fetch and initialization. SupervisorJob keeps
     * one failed launch from cancelling the others. Cancelling scopeJob in release() also makes
     * initializeSync give up at its isActive checks.
     */
    private val scope = CoroutineScope(scopeJob + Dispatchers.IO)

    // 引擎世代计数器：每次 start()/release() 递增，用于使旧的 start() 协程失效
    private val engineGeneration = AtomicInteger(0)

    /**
     * 获取调试文件目录（用于保存录音文件）
     */
    private val debugFileDir: String
        get() = FileUtils.getCacheDir(GlobalConfig.getApplication(), "asr")

    /**
     * NativeNui 回调接口
     */
    private val nuiCallback = object : INativeNuiCallback {
        // The SDK drives the microphone through these states. STATE_OPEN is the only place
        // recording starts, and either pause or close stops it.
        override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
            if (BuildConfig.DEBUG) AHLog.Logd(TAG, "onNuiAudioStateChanged: $state")
            when (state) {
                Constants.AudioState.STATE_OPEN -> startRecording()
                Constants.AudioState.STATE_PAUSE,
                Constants.AudioState.STATE_CLOSE -> stopRecording()
                else -> {}
            }
        }

        override fun onNuiEventCallback(
            event: Constants.NuiEvent?,
            resultCode: Int,
            arg2: Int,
            kwsResult: KwsResult?,
            asrResult: AsrResult?
        ) {
            if (BuildConfig.DEBUG) AHLog.Logd(TAG, "onNuiEventCallback: event=$event, resultCode=$resultCode")
            when (event) {
                Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> {
                    AHLog.Logi(TAG, "ASR started")
                }
                Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                    AHLog.Logi(TAG, "ASR complete")
                    // Completion frees the microphone as well, so a session that ends from the
                    // service side does not leave AudioRecord open.
                    stopRecording()
                }
                Constants.NuiEvent.EVENT_SENTENCE_END -> {
                    asrResult?.asrResult?.let {
                        // A sentence end is delivered as final even when its text is empty. Empty
                        // partial results are dropped in parseAsrResult.
                        parseAsrResult(it, true)
                    }
                }
                Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                    asrResult?.asrResult?.let {
                        parseAsrResult(it, false)
                    }
                }
                Constants.NuiEvent.EVENT_ASR_ERROR -> {
                    AHLog.Loge(TAG, "ASR error: $resultCode")
                    // isStopped is read when the posted block runs, not when it is queued, so an
                    // error that arrives just before stop() is still suppressed.
                    mainHandler.post {
                        // 只有非手动 stop() 触发的错误才通知 UI
                        if (!isStopped.get()) {
                            callback?.onError(resultCode, mapErrorMessage(resultCode))
                        }
                    }
                }
                Constants.NuiEvent.EVENT_MIC_ERROR -> {
                    AHLog.Loge(TAG, "Mic error: no audio data for 2 seconds")
                    mainHandler.post {
                        if (!isStopped.get()) {
                            callback?.onError(-1, "未检测到音频输入")
                        }
                    }
                }
                else -> {}
            }
        }

        // isRecording is checked before the lock and again inside it. stopRecording clears the
        // flag first and only then takes the lock, so a reader that passed the first check sees
        // false and returns 0 instead of touching a released record.
        override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
            // 在 synchronized 块内重新检查 audioRecord；无数据或读取出错时返回 0
            if (!isRecording.get()) return 0
            synchronized(audioLock) {
                audioRecord?.let { ar ->
                    if (!isRecording.get()) return 0
                    // Reads at most one 40 ms frame (1280 bytes), even if the SDK asks for more. A
                    // negative AudioRecord error code is reported to the SDK as 0 bytes.
                    val readLen = ar.read(buffer, 0, minOf(len, FRAME_BYTES))
                    if (readLen < 0) {
                        AHLog.Loge(TAG, "AudioRecord.read error: $readLen")
                        return 0
                    }
                    return readLen
                }
            }
            return 0
        }

        override fun onNuiAudioRMSChanged(vol: Float) {
            // 归一化音量值
            val volNorm = ((vol - MIN_NUI_RMS) / (MAX_NUI_RMS - MIN_NUI_RMS)).coerceIn(0f, 1f)
            AHLog.Logd(TAG, "volume: $vol, normalized: $volNorm")
            try {
                // Volume is forwarded only while recording, so updates queued just before the
                // microphone closes are dropped when they run.
                mainHandler.post {
                    if (isRecording.get()) {
                        callback?.onVolumeChanged(volNorm)
                    }
                }
            } catch (e: Exception) {
                // 忽略
            }
        }

        override fun onNuiVprEventCallback(event: Constants.NuiVprEvent?) {
            // 声纹事件，暂不处理
        }

        override fun onNuiLogTrackCallback(level: Constants.LogLevel?, log: String?) {
            if (BuildConfig.DEBUG) AHLog.Logd(TAG, "NUI Log [$level]: $log")
        }
    }

    /**
     * 同步初始化 SDK（token 过期时重新初始化）
     */
    private fun initializeSync(): Boolean {
        // A fast path without the lock. The same check is repeated inside the lock, because
        // another thread may have finished initializing while this one waited.
        if (isInitialized.get() && isTokenValid()) return true

        // 加锁防止并发重复初始化
        synchronized(initLock) {
            if (isInitialized.get() && isTokenValid()) return true

            // 释放旧引擎（token 过期场景）
            if (isInitialized.get() && !isTokenValid()) {
                // An engine built with a token now inside the 60 s margin is released and rebuilt,
                // because the api key is passed only at initialize.
                AHLog.Logi(TAG, "Token expired, re-initializing NUI SDK")
                nui?.release()
                nui = null
                isInitialized.set(false)
            }

            try {
                // 获取 token（fetchAsrTokenSync 内部会检查缓存有效性）
                val apiKey = fetchAsrTokenSync()
                // release() may have cancelled scopeJob while the token request was blocking.
                // Returning here avoids creating an engine for a released manager.
                if (!scopeJob.isActive) return false

                // 创建 NUI 实例
                nui = NativeNui()

                // 构建初始化参数
                val initParams = JSONObject().apply {
                    put("url", SERVICE_URL)
                    put("apikey", apiKey)
                    put("device_id", deviceId)
                    put("service_mode", "1")
                    // Points at the same asr cache directory that getAudioFile later scans.
                    put("debug_path", debugFileDir)
                    put("save_wav", "true")
                    // 20 * 1024 * 1024 = 20,971,520 bytes.
                    put("max_log_file_size", 20 * 1024 * 1024)
                }

                val initParamsStr = initParams.toString()
                val result = nui?.initialize(
                    nuiCallback,
                    initParamsStr,
                    Constants.LogLevel.LOG_LEVEL_INFO,
                    true
                )

                // Any non-zero code counts as failure. isInitialized stays false, so the next
                // start() tries the whole initialization again.
                if (result != 0) {
                    AHLog.Loge(TAG, "NUI initialize failed: $result")
                    nui = null
                    return false
                }

                // A second cancellation check after the initialize call. The new engine is
                // released so that nothing is kept alive after release().
                if (!scopeJob.isActive) {
                    nui?.release()
                    nui = null
                    return false
                }
                isInitialized.set(true)
                AHLog.Logi(TAG, "NUI initialized successfully")
                return true

            } catch (e: Exception) {
                AHLog.Loge(TAG, "Initialize error: ${e.message}")
                nui = null
                return false
            }
        } // end synchronized
    }

    /**
     * 开始识别
     */
    override fun start(callback: AsrEngine.Callback): Boolean {
        // Only a running AudioRecord blocks a new start. A start whose initialization is still
        // pending does not set isRecording, so a second call raises the generation and replaces
        // it.
        if (isRecording.get()) {
            AHLog.Logw(TAG, "Already recording")
            return false
        }

        this.callback = callback
        // Cleared here so that callbacks suppressed by an earlier stop() are delivered again in
        // this session.
        isStopped.set(false)

        // 递增世代号，使之前未完成的 start() 协程在检查时即退出
        val generation = engineGeneration.incrementAndGet()
        AHLog.Logd(TAG, "Starting ASR, generation=$generation")

        // 快速路径：已完成初始化且 token 有效，直接启动
        if (isInitialized.get() && isTokenValid()) {
            // The fast path calls startDialog on the caller's thread and returns its result
            // directly. onStateChanged(true) comes later, from startRecording, once the SDK opens
            // audio.
            return startDialog()
        }

        // 先立即回调 UI 显示录音 UI（零延迟），再在后台完成 SDK 初始化
        mainHandler.post { callback.onStateChanged(true) }

        scope.launch {
            // 检查世代：若在我们启动后引擎被 release() 或新的 start() 替代，立即退出
            if (generation != engineGeneration.get()) {
                AHLog.Logw(TAG, "Start cancelled: generation mismatch")
                return@launch
            }

            // Blocks this IO thread for the token request and SDK initialization, waiting behind
            // initLock if another start is already initializing.
            val initSuccess = initializeSync()

            if (!initSuccess) {
                mainHandler.post {
                    // 初始化失败时通知上层
                    if (!isStopped.get()) {
                        callback.onStateChanged(false)
                        callback.onError(-1, "语音服务初始化失败，请稍后再试")
                    }
                }
                return@launch
            }

            val currentGeneration = generation
            // The generation is compared again on the main thread, because a newer start() or a
            // release() may have happened during initialization.
            mainHandler.post {
                if (!isStopped.get() && currentGeneration == engineGeneration.get()) {
                    if (!startDialog()) {
                        callback.onStateChanged(false)
                    }
                }
            }
        }
        // true means the session has started or is pending. A later failure arrives only through
        // the callback.
        return true
    }

    /**
     * 内部方法：启动 NUI 对话
     */
    private fun startDialog(): Boolean {
        // No callback means stop(false) or release() has run, so nothing is started.
        val cb = callback ?: return false

        // 远端配置无效时回退到默认配置
        val nlsConfig = runCatching { JSONObject(CatchUtils.getFunNlsConfig() ?: DEFAULT_NLS_CONFIG) }
            .getOrElse { e ->
                AHLog.Logw(TAG, "Invalid remote NLS config, use default: ${e.message}")
                JSONObject(DEFAULT_NLS_CONFIG)
            }

        // 设置参数
        val parameters = JSONObject().apply {
            put("service_type", 4)
            // Passed as a nested JSON object under nls_config, not as a string.
            put("nls_config", nlsConfig)
        }

        val paramsStr = parameters.toString()
        // A null nui yields null, which is not 0, so a missing engine also fails here.
        val setParamResult = nui?.setParams(paramsStr)
        if (setParamResult != 0) {
            AHLog.Loge(TAG, "setParams failed: $setParamResult")
            cb.onError(-1, "参数设置失败")
            return false
        }

        // 启动识别
        val startResult = nui?.startDialog(Constants.VadMode.TYPE_P2T, "")
        if (startResult != 0) {
            AHLog.Loge(TAG, "startDialog failed: $startResult")
            cb.onError(-1, "启动识别失败")
            return false
        }

        return true
    }

    /**
     * 释放 ASR 引擎资源
     *
     * - 调用 scopeJob.cancel() 取消所有协程。
     * - 递增世代号，使尚未执行完的 start() 协程失效。
     * - 调用 nui?.release() 释放底层 SDK 资源。
     * - 注意：调用 release() 后，本实例不能再次使用；如需重新使用，请重新创建实例。
     */
    override fun release() {
        // stop(false) runs first, so the dialog and microphone close and the callback is cleared
        // before the engine is freed. Removing pending main-thread messages drops queued results,
        // errors and a posted startDialog.
        stop(false)
        mainHandler.removeCallbacksAndMessages(null)
        callback = null
        scopeJob.cancel()
        // Raising the generation makes any start() coroutine still running for this instance exit
        // at its next generation check.
        engineGeneration.incrementAndGet()
        nui?.release()
        nui = null
        isInitialized.set(false)
        AHLog.Logi(TAG, "FunAsrManager released")
    }

    /**
     * 停止识别
     *
     * @param waitForResult 为 true 时保留 callback 以接收剩余结果；为 false 时立即清空 callback
     */
    override fun stop(waitForResult: Boolean) {
        AHLog.Logi(TAG, "Stopping ASR... (waitForResult=$waitForResult)")
        // Set first, so that errors raised while stopDialog runs are suppressed. stopRecording
        // still posts onStateChanged(false), because that post does not check the flag.
        isStopped.set(true)

        // 1. stopDialog 结束当前会话
        nui?.stopDialog()

        // 2. stopRecording 释放麦克风（加锁防止与 nuiCallback 并发访问）
        stopRecording()

        // 3. 不等待结果时立即清空 callback
        if (!waitForResult) {
            // With waitForResult=true the callback stays set, so a final result that arrives after
            // stopDialog still reaches onResult.
            callback = null
        }
    }

    /**
     * 开始录音
     */
    private fun startRecording() {
        // Keeps a repeated STATE_OPEN from opening a second AudioRecord.
        if (isRecording.get()) return

        // 校验最小缓冲区大小
        val minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
        if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            AHLog.Loge(TAG, "AudioRecord.getMinBufferSize failed: $minBufferSize")
            mainHandler.post {
                callback?.onError(-1, "当前设备不支持录音配置")
            }
            return
        }
        // Uses at least four 40 ms frames. A device minimum of 1280 gives 5120 bytes, while a
        // larger minimum such as 7680 is kept as it is.
        val bufferSize = maxOf(minBufferSize, FRAME_BYTES * 4)

        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            SAMPLE_RATE,
            CHANNEL_CONFIG,
            AUDIO_FORMAT,
            bufferSize
        )
        // Assigned before the state check, so the failure branch can release and clear it.
        audioRecord = record
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            AHLog.Loge(TAG, "AudioRecord initialization failed")
            record.release()
            audioRecord = null
            // 通知 UI：麦克风不可用（可能被其他应用占用）
            mainHandler.post {
                callback?.onError(-1, "麦克风被其他应用占用，请关闭后重试")
            }
            return
        }

        com.alibaba.wireless.security.aopsdk.replace.android.media.AudioRecord.startRecording(record)

        // isRecording is set only after capture starts, and until then onNuiNeedAudioData returns
        // 0.
        isRecording.set(true)
        mainHandler.post {
            if (!isStopped.get()) callback?.onStateChanged(true)
        }
        AHLog.Logi(TAG, "Recording started")
    }

    /**
     * 停止录音
     */
    private fun stopRecording() {
        // compareAndSet makes this idempotent. stop(), STATE_PAUSE, STATE_CLOSE and
        // TRANSCRIBER_COMPLETE can all call it, but only the first call releases the record and
        // posts onStateChanged(false).
        if (!isRecording.compareAndSet(true, false)) return

        // 将 audioRecord 置 null 时加锁，防止与 nuiCallback.onNuiNeedAudioData 并发访问
        synchronized(audioLock) {
            val r = audioRecord
            audioRecord = null
            try {
                r?.stop()
                r?.release()
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Stop recording error: ${e.message}")
            }
        }
        mainHandler.post { callback?.onStateChanged(false) }
        AHLog.Logi(TAG, "Recording stopped")
    }

    /**
     * 打印调试音频文件路径
     */
    fun getAudioFile(key: String) {
        // Looks in the cache subdirectory named by key for the first origin*.wav file and only
        // logs its path. A missing directory makes listFiles return null, and nothing is logged.
        val audioDir = "$debugFileDir${File.separator}$key"
        val dir = File(audioDir)
        val files = dir.listFiles()
        files?.find { it.name.startsWith("origin") && it.name.endsWith(".wav") }?.let {
            AHLog.Logi(TAG, "Audio file: ${it.absolutePath}")
        }
    }

    /**
     * 是否正在录音
     */
    override fun isRecording(): Boolean = isRecording.get()

    /**
     * 异步预热 token（不阻塞调用线程，不负责初始化 SDK）
     *
     * - 预热只拉取 token 到缓存，NUI SDK 延迟到首次录音时初始化
     * - 使用 isTokenFetching 标志防止并发重复请求
     */
    override fun preloadToken() {
        // 已缓存且未过期：无需重复请求
        if (isTokenValid()) return
        // 防止并发重复请求（短并发窗口内多次调用）
        if (isTokenFetching) return
        // Set before the launch. The finally block clears it whether the fetch succeeded or threw,
        // so a failed preload can be retried.
        isTokenFetching = true
        scope.launch {
            try {
                // 仅拉取 token，不初始化 SDK
                fetchAsrTokenSync()
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Preload token failed: ${e.message}")
            } finally {
                isTokenFetching = false
            }
        }
    }

    /**
     * 解析 ASR 结果
     */
    private fun parseAsrResult(resultJson: String, isFinal: Boolean) {
        try {
            // Every level is read through a safe call because any field may be missing. A parse
            // failure logs only the JSON length, not its content.
            val result = JSON.parseObject(resultJson, AsrResultData::class.java)
            // 使用安全调用：各层字段都可能为空
            val text = result?.payload?.output?.sentence?.text ?: ""
            // For example, a partial result with empty text is dropped, while a final result with
            // empty text is still posted as onResult("", true).
            if (text.isNotEmpty() || isFinal) {
                mainHandler.post { callback?.onResult(text, isFinal) }
            }
        } catch (e: Exception) {
            AHLog.Loge(TAG, "Parse ASR result error: ${e.message}, jsonLength=${resultJson.length}")
        }
    }

    /**
     * 映射错误码为用户可读的提示
     */
    private fun mapErrorMessage(errorCode: Int): String = when (errorCode) {
        // Listed SDK codes map to user messages. -1 shares the network message with 240048, and
        // any other code gets the generic text.
        240068 -> "音频输入异常，请检查麦克风"
        240001 -> "语音服务配置异常"
        240002,
        240003,
        240004 -> "语音服务参数异常"
        240044 -> "语音服务暂时无法使用，请稍后再试"
        240050,
        240051 -> "语音服务繁忙，请稍后再试"
        240052 -> "语音识别超时，请重试"
        240048,
        -1 -> "网络连接异常，请检查网络后重试"
        else -> "语音识别暂时不可用，请稍后再试"
    }
}
