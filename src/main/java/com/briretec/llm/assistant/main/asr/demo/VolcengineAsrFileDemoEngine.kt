/*
 * Runs one speech-recognition session at a time over a WAV file, using a SpeechEngine that reads
 * the file as its recorder input, and relays start, volume, partial, final and error events to an
 * AsrEngine.Callback on the main thread. Public calls move a state machine (IDLE, STARTING,
 * RUNNING, FINISHING, then back to IDLE, or RELEASED for good) under lifecycleLock and bump a
 * generation counter. Engine creation, token fetching and teardown run on one single-thread
 * control dispatcher. Every listener and posted callback carries the generation it was made for
 * and is dropped once that generation has moved on, so a newer session never sees an abandoned
 * engine's events. The SDK environment and the access token live in companion fields shared by all
 * instances and are set up lazily.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.briretec.llm.assistant.main.BuildConfig
import com.briretec.llm.assistant.main.asr.AsrEngine
import com.briretec.llm.assistant.main.asr.VolcengineAsrManager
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
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import mtopsdk.mtop.domain.MethodEnum
import mtopsdk.mtop.domain.MtopResponse
import org.json.JSONObject

/**
 * Engine that feeds caller-provided audio files to the SpeechEngine as recorder input.
 */
class VolcengineAsrFileDemoEngine : AsrEngine, AsrFileDemoRecognitionEngine {

    /**
     * Holds shared state: one prepared SDK environment and one cached token serve every instance
     * of this engine.
     */
    companion object {
        private const val TAG = "VolcAsrFileDemoEngine"

        private const val APP_ID = "<VOLC_APP_ID>"
        private const val RESOURCE_ID = "volc.seedasr.sauc.duration"
        private const val ASR_ADDRESS = "wss://openspeech.bytedance.com"
        private const val ASR_URI = "/api/v3/sauc/bigmodel_nostream"
        private const val MAX_SPEECH_DURATION_MS = 120_000
        /**
         * A token counts as expired this many seconds early; with tokenExpiresAt = 10000 it is
         * reused only while the current second is below 9940.
         */
        private const val TOKEN_EXPIRE_ADVANCE_SEC = 60L
        /**
         * createEngine returns this value when no native engine could be created.
         */
        private const val INVALID_ENGINE_HANDLER = -1L

        /**
         * Written only inside fetchTokenSync under tokenFetchLock; volatile so isTokenValid sees
         * the latest value.
         */
        @Volatile
        private var cachedToken: String? = null
        @Volatile
        private var tokenExpiresAt: Long = 0L
        private val tokenFetchLock = Any()
        /**
         * First check of a double-checked flag, so later calls skip environmentLock.
         */
        @Volatile
        private var environmentPrepared = false
        private val environmentLock = Any()
    }

    /**
     * IDLE is the only state in which startFromFile accepts a session; RELEASED is terminal and
     * rejects every call.
     */
    enum class EngineState {
        IDLE,
        STARTING,
        RUNNING,
        FINISHING,
        RELEASED,
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val lifecycleLock = Any()
    /**
     * One thread, so startEngine, the finish directive and destroyEngine run in submission order
     * and never overlap; daemon so it does not keep the process alive.
     */
    private val controlDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { command ->
            Thread(command, "AsrFileDemo-VolcControl").apply { isDaemon = true }
        }.asCoroutineDispatcher()
    /**
     * A supervisor, so one failed launch does not cancel the other queued jobs.
     */
    private val scopeJob = SupervisorJob()
    private val scope = CoroutineScope(scopeJob + controlDispatcher)
    /**
     * Keeps repeated preload calls from queuing more than one preload job at a time.
     */
    private val preloadInProgress = AtomicBoolean(false)

    /**
     * state, generation, callback and engine are read and written only under lifecycleLock.
     */
    private var state = EngineState.IDLE
    /**
     * Incremented on every start, abort and release; work captured with an older value finds a
     * mismatch and does nothing.
     */
    private var generation = 0
    private var callback: AsrEngine.Callback? = null
    private var engine: SpeechEngine? = null

    /**
     * STARTING and FINISHING count as recording too, so callers do not try to start another
     * session while one is still open.
     */
    override fun isRecording(): Boolean =
        synchronized(lifecycleLock) {
            state == EngineState.STARTING ||
                state == EngineState.RUNNING ||
                state == EngineState.FINISHING
        }

