/*
 * Drives streaming speech recognition through the NUI SDK, feeding it 16 kHz mono PCM from either
 * the microphone or a local audio file paced to real time. A start bumps engineGeneration, then
 * initialises the native instance and opens the dialog on a single control thread, and finally
 * opens audio input. Audio reads, recognition results and terminal events run on SDK threads and
 * are checked against the generation and native epoch, so work from an earlier start is dropped.
 * User callbacks are always posted to the main looper. Shared flags are guarded by lifecycleLock,
 * audioLock and nuiPublishLock, taken in that order when they nest.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.NativeNui
import com.briretec.llm.assistant.main.asr.AsrEngine
import com.briretec.llm.assistant.main.asr.AsrResultData
import com.briretec.llm.assistant.main.utils.CatchUtils
import com.briretec.llm.assistant.xupdate.utils.FileUtils
import com.taobao.selvodor.GlobalConfig
import com.taobao.diandian.util.AHLog
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * Implements AsrEngine over a single NativeNui instance that can be rebuilt when its token nears
 * expiry or after a terminal error.
 */
class AsrFileDemoEngine(
    private val deviceId: String = "aichat_doctor_android",
    private val saveAudioDebugFile: Boolean = true,
) : AsrEngine {

    /**
     * Selects where audio comes from for the current start; startInternal sets it before the
     * generation is bumped.
     */
    enum class AudioInputMode {
        MICROPHONE,
        LOCAL_FILE
    }

    /**
     * The published native instance; it is swapped only under nuiPublishLock so that a release
     * cannot race an initialisation.
     */
    @Volatile
    private var nui: NativeNui? = null
    private var audioRecord: AudioRecord? = null
    private var callback: AsrEngine.Callback? = null
    private var audioFileReader: AsrFileAudioReader? = null
    @Volatile
    private var selectedAudioFile: File? = null
    /**
     * Elapsed-realtime target for the next file frame, so that paceFileAudio spaces reads at the
     * audio's own rate.
     */
    private var nextFileFrameDeadlineMs = 0L
    internal val isRecording = AtomicBoolean(false)
    private val isStarting = AtomicBoolean(false)
    private val isInitialized = AtomicBoolean(false)
    internal val isStopped = AtomicBoolean(false)
    internal val isReleased = AtomicBoolean(false)
    internal val isDialogActive = AtomicBoolean(false)
    internal val acceptAudioInput = AtomicBoolean(false)
    /**
     * Starts true so that nothing reports onStateChanged(false) before the first start;
     * startInternal clears it, and the first terminal path to set it again is the only one that
     * notifies.
     */
    private val isTerminalStateNotified = AtomicBoolean(true)
    internal val isManualStopRequested = AtomicBoolean(false)
    internal val isInputPaused = AtomicBoolean(false)
    /**
     * Bumped by markInputNotPaused so that a pause-only timeout scheduled under an older value
     * does nothing.
     */
    internal val inputPauseEpoch = AtomicInteger(0)
    /**
     * Shared by the EOF and read-error paths, so only one of them acts per start.
     */
    internal val isFileEofHandled = AtomicBoolean(false)
    internal val isTerminalErrorHandled = AtomicBoolean(false)
    /**
     * Guards start, stop, release and terminal transitions; code holding it may take audioLock
     * through closeAudioInput, never the other way round.
     */
    private val lifecycleLock = Any()
    private val initLock = Any()
    @Volatile
    internal var audioInputMode = AudioInputMode.MICROPHONE
    private val audioLock = Any()
    private val filePullLock = Any()
    private val filePacingLock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scopeJob = SupervisorJob()
    /**
     * One daemon thread serialises every native control call (initialize, setParams, startDialog,
     * stopDialog, release), so they never overlap.
     */
    private val nuiControlDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AsrFileDemo-NuiControl").apply {
            isDaemon = true
        }
    }.asCoroutineDispatcher()
    private val scope = CoroutineScope(scopeJob + nuiControlDispatcher)
    /**
     * Incremented by each start, by stop without waiting, by stop during a pending start and by
     * release; posted work captures it and quits if it no longer matches.
     */
    internal val engineGeneration = AtomicInteger(0)

    /**
     * Gives each native initialisation a fresh positive epoch; activeNativeEpoch holds the
     * published one and is reset to 0 whenever that instance is detached or fails.
     */
    private val nativeEpochCounter = AtomicInteger(0)
    internal val activeNativeEpoch = AtomicInteger(0)
    private val nuiPublishLock = Any()
    companion object {
        private const val TAG = "AsrFileDemoEngine"
        private const val SERVICE_URL = "wss://dashscope.aliyuncs.com/api-ws/v1/inference"
        private const val SAMPLE_RATE = 16000
        private const val FRAME_SIZE_MS = 40
        // 16000 samples/s × 2 bytes × 40 ms / 1000 = 1280 bytes, the cap on every single read.
        private const val FRAME_BYTES = SAMPLE_RATE * 2 * FRAME_SIZE_MS / 1000
        private const val DEBUG_BUILD_TYPE = "debug"
        private const val DIALOG_FINISH_TIMEOUT_MS = 10_000L
        private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        // Token state is shared by all engine instances because it lives in the companion object.
        @Volatile
        internal var cachedToken: String? = null
        @Volatile
        internal var tokenExpiresAt: Long = 0
        @Volatile
        private var isTokenFetching: Boolean = false
        private const val TOKEN_EXPIRE_ADVANCE_SEC = 60L

        private val tokenFetchLock = Any()

        @Volatile
        var vocabularyEnabled: Boolean = true

        // A token counts as valid only until 60 s before expiry; with tokenExpiresAt = 1000 s it
        // stops being valid at 940 s, forcing a refresh early.
        private fun isTokenValid(): Boolean {
            val token = cachedToken
            if (token.isNullOrEmpty()) return false
            val nowSec = System.currentTimeMillis() / 1000
            return nowSec < tokenExpiresAt - TOKEN_EXPIRE_ADVANCE_SEC
        }

        // Double-checks validity under tokenFetchLock so concurrent callers fetch once;
        // runBlocking blocks the caller, which in this class is the control thread.
        private fun fetchAsrTokenSync(): String {
            synchronized(tokenFetchLock) {
                if (isTokenValid()) return cachedToken!!

                return runBlocking { AsrFileDemoEngineTokenFetch.fetchAsrTokenInner() }
            }
        }
    }

    /**
     * Reports an audio-input start failure as a terminal error, but only if this start is still
     * current and still wants input.
     */
    private fun failAudioInputStart(message: String, generation: Int, inputMode: AudioInputMode) {
        synchronized(lifecycleLock) {
            if (!canAcceptAudioInput(generation, inputMode)) {
                return
            }

            isStarting.set(false)
            handleTerminalError(-1, message, expectedGeneration = generation)
        }
    }

    /**
     * Turns an I/O error during a file read into a terminal error once per start; a later EOF is
     * then ignored because the shared flag is already set.
     */
    private fun scheduleFileReadError(message: String, generation: Int) {
        if (generation != engineGeneration.get() ||
            audioInputMode != AudioInputMode.LOCAL_FILE
        ) {
            return
        }
        if (!isFileEofHandled.compareAndSet(false, true)) {
            return
        }

        handleTerminalError(-1, message, expectedGeneration = generation)
    }

    /**
     * Adds the generation and input-mode match to the state check, so a reader or recorder from an
     * older start cannot pass.
     */
    internal fun canAcceptAudioInput(
        generation: Int,
        inputMode: AudioInputMode,
    ): Boolean =
        generation == engineGeneration.get() &&
            inputMode == audioInputMode &&
            canAcceptAudioInput()

    /**
     * Rolls back a start that failed before or during the native dialog start, then posts
     * onStateChanged(false) and, unless the user stopped it, an error.
     */
    private fun handleDialogStartFailure(
        generation: Int,
        failureCallback: AsrEngine.Callback?,
        message: String,
    ) {
        val shouldNotifyError = synchronized(lifecycleLock) {
            if (isReleased.get() || generation != engineGeneration.get()) {
                return
            }

            isStarting.set(false)
            isDialogActive.set(false)
            acceptAudioInput.set(false)
            // Marking the terminal notification as done stops finishDialogOnMain from sending a
            // second onStateChanged(false) for this start.
            isTerminalStateNotified.set(true)
            !isManualStopRequested.get()
        }

        // The generation and stopped checks run again on the main thread because stop or release
        // may have run after the lock was dropped.
        mainHandler.post {
            if (isReleased.get() || isStopped.get() || generation != engineGeneration.get()) {
                return@post
            }

            failureCallback?.onStateChanged(false)
            if (shouldNotifyError) {
                failureCallback?.onError(-1, message)
            }
        }
    }

    /**
     * Cache subdirectory handed to the SDK as its debug and saved-audio path; getAudioFile looks
     * there as well.
     */
    private fun getDebugFileDir(): String {
        return FileUtils.getCacheDir(GlobalConfig.getApplication(), "asr")
    }

    /**
     * Input is accepted only while a dialog is active and accepting; startDialog sets both flags
     * and every finish, stop, EOF or error path clears acceptAudioInput.
     */
    internal fun canAcceptAudioInput(): Boolean {
        return !isReleased.get() &&
            !isStopped.get() &&
            isDialogActive.get() &&
            acceptAudioInput.get()
    }

    /**
     * Each native instance gets a callback bound to its own epoch, so events can be tied to the
     * instance that raised them.
     */
    private fun createNuiCallback(nativeEpoch: Int): INativeNuiCallback = AsrFileDemoEngineNuiCallback(nativeEpoch, this)

    /**
     * Unpublishes the native instance and hands it back, so the caller can stop and release it
     * outside the lock; the next start must initialise again.
     */
    private fun detachNuiForReinitialize(): NativeNui? {
        return synchronized(nuiPublishLock) {
            val staleNui = nui
            nui = null
            activeNativeEpoch.set(0)
            isInitialized.set(false)
            staleNui
        }
    }

    /**
     * Ends the dialog once for this generation: it closes audio input and emits
     * onStateChanged(false) at most once, skipping the callback when stop() discarded results.
     */
    private fun finishDialogOnMain(generation: Int) {
        synchronized(lifecycleLock) {
            if (isReleased.get() || generation != engineGeneration.get()) {
                return
            }
            if (!isDialogActive.get()) {
                return
            }

            markInputNotPaused()
            // compareAndSet rather than set, so that two finish paths racing here (timeout and
            // normal completion, say) do the teardown only once.
            if (!isDialogActive.compareAndSet(true, false)) {
                return
            }

            acceptAudioInput.set(false)
            isStarting.set(false)
            closeAudioInput()
            if (!isTerminalStateNotified.compareAndSet(false, true)) {
                return
            }

            val currentCallback = callback
            if (!isStopped.get() && generation == engineGeneration.get()) {
                currentCallback?.onStateChanged(false)
            }
        }
    }

    /**
     * Terminal failure path, handled at most once per start: the first phase runs under the lock
     * and stops input at once, and the second, on the main thread, tears down the native instance
     * and notifies.
     */
    internal fun handleTerminalError(
        errorCode: Int,
        message: String,
        notifyCallback: Boolean = true,
        expectedGeneration: Int = engineGeneration.get(),
    ) {
        val currentCallback = synchronized(lifecycleLock) {
            if (isReleased.get() || expectedGeneration != engineGeneration.get()) {
                return
            }
            if (!isTerminalErrorHandled.compareAndSet(false, true)) {
                return
            }

            markInputNotPaused()
            acceptAudioInput.set(false)
            // Clearing the active epoch right away stops further events from the failed instance
            // from acting while the main-thread phase is still pending.
            activeNativeEpoch.set(0)
            isInitialized.set(false)
            callback
        }

        mainHandler.post {
            val shouldNotify = synchronized(lifecycleLock) {
                if (isReleased.get() || expectedGeneration != engineGeneration.get()) {
                    return@post
                }
                val wasDialogActive = isDialogActive.get()
                // The instance is detached on the main thread and then stopped and released on the
                // control thread, so native teardown never blocks the UI.
                val staleNui = detachNuiForReinitialize()
                wasDialogActive to staleNui
            }

            val (wasDialogActive, staleNui) = shouldNotify
            scope.launch {
                runCatching { staleNui?.stopDialog() }
                runCatching { staleNui?.release() }
            }

            // The error reaches the user only if a dialog was really running and the user had not
            // asked to stop; either way the dialog is finished afterwards.
            if (wasDialogActive &&
                notifyCallback &&
                !isManualStopRequested.get() &&
                !isStopped.get() &&
                expectedGeneration == engineGeneration.get()
            ) {
                currentCallback?.onError(errorCode, message)
            }
            finishDialogOnMain(expectedGeneration)
        }
    }

    /**
     * Makes sure a NativeNui with a fresh token is published; called on the control thread. A
     * lock-free fast path comes first, then a double check under initLock.
     */
    private fun initializeSync(): Boolean {
        if (isReleased.get()) {
            return false
        }

        if (isInitialized.get() && isTokenValid()) {
            return true
        }

        synchronized(initLock) {
            if (isReleased.get()) {
                return false
            }
            if (isInitialized.get() && isTokenValid()) {
                return true
            }

            // An instance whose token is about to expire is thrown away and rebuilt, because the
            // key is passed only at initialise time.
            if (isInitialized.get() && !isTokenValid()) {
                AHLog.Logi(TAG, "Token expired, re-initializing NUI SDK")
                val staleNui = detachNuiForReinitialize()
                runCatching { staleNui?.release() }
            }

            var initializingNui: NativeNui? = null
            return try {
                val token = fetchAsrTokenSync()
                if (isReleased.get()) {
                    return false
                }

                initializingNui = NativeNui()
                // The epoch is taken before initialise so that the callback registered with this
                // instance already carries it.
                val nativeEpoch = nativeEpochCounter.incrementAndGet()
                val initParams = JSONObject().apply {
                    put("url", SERVICE_URL)
                    put("apikey", token)
                    put("device_id", deviceId)
                    put("service_mode", "1")
                    put("debug_path", getDebugFileDir())
                    put("save_wav", saveAudioDebugFile.toString())
                    put("max_log_file_size", 20 * 1024 * 1024)
                }.toString()

                val ret = initializingNui.initialize(
                    createNuiCallback(nativeEpoch),
                    initParams,
                    Constants.LogLevel.LOG_LEVEL_INFO,
                    true
                )

                if (ret != 0) {
                    AHLog.Loge(TAG, "NUI initialize failed: $ret")
                    runCatching { initializingNui.release() }
                    return false
                }

                var previousNui: NativeNui? = null
                // Publishing rechecks release under nuiPublishLock; release() detaches under the
                // same lock, so an instance built during release is freed here rather than leaked.
                val published = synchronized(nuiPublishLock) {
                    if (isReleased.get()) {
                        return@synchronized false
                    }

                    previousNui = nui
                    nui = initializingNui
                    activeNativeEpoch.set(nativeEpoch)
                    isInitialized.set(true)
                    true
                }

                if (!published) {
                    runCatching { initializingNui.release() }
                    return false
                }

                // Releases any instance that was replaced, which can only happen if one was
                // published between the detach above and this point.
                if (previousNui !== initializingNui) {
                    runCatching { previousNui?.release() }
                }
                AHLog.Logi(TAG, "NUI initialized successfully")
                true
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Initialize error: ${e.message}")
                runCatching { initializingNui?.release() }
                false
            }
        }
    }

    /**
     * Maps SDK error codes to user-facing messages; -1, which this class uses for its own
     * failures, shares the network message, and unknown codes get a generic one.
     */
    internal fun mapErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            240050, 240051 -> "语音服务繁忙，请稍后再试"
            240048, -1 -> "网络连接异常，请检查网络后重试"
            240068 -> "音频输入异常，请检查麦克风"
            240001 -> "语音服务配置异常"
            240002, 240003, 240004 -> "语音服务参数异常"
            240052 -> "语音识别超时，请重试"
            240044 -> "语音服务暂时无法使用，请稍后再试"
            else -> "语音识别暂时不可用，请稍后再试"
        }
    }

    /**
     * Clears the pause flag and bumps the epoch, so any pause timeout already scheduled no longer
     * matches.
     */
    internal fun markInputNotPaused() {
        isInputPaused.set(false)
        inputPauseEpoch.incrementAndGet()
    }

    /**
     * Clears isStarting and tells the callback that audio is flowing, but only if this start still
     * accepts input once the post runs.
     */
    private fun notifyAudioInputStarted(
        generation: Int,
        inputMode: AudioInputMode,
    ) {
        val currentCallback = synchronized(lifecycleLock) {
            if (generation != engineGeneration.get() ||
                inputMode != audioInputMode ||
                isReleased.get()
            ) {
                return
            }

            isStarting.set(false)
            callback
        }

        mainHandler.post {
            if (canAcceptAudioInput(generation, inputMode)) {
                currentCallback?.onStateChanged(true)
            }
        }
    }

    // Throttles file reads so that audio is fed at real-time speed.
    private fun paceFileAudio(bytesRead: Int) {
        // Two bytes per mono 16-bit sample, so 32000 bytes are one second of audio.
        val bytesPerSecond = SAMPLE_RATE * 2L
        synchronized(filePacingLock) {
            // For example, 1280 bytes × 1000 / 32000 = 40 ms; a tiny read that rounds to 0 ms
            // still moves the deadline by 1 ms.
            val delayMs = (bytesRead * 1000L / bytesPerSecond).coerceAtLeast(1L)
            nextFileFrameDeadlineMs += delayMs

            val now = SystemClock.elapsedRealtime()
            val sleepMs = nextFileFrameDeadlineMs - now
            if (sleepMs > 0) {
                SystemClock.sleep(sleepMs)
            } else {
                // When reads fall behind, the deadline snaps to now instead of staying in the
                // past, so the stream does not burst to catch up.
                nextFileFrameDeadlineMs = now
            }
        }
    }

    /**
     * Extracts the sentence text from the SDK JSON with fastjson; empty text is dropped, and
     * sentence_end falls back to the flag the SDK callback passed in.
     */
    internal fun parseAsrResult(resultJson: String, callbackSentenceEnd: Boolean, generation: Int) {
        try {
            val resultData = JSON.parseObject(resultJson, AsrResultData::class.java)
            val text = resultData?.payload?.output?.sentence?.text ?: ""
            val sentenceEnd = resultData?.payload?.output?.sentence?.sentence_end
                ?: callbackSentenceEnd
            if (text.isNotEmpty()) {
                val currentCallback = callback
                mainHandler.post {
                    // Results are dropped after stop(false) or release and for any older
                    // generation, but still delivered during stop(true) while the final result is
                    // awaited.
                    if (isReleased.get() || isStopped.get()) {
                        return@post
                    }
                    if (generation == engineGeneration.get()) {
                        currentCallback?.onResult(text, sentenceEnd)
                    }
                }
            }
        } catch (e: Exception) {
            // Only the length is logged, so recognised text stays out of the log.
            AHLog.Loge(
                TAG,
                "Parse ASR result error: ${e.message}, jsonLength=${resultJson.length}"
            )
        }
    }

    /**
     * Pull source for file audio on the SDK's audio thread. filePullLock serialises pulls, while
     * audioLock covers only the read itself, so the pacing sleep never blocks closeAudioInput.
     */
    internal fun readFileAudio(buffer: ByteArray, len: Int, generation: Int): Int = synchronized(filePullLock) {
        val reader = try {
            synchronized(audioLock) {
                if (!canAcceptAudioInput(generation, AudioInputMode.LOCAL_FILE)) {
                    return 0
                }
                val currentReader = audioFileReader ?: return 0
                if (!isRecording.get()) {
                    return 0
                }
                // Reads at most one 1280-byte frame, whatever len the SDK asks for.
                currentReader to currentReader.read(buffer, 0, len.coerceAtMost(FRAME_BYTES))
            }
        } catch (e: IOException) {
            AHLog.Loge(TAG, "Read ASR audio file failed: ${e.message}")
            scheduleFileReadError(e.message ?: "读取音频文件失败", generation)
            return 0
        }

        val (currentReader, read) = reader
        return when {
            read > 0 -> {
                paceFileAudio(read)
                // After the sleep the reader's identity is checked again; if input was closed or
                // restarted in the meantime the bytes are thrown away and 0 is returned.
                synchronized(audioLock) {
                    if (generation == engineGeneration.get() &&
                        isRecording.get() &&
                        audioFileReader === currentReader
                    ) {
                        read
                    } else {
                        0
                    }
                }
            }

            // A negative count is treated as end of file, which triggers a graceful stop of the
            // dialog.
            read < 0 -> {
                scheduleFileEof(generation)
                0
            }

            else -> 0
        }
    }

    /**
     * Pull source for microphone audio; AudioRecord's negative error codes are logged and returned
     * as 0 bytes so they never reach the SDK as lengths.
     */
    internal fun readMicrophoneAudio(buffer: ByteArray, len: Int): Int = synchronized(audioLock) {
        val currentRecord = audioRecord ?: return 0
        if (!isRecording.get()) {
            return 0
        }
        val read = currentRecord.read(buffer, 0, len.coerceAtMost(FRAME_BYTES))
        if (read < 0) {
            AHLog.Loge(TAG, "AudioRecord.read error: $read")
            return 0
        }
        return read
    }

    /**
     * Stops input at once and leaves the dialog teardown to the main thread.
     */
    internal fun requestDialogFinish(generation: Int) {
        markInputNotPaused()
        acceptAudioInput.set(false)
        mainHandler.post {
            finishDialogOnMain(generation)
        }
    }

    /**
     * Backstop that tears the dialog down after 10 s if it is still active for this generation.
     * With onlyWhileInputPaused it fires only if input is still paused with the same pause epoch.
     */
    internal fun scheduleDialogFinishTimeout(
        generation: Int,
        notifyTimeoutError: Boolean,
        onlyWhileInputPaused: Boolean = false,
        expectedPauseEpoch: Int = -1,
    ) {
        mainHandler.postDelayed({
            val shouldTimeout = synchronized(lifecycleLock) {
                if (isReleased.get() || !isDialogActive.get() || generation != engineGeneration.get()) {
                    return@synchronized null
                }
                if (onlyWhileInputPaused &&
                    (!isInputPaused.get() || expectedPauseEpoch != inputPauseEpoch.get())
                ) {
                    return@synchronized null
                }
                // The instance is detached under the lock, so a late final event from it can no
                // longer act once the timeout has fired.
                detachNuiForReinitialize() to callback
            }
            // null means the dialog already ended, moved to another generation, or left the paused
            // state it was waiting on.
            val (staleNui, timeoutCallback) = shouldTimeout ?: return@postDelayed

            AHLog.Logw(TAG, "Timed out waiting for ASR dialog completion")
            if (notifyTimeoutError &&
                !isManualStopRequested.get() &&
                !isStopped.get() &&
                generation == engineGeneration.get()
            ) {
                val message = if (onlyWhileInputPaused) {
                    "音频输入恢复超时"
                } else {
                    "等待最终识别结果超时"
                }
                timeoutCallback?.onError(-1, message)
            }
            scope.launch {
                runCatching { staleNui?.stopDialog() }
                runCatching { staleNui?.release() }
            }
            finishDialogOnMain(generation)
        }, DIALOG_FINISH_TIMEOUT_MS)
    }

    /**
     * Handles end of file once per start: input stops, and after main-thread checks the control
     * thread asks the SDK to stop so the final result can still arrive.
     */
    private fun scheduleFileEof(generation: Int) {
        if (generation != engineGeneration.get() || audioInputMode != AudioInputMode.LOCAL_FILE) {
            return
        }
        if (!isFileEofHandled.compareAndSet(false, true)) {
            return
        }

        markInputNotPaused()
        acceptAudioInput.set(false)
        // The instance is captured now, and stopDialog runs only if that same instance is still
        // published on the control thread.
        val currentNui = nui
        mainHandler.post {
            if (isReleased.get() ||
                isStopped.get() ||
                !isDialogActive.get() ||
                generation != engineGeneration.get()
            ) {
                return@post
            }
            AHLog.Logi(TAG, "Local audio reached EOF, stopping dialog")

            scope.launch {
                if (isReleased.get() ||
                    generation != engineGeneration.get() ||
                    !isDialogActive.get() ||
                    nui !== currentNui
                ) {
                    return@launch
                }

                val ret = currentNui?.stopDialog()
                AHLog.Logi(TAG, "File stopDialog returned: ret=$ret")
                // The timeout is armed with notifyTimeoutError false, so a missing final result
                // after EOF just ends the dialog quietly.
                scheduleDialogFinishTimeout(generation, notifyTimeoutError = false)
            }
        }
    }

    /**
     * Opens the input that matches the current mode; it does nothing unless the current start has
     * an active, accepting dialog.
     */
    internal fun startAudioInput() {
        val generation = engineGeneration.get()
        val inputMode = audioInputMode
        if (!canAcceptAudioInput(generation, inputMode)) {
            return
        }

        when (inputMode) {
            AudioInputMode.MICROPHONE -> startMicrophoneRecording(generation, inputMode)
            AudioInputMode.LOCAL_FILE -> startFilePlayback(generation, inputMode)
        }
    }

    /**
     * Marks the dialog active before configuring the SDK, so audio pulls that begin during
     * startDialog are accepted; setParams or startDialog failures roll this back.
     */
    private fun startDialog(generation: Int) {
        val dialogState = synchronized(lifecycleLock) {
            if (isReleased.get() || isStopped.get() || generation != engineGeneration.get()) {
                return
            }

            val currentCallback = callback ?: return
            val currentNui = nui
            if (currentNui == null) {
                return@synchronized null
            }

            isDialogActive.set(true)
            acceptAudioInput.set(true)
            currentNui to currentCallback
        }

        if (dialogState == null) {
            handleDialogStartFailure(generation, callback, "语音服务未初始化")
            return
        }

        val (currentNui, currentCallback) = dialogState
        val defaultNlsConfig =
            "{\"model\":\"fun-asr-realtime\",\"sample_rate\":16000,\"semantic_punctuation_enabled\":false,\"sr_format\":\"pcm\",\"vocabulary_id\":\"vocab-custom-YOUR_VOCABULARY_ID\",\"custom_header_key\":\"x-dashscope-funasr-bucket\",\"custom_header_param\":\"dingtype\"}"

        // The NLS config comes from CatchUtils when present; a null value or one that fails JSON
        // parsing falls back to the built-in default.
        val nlsObject = try {
            val apolloConfig = CatchUtils.getFunNlsConfig()
            if (apolloConfig != null) {
                JSONObject(apolloConfig)
            } else {
                JSONObject(defaultNlsConfig)
            }
        } catch (e: Throwable) {
            JSONObject(defaultNlsConfig)
        }

        val lastParam = JSONObject().apply {
            put("service_type", 4)
            put("nls_config", nlsObject)
        }.toString()

        val paramsRet = runCatching { currentNui.setParams(lastParam) }.getOrElse { e ->
            AHLog.Loge(TAG, "setParams exception: ${e.message}")
            -1
        }
        if (paramsRet != 0) {
            AHLog.Loge(TAG, "setParams failed: $paramsRet")
            handleDialogStartFailure(generation, currentCallback, "参数设置失败")
            return
        }

        // A stop or release may have happened during setParams, so this is checked again before
        // the dialog starts.
        val canStartDialog = synchronized(lifecycleLock) {
            !isReleased.get() && !isStopped.get() && generation == engineGeneration.get()
        }
        if (!canStartDialog) {
            return
        }

        val startDialogStartTime = SystemClock.elapsedRealtime()
        val ret = runCatching {
            currentNui.startDialog(Constants.VadMode.TYPE_P2T, "")
        }.getOrElse { e ->
            AHLog.Loge(TAG, "startDialog exception: ${e.message}")
            -1
        }
        AHLog.Logi(
            TAG,
            "startDialog finished: result=$ret, cost=${SystemClock.elapsedRealtime() - startDialogStartTime}ms, thread=${Thread.currentThread().name}"
        )

        if (ret != 0) {
            AHLog.Loge(TAG, "startDialog failed: $ret")
            handleDialogStartFailure(generation, currentCallback, "启动识别失败")
            return
        }
    }

    /**
     * Opens the selected file under audioLock and publishes it as the active reader; errors are
     * reported after the lock is dropped, because failAudioInputStart takes lifecycleLock.
     */
    private fun startFilePlayback(generation: Int, inputMode: AudioInputMode) {
        var startError: String? = null

        val reader = synchronized(audioLock) {
            if (!canAcceptAudioInput(generation, inputMode) || isRecording.get()) {
                return
            }

            val file = selectedAudioFile
            if (file == null) {
                startError = "未选择音频文件"
                return@synchronized null
            }

            val createdReader = try {
                AsrFileAudioReader.open(file)
            } catch (e: IOException) {
                AHLog.Loge(TAG, "Open ASR audio file failed: ${e.message}")
                startError = e.message ?: "音频文件格式不支持"
                return@synchronized null
            }
            // Opening the file can be slow, so the start is checked again and a reader that is no
            // longer wanted is closed.
            if (!canAcceptAudioInput(generation, inputMode)) {
                runCatching { createdReader.close() }
                return
            }

            audioFileReader = createdReader
            isFileEofHandled.set(false)
            // Pacing starts from now, so the first frame is due one frame duration after playback
            // begins.
            synchronized(filePacingLock) {
                nextFileFrameDeadlineMs = SystemClock.elapsedRealtime()
            }
            isRecording.set(true)
            createdReader
        }
        startError?.let { message ->
            failAudioInputStart(message, generation, inputMode)
            return
        }
        val currentReader = reader ?: return

        notifyAudioInputStarted(generation, inputMode)
        AHLog.Logi(
            TAG,
            "Local audio started: type=${currentReader.info.kind}, duration=${currentReader.info.durationMillis}ms"
        )
    }

    /**
     * Common entry for start and startFromFile: it rejects overlapping starts, records per-start
     * state, bumps the generation, then initialises and starts the dialog on the control thread.
     */
    private fun startInternal(
        inputMode: AudioInputMode,
        audioFile: File?,
        callback: AsrEngine.Callback,
    ): Boolean {
        val generation = synchronized(lifecycleLock) {
            if (isReleased.get() || isDialogActive.get() || isRecording.get() || isStarting.get()) {
                AHLog.Logw(TAG, "ASR is released or another dialog is active")
                return false
            }
            if (inputMode == AudioInputMode.LOCAL_FILE) {
                // A missing or unreadable file is rejected at once, and the error is posted only
                // if no other start has begun by then.
                val fileIsUsable = audioFile != null && audioFile.isFile && audioFile.canRead()
                if (!fileIsUsable) {
                    val generation = engineGeneration.get()
                    mainHandler.post {
                        if (!isReleased.get() && generation == engineGeneration.get() && !isStarting.get() && !isDialogActive.get()) {
                            callback.onError(-1, "音频文件不存在或不可读取")
                        }
                    }
                    return false
                }
            }

            isStarting.set(true)
            audioInputMode = inputMode
            selectedAudioFile = audioFile
            isFileEofHandled.set(false)
            isTerminalErrorHandled.set(false)
            isTerminalStateNotified.set(false)
            isManualStopRequested.set(false)
            markInputNotPaused()
            acceptAudioInput.set(false)
            this.callback = callback
            isStopped.set(false)
            // The incremented value becomes this start's generation, because it is the last
            // expression of the synchronized block.
            engineGeneration.incrementAndGet()
        }
        AHLog.Logd(TAG, "Starting ASR, generation=$generation")

        if (isReleased.get() || generation != engineGeneration.get()) {
            return false
        }

        // Microphone mode reports active right away; file mode waits until the reader opens,
        // through notifyAudioInputStarted.
        if (inputMode == AudioInputMode.MICROPHONE) {
            mainHandler.post {
                if (!isReleased.get() &&
                    generation == engineGeneration.get() &&
                    !isManualStopRequested.get() &&
                    !isStopped.get()
                ) {
                    callback.onStateChanged(true)
                }
            }
        }

        scope.launch {
            if (!isReleased.get() && generation == engineGeneration.get()) {
                initializeSync()
            }

            if (isReleased.get() || generation != engineGeneration.get()) {
                return@launch
            }

            if (isInitialized.get() && nui != null) {
                startAudioInput()
                startDialog(generation)
            } else {
                handleDialogStartFailure(generation, callback, "语音服务初始化失败")
            }
        }

        return true
    }

    /**
     * Creates and starts the AudioRecord under audioLock, checking the start is still wanted after
     * each slow step; failures are reported after the lock is dropped to keep the lock order.
     */
    private fun startMicrophoneRecording(generation: Int, inputMode: AudioInputMode) {
        var recordingStarted = false
        var startError: String? = null

        synchronized(audioLock) {
            if (!canAcceptAudioInput(generation, inputMode) || isRecording.get()) {
                return
            }

            val minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)
            if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR) {
                AHLog.Loge(TAG, "AudioRecord.getMinBufferSize failed: $minBufferSize")
                startError = "当前设备不支持录音配置"
                return@synchronized
            }

            // The buffer holds at least four 1280-byte frames (5120 bytes), or the platform
            // minimum if that is larger.
            val bufferSize = maxOf(minBufferSize, FRAME_BYTES * 4)
            val record = try {
                AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    SAMPLE_RATE,
                    CHANNEL_CONFIG,
                    AUDIO_FORMAT,
                    bufferSize
                )
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Create AudioRecord failed: ${e.message}")
                startError = "无法启动麦克风，请检查录音权限"
                return@synchronized
            }

            if (record.state != AudioRecord.STATE_INITIALIZED) {
                AHLog.Loge(TAG, "AudioRecord initialization failed")
                runCatching { record.release() }
                startError = "麦克风被其他应用占用，请关闭后重试"
                return@synchronized
            }
            if (!canAcceptAudioInput(generation, inputMode)) {
                runCatching { record.release() }
                return
            }

            try {
                record.startRecording()
                // startRecording can block, so the recorder is published only if this start still
                // accepts input once it returns.
                if (canAcceptAudioInput(generation, inputMode)) {
                    audioRecord = record
                    isRecording.set(true)
                    recordingStarted = true
                } else {
                    runCatching { record.stop() }
                    runCatching { record.release() }
                }
            } catch (e: Exception) {
                AHLog.Loge(TAG, "AudioRecord.startRecording failed: ${e.message}")
                runCatching { record.release() }
                startError = "无法启动麦克风，请检查录音权限"
            }
        }
        startError?.let { message ->
            failAudioInputStart(message, generation, inputMode)
            return
        }
        if (!recordingStarted) {
            return
        }

        notifyAudioInputStarted(generation, inputMode)
        AHLog.Logi(TAG, "Recording started")
    }

    /**
     * Safe to call repeatedly: it clears both input sources under audioLock before stopping them,
     * so readers see null and return 0; stop and close errors are only logged.
     */
    internal fun closeAudioInput() {
        val wasRecording = synchronized(audioLock) {
            isStarting.set(false)
            val active = isRecording.getAndSet(false)
            val record = audioRecord
            audioRecord = null
            val reader = audioFileReader
            audioFileReader = null

            try {
                record?.stop()
            } catch (e: Throwable) {
                AHLog.Loge(TAG, "Stop recording error: ${e.message}")
            }
            try {
                record?.release()
            } catch (e: Throwable) {
                AHLog.Loge(TAG, "Release AudioRecord error: ${e.message}")
            }
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: Exception) {
                    AHLog.Loge(TAG, "Close audio file error: ${e.message}")
                }
            }
            active
        }
        if (wasRecording) {
            AHLog.Logi(TAG, "Audio input stopped")
        }
    }

    /**
     * Warms the shared token without touching the native instance; the flag keeps a second preload
     * from starting while one is in flight.
     */
    override fun preloadToken() {
        if (isReleased.get()) return
        if (isTokenValid()) return
        if (isTokenFetching) return

        isTokenFetching = true
        scope.launch {
            try {
                val token = AsrFileDemoEngineTokenFetch.fetchAsrTokenInner()
                if (token.isNotEmpty()) {
                    AHLog.Logi(TAG, "Preloaded ASR token successfully")
                }
            } catch (e: Exception) {
                AHLog.Loge(TAG, "Preload ASR token failed: ${e.message}")
            } finally {
                isTokenFetching = false
            }
        }
    }

    /**
     * Builds the native instance ahead of a start when it is missing or its token is near expiry.
     */
    fun preloadEngine() {
        if (!isReleased.get() && (!isInitialized.get() || !isTokenValid())) {
            scope.launch {
                val initialized = initializeSync()
                if (!initialized && !isReleased.get()) {
                    AHLog.Logw(TAG, "Preload ASR engine failed")
                }
            }
        }
    }

    /**
     * Logs the path of the first saved origin*.wav under the debug directory for the given key; it
     * returns nothing and logs nothing if no such file exists.
     */
    fun getAudioFile(key: String) {
        val path = getDebugFileDir() + File.separator + key
        val directory = File(path)

        val originFile = directory.listFiles()?.firstOrNull { file ->
            file.name.startsWith("origin") && file.name.endsWith(".wav")
        }

        originFile?.let { file ->
            AHLog.Logi(TAG, "Audio file: ${file.absolutePath}")
        }
    }

    /**
     * Reports busy while a start is pending, audio is flowing or a dialog is still finishing.
     */
    override fun isRecording(): Boolean {
        return isRecording.get() || isStarting.get() || isDialogActive.get()
    }

    /**
     * One-way shutdown: it drops pending main-thread work and callbacks, closes input, and runs
     * the final native stop and release on the control thread before that thread is closed.
     */
    override fun release() {
        val shouldRelease = synchronized(lifecycleLock) {
            if (!isReleased.compareAndSet(false, true)) {
                return
            }

            isStopped.set(true)
            isStarting.set(false)
            isDialogActive.set(false)
            acceptAudioInput.set(false)
            isTerminalStateNotified.set(true)
            isManualStopRequested.set(true)
            markInputNotPaused()
            callback = null
            engineGeneration.incrementAndGet()
            true
        }
        if (!shouldRelease) {
            return
        }

        AHLog.Logi(TAG, "Releasing AsrFileDemoEngine")
        // Clearing all messages for this handler drops every pending result, timeout and state
        // post.
        mainHandler.removeCallbacksAndMessages(null)
        closeAudioInput()
        val previousNui = detachNuiForReinitialize()
        selectedAudioFile = null

        scope.launch {
            try {
                runCatching { previousNui?.stopDialog() }
                runCatching { previousNui?.release() }
                AHLog.Logi(TAG, "AsrFileDemoEngine released")
            } finally {
                // Cancelling and closing happen inside the last coroutine, so the native teardown
                // queued just above still runs on the dispatcher first.
                scopeJob.cancel()
                nuiControlDispatcher.close()
            }
        }
    }

    override fun start(callback: AsrEngine.Callback): Boolean =
        startInternal(AudioInputMode.MICROPHONE, null, callback)

    fun startFromFile(
        audioFile: File,
        callback: AsrEngine.Callback,
    ): Boolean = startInternal(AudioInputMode.LOCAL_FILE, audioFile, callback)

    /**
     * With waitForResult false, results are discarded at once: the generation is bumped and the
     * callback cleared. With true and an active dialog, the SDK is asked to finish and the last
     * result still arrives, and a 10 s timeout guards it.
     */
    override fun stop(waitForResult: Boolean) {
        AHLog.Logi(TAG, "Stopping ASR... (waitForResult=$waitForResult)")

        var stopNui: NativeNui? = null
        var finishNui: NativeNui? = null
        var shouldScheduleFinish = false
        var finishGeneration = -1
        val callbackForStop: AsrEngine.Callback?

        synchronized(lifecycleLock) {
            if (isReleased.get()) {
                return
            }

            callbackForStop = callback
            val currentGeneration = engineGeneration.get()
            val wasStarting = isStarting.getAndSet(false)
            val wasDialogActive = isDialogActive.get()
            // isStopped is set only for a discarding stop, because result and state posts check it
            // and waiting stops must still deliver.
            isStopped.set(!waitForResult)
            isManualStopRequested.set(true)
            markInputNotPaused()
            acceptAudioInput.set(false)

            when {
                !waitForResult -> {
                    stopNui = detachNuiForReinitialize()
                    engineGeneration.incrementAndGet()
                    isDialogActive.set(false)
                    isTerminalStateNotified.set(true)
                    this.callback = null
                    closeAudioInput()
                }

                // The instance stays published so the final result can still be handled;
                // stopDialog and the timeout are issued after the lock is released.
                wasDialogActive -> {
                    finishNui = nui
                    shouldScheduleFinish = true
                    finishGeneration = currentGeneration
                    closeAudioInput()
                }

                else -> {
                    // A stop during a pending start bumps the generation, so the initialisation
                    // coroutine already queued gives up when it runs.
                    val targetGeneration = if (wasStarting) {
                        engineGeneration.incrementAndGet()
                    } else {
                        currentGeneration
                    }
                    isTerminalStateNotified.set(true)
                    closeAudioInput()
                    mainHandler.post {
                        if (!isReleased.get() && targetGeneration == engineGeneration.get()) {
                            callbackForStop?.onStateChanged(false)
                        }
                    }
                }
            }
        }

        // The detached instance is stopped and released on the control thread, in order after any
        // native call already queued there.
        stopNui?.let {
            scope.launch {
                runCatching { it.stopDialog() }
                runCatching { it.release() }
            }
        }
        if (shouldScheduleFinish) {
            scope.launch {
                runCatching { finishNui?.stopDialog() }
                scheduleDialogFinishTimeout(
                    finishGeneration,
                    notifyTimeoutError = false
                )
            }
        }
    }
}