    /**
     * Warms up the SDK environment and the token off the caller's thread, so a later start skips
     * that work; errors are only logged.
     */
    override fun preloadEngine() {
        synchronized(lifecycleLock) {
            if (state == EngineState.RELEASED) return
        }
        if (!preloadInProgress.compareAndSet(false, true)) return

        scope.launch {
            try {
                ensureEnvironmentPrepared()
                fetchTokenSync()
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Preload failed: ${e.message}")
            } finally {
                preloadInProgress.set(false)
            }
        }
    }

    override fun preloadToken() {
        preloadEngine()
    }

    /**
     * Microphone input is not offered here: the call always posts an error and returns false.
     */
    override fun start(callback: AsrEngine.Callback): Boolean {
        mainHandler.post { callback.onError(-1, "火山 FILE 模式必须指定 WAV 音频文件") }
        return false
    }

    /**
     * Validates the file synchronously and reports a bad file through a posted onError. A true
     * result means only that the start was queued; the outcome arrives later as
     * onStateChanged(true) or onError.
     */
    override fun startFromFile(audioFile: File, callback: AsrEngine.Callback): Boolean {
        val validationError = validateAudioFile(audioFile)
        if (validationError != null) {
            mainHandler.post { callback.onError(-1, validationError) }
            return false
        }

        val currentGeneration = synchronized(lifecycleLock) {
            // Any state but IDLE refuses the call without a callback, for example a second call
            // while a session is running.
            if (state != EngineState.IDLE) return false
            generation++
            state = EngineState.STARTING
            this.callback = callback
            generation
        }

        scope.launch {
            startEngine(audioFile, currentGeneration)
        }
        return true
    }

    /**
     * Builds a pair of (generation to finish, engine to stop) under the lock, then does the engine
     * work on the control thread.
     */
    override fun stop(waitForResult: Boolean) {
        val pending = synchronized(lifecycleLock) {
            when (state) {
                EngineState.IDLE,
                EngineState.RELEASED -> return

                // startEngine is still working; bumping generation makes its isStarting and
                // install checks fail, so it destroys the engine it built itself. currentEngine is
                // null unless the engine was already installed and the started event has not come
                // yet.
                EngineState.STARTING -> {
                    val currentGeneration = generation
                    val currentEngine = engine
                    generation++
                    state = EngineState.IDLE
                    val currentCallback = callback
                    callback = null
                    engine = null
                    // Only a stop that waits for a result tells the caller the session ended; an
                    // immediate stop stays silent.
                    if (waitForResult && currentCallback != null) {
                        mainHandler.post { currentCallback.onStateChanged(false) }
                    }
                    Pair(currentGeneration, currentEngine)
                }

                // Waiting keeps the session open in FINISHING; the engine then sends its final
                // result, and the stopped event runs completeSession.
                EngineState.RUNNING -> {
                    if (waitForResult) {
                        state = EngineState.FINISHING
                        Pair(generation, engine)
                    } else {
                        val currentGeneration = generation
                        val currentEngine = engine
                        generation++
                        state = EngineState.IDLE
                        callback = null
                        engine = null
                        Pair(currentGeneration, currentEngine)
                    }
                }

                // A finish is already in progress, so a repeated stop does nothing.
                EngineState.FINISHING -> return
            }
        }

        // Re-checked outside the lock, since completeSession, failSession or release may have
        // ended the session in between; in that case the captured engine is stopped and destroyed
        // instead.
        if (waitForResult && isCurrentGeneration(pending.first) && currentState() == EngineState.FINISHING) {
            scope.launch {
                // 1100: finish talking, the final result arrives through the listener
                val endCode = try {
                    // -1000 stands for a missing engine or a thrown directive; any non-zero result
                    // ends the session at once through completeSession, rather than waiting for a
                    // stopped event.
                    pending.second?.sendDirective(1100, "") ?: -1000
                } catch (_: Throwable) {
                    -1000
                }
                if (endCode != 0) {
                    AHLog.Logw(TAG, "Finish talking failed: $endCode")
                    completeSession(pending.first)
                }
            }
        } else {
            scope.launch {
                destroyEngine(pending.second, true)
            }
        }
    }

    /**
     * Terminal: bumps generation so that nothing in flight delivers again, and removes every
     * message still queued on this instance's main handler.
     */
    override fun release() {
        val currentEngine = synchronized(lifecycleLock) {
            if (state == EngineState.RELEASED) return
            generation++
            state = EngineState.RELEASED
            callback = null
            val currentEngine = engine
            engine = null
            currentEngine
        }
        mainHandler.removeCallbacksAndMessages(null)
        // The engine is destroyed inside the last job before the scope is cancelled and the
        // dispatcher closed; jobs launched after this never run.
        scope.launch {
            try {
                destroyEngine(currentEngine, true)
            } finally {
                scopeJob.cancel()
                controlDispatcher.close()
            }
        }
    }

    /**
     * Turns an inspection exception into an error message; null means the file is accepted.
     */
    private fun validateAudioFile(audioFile: File): String? {
        return try {
            validateAudioFile(AsrFileAudioReader.inspect(audioFile))
        } catch (e: Exception) {
            e.message ?: "音频文件无效或不可读取"
        }
    }

    /**
     * Accepts only files that inspect as WAV.
     */
    override fun validateAudioFile(audioInfo: AsrAudioFileInfo): String? {
        return if (audioInfo.kind != AsrAudioFileInfo.Kind.WAV) {
            "火山 FILE 模式仅支持标准 WAV 文件"
        } else null
    }

    /**
     * Runs on the control thread. createdEngine holds the engine until it is installed into the
     * engine field; the finally block destroys whatever is still held, which covers errors and a
     * stop or release that arrives partway through.
     */
    private fun startEngine(audioFile: File, currentGeneration: Int) {
        // Engine that is not yet owned by the session and must be destroyed on exit
        var createdEngine: SpeechEngine? = null
        try {
            ensureEnvironmentPrepared()
            val token = fetchTokenSync()
            // A stop or release during environment setup or the token fetch returns quietly here,
            // before any engine is created.
            if (!isStarting(currentGeneration)) return

            val speechEngine = SpeechEngineGenerator.getInstance()
            createdEngine = speechEngine
            if (speechEngine.createEngine() == INVALID_ENGINE_HANDLER) {
                throw IllegalStateException("创建火山语音引擎失败")
            }

            speechEngine.setContext(GlobalConfig.getApplication())
            configureEngine(speechEngine, token, audioFile)

            val initResult = speechEngine.initEngine()
            if (initResult != 0) throw IllegalStateException("初始化火山语音引擎失败: $initResult")

            speechEngine.setListener(createSpeechListener(currentGeneration))
            // Installation and the generation check happen in one locked step. If the session was
            // abandoned, the engine stays in createdEngine and the finally block destroys it.
            val installed = synchronized(lifecycleLock) {
                if (generation != currentGeneration || state != EngineState.STARTING) {
                    false
                } else {
                    engine = speechEngine
                    createdEngine = null
                    true
                }
            }
            if (!installed) return

            // 1000: start engine
            val startResult = speechEngine.sendDirective(1000, "")
            // Once installed, the engine is owned by the session; failSession clears it and
            // destroys it in its own job, and createdEngine is null, so the finally block skips
            // it.
            if (startResult != 0) throw IllegalStateException("启动火山语音识别失败: $startResult")

            AHLog.Logi(TAG, "FILE engine start requested: ${audioFile.absolutePath}")
        } catch (e: Exception) {
            // failSession is a no-op when the session has already been abandoned, so an aborted
            // start is not reported as an error.
            AHLog.Loge(TAG, "Start failed: ${e.message}")
            failSession(currentGeneration, "火山语音识别启动失败")
        } finally {
            destroyEngine(createdEngine, false)
        }
    }

    /**
     * Must run before initEngine. The "File" data source with recorder_file makes the engine read
     * its audio from the path, declared as 16000 Hz mono; validateAudioFile checks only the WAV
     * kind, not these values.
     */
    private fun configureEngine(speechEngine: SpeechEngine, token: String, audioFile: File) {
        speechEngine.setOptionString("engine_name", "asr")
        speechEngine.setOptionString(
            "device_id",
            UTDevice.getUtdid(GlobalConfig.getApplication())
        )
        speechEngine.setOptionString("uid", "aichat_doctor_android")
        speechEngine.setOptionString("appid", APP_ID)
        speechEngine.setOptionString("token", token)
        speechEngine.setOptionString("resource_id", RESOURCE_ID)
        speechEngine.setOptionInt("protocol_type", 1)
        speechEngine.setOptionString("asr_address", ASR_ADDRESS)
        speechEngine.setOptionString("asr_uri", ASR_URI)

        speechEngine.setOptionString("recorder_data_source_type", "File")
        speechEngine.setOptionString("recorder_file", audioFile.absolutePath)
        speechEngine.setOptionBoolean("enable_check_record_permission", false)
        speechEngine.setOptionInt("sample_rate", 16000)
        speechEngine.setOptionInt("channel", 1)
        speechEngine.setOptionInt("up_channel", 1)

        speechEngine.setOptionInt("asr_conn_timeout", 60000)
        speechEngine.setOptionInt("asr_recv_timeout", 60000)
        speechEngine.setOptionString("asr_result_type", "single")
        speechEngine.setOptionBoolean("asr_enable_ddc", true)
        speechEngine.setOptionBoolean("asr_enable_itn", true)
        speechEngine.setOptionBoolean("asr_show_nlu_punctuation", true)
        speechEngine.setOptionInt("vad_max_speech_duration", MAX_SPEECH_DURATION_MS)
        speechEngine.setOptionBoolean("enable_get_volume", true)
        speechEngine.setOptionString("asr_req_params", buildRequestParams())

        // Debug builds also write SDK logs into a cache directory.
        if (BuildConfig.DEBUG) {
            speechEngine.setOptionString("log_level", "DEBUG")
            speechEngine.setOptionString("debug_path", getDebugFileDirectory())
        } else {
            speechEngine.setOptionString("log_level", "WARN")
        }
    }

    /**
     * With boosting off or an empty table id this yields
     * {"model_name":"bigmodel","end_window_size":600,"force_to_speech_time":1000,"corpus":{}};
     * corpus is always present, and an id is only added inside it.
     */
    private fun buildRequestParams(): String {
        return JSONObject().apply {
            put("model_name", "bigmodel")
            put("end_window_size", 600)
            put("force_to_speech_time", 1000)
            put("corpus", JSONObject().apply {
                if (VolcengineAsrManager.boostingTableEnabled) {
                    val boostingTableId = CatchUtils.getVolcAsrBoostingTableId()
                    if (boostingTableId.isNotEmpty()) {
                        put("boosting_table_id", boostingTableId)
                    }
                }
            })
        }.toString()
    }

    /**
     * Made per session with its generation captured, so events from an older engine fail every
     * generation check. The payload is read as UTF-8 with len capped at the array size; null data
     * or len ≤ 0 gives "".
     */
    private fun createSpeechListener(currentGeneration: Int) = SpeechEngine.SpeechListener { type, data, len ->
        val stringData = if (data != null && len > 0) {
            String(data, 0, minOf(len, data.size), Charsets.UTF_8)
        } else {
            ""
        }

        // Event types not listed here are ignored.
        when (type) {
            // engine started
            1001 ->
                notifyEngineStarted(currentGeneration)

            // engine stopped
            1002 ->
                completeSession(currentGeneration)

            // engine error
            1003 -> {
                AHLog.Loge(TAG, "Engine error: $stringData")
                // The payload's error code becomes a message for the user, and the session fails
                // with it.
                failSession(currentGeneration, parseErrorMessage(stringData))
            }

            // recorder volume level
            1600 -> {
                // A payload that is not a number is dropped.
                stringData.toFloatOrNull()?.let { volume ->
                    dispatchCallback(currentGeneration) { it.onVolumeChanged(volume) }
                }
            }

            // partial result
            1201 -> {
                // Empty payloads are skipped before any JSON parsing.
                if (stringData.isNotEmpty()) {
                    dispatchResult(currentGeneration, stringData, false)
                }
            }

            // final result
            1204 -> {
                if (stringData.isNotEmpty()) {
                    dispatchResult(currentGeneration, stringData, true)
                }
            }
        }
    }

    /**
     * Only STARTING moves to RUNNING; if a stop or an error got there first, the event is ignored.
     * The posted block checks the generation again because it can change before the main thread
     * runs it.
     */
    private fun notifyEngineStarted(currentGeneration: Int) {
        val currentCallback = synchronized(lifecycleLock) {
            if (generation != currentGeneration || state != EngineState.STARTING) {
                null
            } else {
                state = EngineState.RUNNING
                callback
            }
        } ?: return
        mainHandler.post {
            if (canDeliverCallback(currentGeneration)) {
                currentCallback.onStateChanged(true)
            }
        }
    }

    /**
     * Ends a STARTING, RUNNING or FINISHING session. Clearing the fields under the lock means only
     * the first of completeSession, failSession or stop acts on a session. The engine is destroyed
     * without the stop directive.
     */
    private fun completeSession(currentGeneration: Int) {
        val pending = synchronized(lifecycleLock) {
            if (generation != currentGeneration ||
                state == EngineState.IDLE ||
                state == EngineState.RELEASED
            ) {
                return
            }
            val currentCallback = callback ?: return
            val currentEngine = engine
            state = EngineState.IDLE
            callback = null
            engine = null
            Pair(currentCallback, currentEngine)
        }
        mainHandler.post {
            if (canDeliverCallback(currentGeneration)) {
                pending.first.onStateChanged(false)
            }
        }
        scope.launch {
            destroyEngine(pending.second, false)
        }
    }

    /**
     * Like completeSession, but the caller gets onError followed by onStateChanged(false) in one
     * post, and the engine gets the stop directive before it is destroyed.
     */
    private fun failSession(currentGeneration: Int, message: String) {
        val pending = synchronized(lifecycleLock) {
            if (generation != currentGeneration ||
                state == EngineState.IDLE ||
                state == EngineState.RELEASED
            ) {
                return
            }
            val currentCallback = callback ?: return
            val currentEngine = engine
            state = EngineState.IDLE
            callback = null
            engine = null
            Pair(currentCallback, currentEngine)
        }
        mainHandler.post {
            if (canDeliverCallback(currentGeneration)) {
                pending.first.onError(-1, message)
                pending.first.onStateChanged(false)
            }
        }
        scope.launch {
            destroyEngine(pending.second, true)
        }
    }

    /**
     * For example, {"result":{"text":"hi"}} delivers "hi"; results with no text are never
     * delivered.
     */
    private fun dispatchResult(currentGeneration: Int, jsonData: String, isFinal: Boolean) {
        val text = parseResult(jsonData)
        if (text.isEmpty()) return
        dispatchCallback(currentGeneration) { it.onResult(text, isFinal) }
    }

    /**
     * Checks the generation twice: once when the callback is captured, and again on the main
     * thread before the block runs.
     */
    private fun dispatchCallback(
        currentGeneration: Int,
        block: (AsrEngine.Callback) -> Unit
    ) {
        val currentCallback = synchronized(lifecycleLock) {
            if (generation != currentGeneration ||
                state == EngineState.IDLE ||
                state == EngineState.RELEASED
            ) {
                null
            } else {
                callback
            }
        } ?: return
        mainHandler.post {
            if (canDeliverCallback(currentGeneration)) {
                block(currentCallback)
            }
        }
    }

    /**
     * A null engine is a no-op. Every exception is swallowed, so teardown never throws into the
     * control dispatcher or into startEngine's finally block.
     */
    private fun destroyEngine(targetEngine: SpeechEngine?, stopFirst: Boolean) {
        if (targetEngine == null) return
        if (stopFirst) {
            try {
                // 2001: stop engine
                targetEngine.sendDirective(2001, "")
            } catch (_: Throwable) {
            }
        }
        try {
            targetEngine.destroyEngine()
        } catch (_: Throwable) {
        }
    }

    /**
     * Used inside main-thread posts so that a callback queued before a stop, a newer start or a
     * release is dropped.
     */
    private fun canDeliverCallback(currentGeneration: Int): Boolean {
        return synchronized(lifecycleLock) {
            generation == currentGeneration && state != EngineState.RELEASED
        }
    }

    /**
     * Lets stop confirm, outside its locked block, that the session it marked FINISHING is still
     * the current one.
     */
    private fun isCurrentGeneration(currentGeneration: Int): Boolean {
        return synchronized(lifecycleLock) {
            generation == currentGeneration && state != EngineState.RELEASED
        }
    }

    /**
     * True only while this generation is still being started; any stop, completion or release
     * makes it false.
     */
    private fun isStarting(currentGeneration: Int): Boolean {
        return synchronized(lifecycleLock) {
            generation == currentGeneration && state == EngineState.STARTING
        }
    }

    private fun currentState(): EngineState = synchronized(lifecycleLock) { state }

    /**
     * A missing result object or text gives ""; malformed JSON is logged and also gives "".
     */
    private fun parseResult(jsonData: String): String {
        return try {
            JSONObject(jsonData).optJSONObject("result")?.optString("text", "").orEmpty()
        } catch (e: Exception) {
            AHLog.Loge(TAG, "Parse result failed: ${e.message}")
            ""
        }
    }

    /**
     * A missing err_code (read as -1), an unknown code or an unparsable payload all fall back to
     * the default message.
     */
    private fun parseErrorMessage(jsonData: String): String {
        return try {
            when (JSONObject(jsonData).optInt("err_code", -1)) {
                1001 -> "语音服务参数异常"
                1002 -> "语音服务鉴权失败"
                1003 -> "语音服务访问超频"
                1005 -> "语音服务繁忙，请稍后再试"
                1010,
                1011 -> "音频数据异常"
                1013 -> "未检测到语音输入"
                1020,
                1021 -> "语音识别超时，请重试"
                1022 -> "识别过程中发生错误"
                else -> "语音识别暂时不可用，请稍后再试"
            }
        } catch (_: Exception) {
            "语音识别暂时不可用，请稍后再试"
        }
    }

    /**
     * Creates the directory if it is missing and returns its path for the SDK's debug output.
     */
    private fun getDebugFileDirectory(): String {
        val directory = FileUtils.getCacheDir(
            GlobalConfig.getApplication(),
            "volc_asr_file_demo"
        )
        val dir = File(directory)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return directory
    }

    /**
     * Double-checked under environmentLock; a failed preparation throws and leaves the flag false,
     * so the next call tries again.
     */
    private fun ensureEnvironmentPrepared() {
        if (environmentPrepared) return
        synchronized(environmentLock) {
            if (environmentPrepared) return
            val application = GlobalConfig.getApplication()
            // Falls back to the application itself when its applicationContext is not an
            // Application.
            val generalContext = application.applicationContext as? Application ?: application
            if (!SpeechEngineGenerator.PrepareEnvironment(application, generalContext)) {
                throw IllegalStateException("火山语音 SDK 环境初始化失败")
            }
            environmentPrepared = true
        }
    }

    /**
     * Blocks the calling thread; here that is the control thread. The lock means a preload and a
     * start running together make one request, and the second one reuses the cached token.
     * runBlocking with suspendCoroutine turns the callback-based request into a return value.
     */
    private fun fetchTokenSync(): String {
        synchronized(tokenFetchLock) {
            if (isTokenValid()) return cachedToken.orEmpty()
            return runBlocking {
                val result = suspendCoroutine<MtopResult<AsrTokenOutData>> { continuation ->
                    MtopBusiness().request(
                        AsrTokenInData(2),
                        AsrTokenOutData::class.java,
                        10 * 1000,
                        null,
                        MethodEnum.GET,
                        object : IRemoteBusinessRequestListenerCompat {
                            override fun onError(
                                remoteBusiness: RemoteBusiness?,
                                requestContext: Any?,
                                requestType: Int,
                                apiResult: MtopResponse?
                            ) {
                                // The trace id is taken from the response header; a failed header
                                // lookup is logged and leaves it null.
                                val eagleeyeId = try {
                                    apiResult?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.failure(
                                        retCode = apiResult?.retCode,
                                        retMsg = apiResult?.retMsg,
                                        traceId = eagleeyeId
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
                                val eagleeyeId = try {
                                    response?.headerFields?.get("x-eagleeye-id")?.get(0)
                                } catch (e: Exception) {
                                    loge("safeCall", e)
                                    null
                                }
                                continuation.resume(
                                    MtopResult.success(
                                        data = data as? AsrTokenOutData,
                                        traceId = eagleeyeId,
                                        retCode = response?.retCode,
                                        retMsg = response?.retMsg
                                    )
                                )
                            }
                        }
                    )
                }

                // A failed request throws; preloadEngine logs the error, and startEngine fails the
                // session with it.
                if (!result.isSuccess) {
                    throw IllegalStateException("获取语音服务凭证失败: ${result.retMsg}")
                }

                // Missing data or an empty token throws and leaves the cached token and expiry
                // unchanged.
                val tokenData = result.data ?: throw IllegalStateException("ASR token 响应为空")
                val newToken = tokenData.token?.takeIf { it.isNotEmpty() }
                    ?: throw IllegalStateException("ASR token 为空")
                cachedToken = newToken
                // A missing expireTime is stored as 0, which makes isTokenValid reject the token,
                // so it is fetched again on the next call.
                tokenExpiresAt = tokenData.expireTime ?: 0L
                newToken
            }
        }
    }

    /**
     * With tokenExpiresAt = 5000 and a current second of 4950, 4950 < 4940 is false, so the token
     * is fetched again 60 seconds before its expiry.
     */
    private fun isTokenValid(): Boolean {
        val token = cachedToken ?: return false
        val nowSec = System.currentTimeMillis() / 1000L
        return token.isNotEmpty() && nowSec < (tokenExpiresAt - TOKEN_EXPIRE_ADVANCE_SEC)
    }
}
