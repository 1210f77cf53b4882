/*
 * Connects a lazily created speech-recognition engine to a text input that the host owns through
 * AsrInputBridge. Starting a session captures the input text split at the cursor. Engine results
 * then pass through a typewriter buffer, whose callback rebuilds the whole text as prefix +
 * committed recognition + partial text + suffix and writes it back. While any ASR write is in
 * progress, isAsrInput is raised, so the TextWatcher, focus and touch listeners stop recording
 * only on user edits. asrManagerInitialized guards queries, stop and release so that checking
 * state does not create the engine, and isDestroyed silences callbacks after destroy.
 */
package com.briretec.llm.assistant.main.asr

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.briretec.llm.assistant.main.utils.requestPermission

/**
 * ASR 语音输入控制器
 *
 * 负责管理语音识别（ASR）的启动、停止、结果展示，通过 [AsrInputBridge] 接口与宿主组件交互。
 *
 * 主要功能：
 * - ASR 录音引擎的生命周期管理（预加载、启动、暂停、停止、销毁）
 * - 语音识别文本的实时输入与合并（区分 ASR 输入与手动输入）
 * - 录音状态震动反馈与回调分发（音量、音频数据）
 * - 文本输入框焦点/文本变化/触摸的录音状态联动
 */
class AsrInputController(
    private val bridge: AsrInputBridge
) {
    /**
     * ASR 引擎实例，懒加载。
     * 首次访问时创建并缓存，后续访问直接使用缓存实例。
     */
    private var _asrManager: AsrEngine? = null

    private val asrManager: AsrEngine
        get() {
            // Creates the engine on first access and caches it. Callers that must not create it
            // check asrManagerInitialized first, which only startAsr and preload set.
            return _asrManager ?: AsrEngineFactory.create()
                .also { _asrManager = it }
        }

    /**
     * ASR 是否已初始化过。
     * 避免 isRecording() 在未使用 ASR 时触发懒加载创建引擎。
     */
    private var asrManagerInitialized = false

    /**
     * 文本输入框变化锁：为 true 时表示本次文本变化是 ASR 写入，不触发录音停止。
     * 用于在调用 [AsrInputBridge.setInputText] 时避免 TextWatcher 回调停止录音。
     */
    var isAsrInput = false
        private set

    /** 控制器已销毁标记，为 true 后忽略所有 ASR 回调 */
    private var isDestroyed = false

    /** 上一次录音状态，用于检测状态变化（变化时震动反馈） */
    private var lastRecordingState = false

    /**
     * 语音录制数据回调，每次音频数据到达时触发。
     * 参数：音频数据 ByteArray、数据长度 Int。
     */
    var onAudioDataListener: ((ByteArray, Int) -> Unit)? = null

    /**
     * 是否已使用过语音识别。
     * 启动 ASR 时设为 true。
     */
    var isAsrUsed: Boolean = false
        private set

    // ========== 主线程 Handler ==========

    private val mainHandler = Handler(Looper.getMainLooper())

    // ========== ASR UI 状态管理 ==========

    /** ASR 录制文件管理器 */
    val asrFileManager = AsrFileManager()

    /** 输入框光标前的文本（语音输入时固定不变） */
    private var textBeforeCursor = ""
    /** 输入框光标后的文本（语音输入时固定不变） */
    private var textAfterCursor = ""
    /** 本次语音输入中已生效的文本（每次 ASR 句子结束后追加） */
    private var asrCommittedText = ""

    /**
     * 打字机效果缓冲区，延迟初始化。
     * ASR 返回的文本经缓冲区输出后，与光标前后文本合并写入输入框。
     */
    private val typewriterBuffer: TypewriterBuffer by lazy {
        TypewriterBuffer { text, isEnd ->
            isAsrInput = true
            try {
                // Partial text is appended to sentences already committed. For example, before
                // "ab", after "cd", committed "one " and partial "tw" give "abone twcd", with the
                // caret at 2 + 6 = 8.
                val asrText = asrCommittedText + text
                val fullText = textBeforeCursor + asrText + textAfterCursor
                val atPosition = textBeforeCursor.length + asrText.length
                bridge.setInputText(fullText, atPosition, isEnd)
                asrFileManager.setAsrText(asrText)

                // Only a sentence end makes text permanent; a partial result is replaced by the
                // next callback instead of accumulating.
                if (isEnd) {
                    asrCommittedText += text
                }
            } finally {
                // Reset in finally so an exception from the bridge cannot leave the TextWatcher
                // ignoring user edits.
                isAsrInput = false
            }
        }
    }

    /** ASR 引擎回调，转发事件到本控制器的 UI 逻辑，控制器销毁后忽略所有回调 */
    private val asrCallback = object : AsrEngine.Callback {

        /** 音频音量变化回调，转发给 [onVolumeChangedListener] */
        override fun onVolumeChanged(volume: Float) {
            // Every callback checks isDestroyed first, so events arriving after destroy reach
            // neither the listeners nor the bridge.
            if (isDestroyed) return
            onVolumeChangedListener?.invoke(volume)
        }

        /**
         * ASR 识别结果回调。
         *
         * 将结果交给打字机缓冲区，由缓冲区写入输入框。
         */
        override fun onResult(text: String, isEnd: Boolean) {
            if (isDestroyed) return
            // Results are not written directly; the buffer decides when to call the writer above,
            // and isEnd marks a finished sentence.
            typewriterBuffer.onAsrResult(text, isEnd)
        }

        /** ASR 录音状态变化回调 */
        override fun onStateChanged(isRecording: Boolean) {
            if (isDestroyed) return
            updateVoiceStateWithVibrate(isRecording)
        }

        /** ASR 错误回调，通过 Toast 提示用户 */
        override fun onError(code: Int, message: String) {
            if (isDestroyed) return
            bridge.showToast(message)
        }

        /** 录音数据回调，转发给 [onAudioDataListener] 监听者 */
        override fun onAudioData(data: ByteArray, length: Int) {
            if (isDestroyed) return
            onAudioDataListener?.invoke(data, length)
        }
    }

    // ========== 录音震动反馈 ==========

    /**
     * 录音震动状态联动：仅在录音状态变化时触发一次震动，
     * 之后同步录音状态到宿主组件。
     */
    private fun updateVoiceStateWithVibrate(isRecording: Boolean) {
        // Comparing with the last state means repeated reports of the same state vibrate once,
        // while the bridge is still updated on every call.
        if (lastRecordingState != isRecording) {
            lastRecordingState = isRecording
            performLightVibrate()
        }
        bridge.updateVoiceState(isRecording)
    }

    /** 轻量震动反馈，使用系统 Vibrator API */
    private fun performLightVibrate() {
        val context = bridge.getContext() ?: return
        // Returns silently when the host has no context or the service is not a Vibrator.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // API 26 and later use VibrationEffect; older versions use the deprecated duration
        // overload, both for 30 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(30)
        }
    }

    // ========== 录音控制 ==========

    /**
     * 配置并启动 ASR 录音。
     *
     * 初始化录音环境：记录输入框光标前后文本、重置缓冲状态，然后调用 ASR 引擎开始录音。
     */
    private fun startAsr() {
        if (isDestroyed) return
        // Set before touching asrManager so later isRecording, stop and release calls reach the
        // engine created here.
        asrManagerInitialized = true
        isAsrUsed = true

        // 为当前引擎配置录音文件管理器
        asrFileManager.configureForEngine(asrManager)

        val snapshot = bridge.inputSnapshot
        val oldText = snapshot.text
        // Clamping keeps substring in range: a cursor of -1 gives 0, and a cursor of 9 on "hello"
        // gives 5.
        val pos = snapshot.cursorPosition.coerceIn(0, oldText.length)
        textBeforeCursor = oldText.substring(0, pos)
        textAfterCursor = oldText.substring(pos)
        // Committed text and buffer are cleared so text from an earlier session is not inserted
        // again.
        asrCommittedText = ""
        typewriterBuffer.reset()
        asrFileManager.onRecordStart()
        // The engine starts last, once prefix, suffix and buffer are ready for its first result.
        asrManager.start(asrCallback)
    }

    /**
     * 外部触发的 ASR 开始录音接口。
     * 与 [handleVoiceClick] 的区别：不处理权限请求和状态切换，直接启动录音。
     */
    fun startAsrDirect() {
        if (isDestroyed) return
        // Skips when already recording or when the host has no context; unlike handleVoiceClick,
        // no permission check is made.
        if (isRecording()) return
        bridge.getContext() ?: return
        startAsr()
    }

    /**
     * 停止 ASR 录音。
     *
     * 正在录音时先将打字机缓冲区剩余文本刷到输入框，然后停止引擎并结束录音文件记录。
     */
    fun stopAsr() {
        // Pending buffered text is flushed before the engine stops, and only while recording.
        if (isRecording()) {
            typewriterBuffer.flush(isShowToast = false)
        }
        // Guarded so stopping before any use does not create an engine.
        if (asrManagerInitialized) {
            asrManager.stop()
        }
        asrFileManager.onRecordStop()
    }

    /**
     * 取消 ASR 录音。
     *
     * 与 [stopAsr] 的区别：直接将文本切回语音输入前的原始状态
     * （textBeforeCursor + textAfterCursor），清空打字机缓冲，停止引擎。
     * 引擎对象保持缓存状态（不 release），支持后续重新启动录音。
     */
    fun cancelAsr() {
        if (asrManagerInitialized) {
            // Stops with waitForResult = false, unlike the plain stop() call in stopAsr.
            asrManager.stop(waitForResult = false)
        }
        // Raised so restoring the original text is not seen as a user edit by the TextWatcher.
        isAsrInput = true
        try {
            bridge.setInputText(textBeforeCursor + textAfterCursor, textBeforeCursor.length, false)
        } finally {
            isAsrInput = false
        }
        // Nothing pending is flushed; the buffer is reset after the text is restored, so partial
        // results are dropped.
        asrCommittedText = ""
        typewriterBuffer.reset()
        asrFileManager.onRecordStop()
    }

    /**
     * 暂停 ASR。
     *
     * 当前实现：如果正在录音，停止录音。（引擎会缓存，下次 startAsr 继续使用。）
     * 引擎仅在 [destroy] 时释放。
     */
    fun pause() {
        // Checks the flag first so pausing never creates an engine just to find it idle.
        if (asrManagerInitialized && asrManager.isRecording()) {
            stopAsr()
        }
    }

    /**
     * 预加载 ASR 引擎（防止首次点击时的延迟）。
     * 标记引擎已初始化，调用 [AsrEngine.preloadToken] 预加载令牌。
     */
    fun preload() {
        // Sets the flag so later isRecording, stop and destroy calls address this preloaded
        // engine.
        asrManagerInitialized = true
        asrManager.preloadToken()
    }

    /**
     * 销毁 ASR 控制器，标记为已销毁状态。
     *
     * 清理 Handler 回调，释放引擎和打字机缓冲区。
     */
    fun destroy() {
        isDestroyed = true
        // Passing null removes every pending callback and message on the main handler.
        mainHandler.removeCallbacksAndMessages(null)
        if (asrManagerInitialized) {
            asrManager.release()
            typewriterBuffer.release()
        }
    }

    // ========== 语音输入交互入口 ==========

    /**
     * 语音按钮点击处理：检查权限后启动/停止录音。
     *
     * 如果正在录音则停止，否则检查录音权限，
     * 有权限直接启动录音，无权限则请求权限。
     *
     * @return true 表示录音已启动，false 表示未启动（需权限等待/录音中/Context不可用）。
     */
    fun handleVoiceClick(): Boolean {
        if (isDestroyed) return false
        // A click while recording acts as stop and reports false.
        if (isRecording()) {
            stopAsr()
            return false
        }
        val context = bridge.getContext() ?: return false
        when {
            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED -> {
                startAsr()
                return true
            }
            else -> {
                // Returns false right after requesting; recording starts only on a later click
                // once permission is granted.
                context.requestPermission(
                    arrayOf(Manifest.permission.RECORD_AUDIO)
                ) {}
                return false
            }
        }
    }

    // ========== 文本输入框联动 ==========

    /**
     * 创建文本输入框焦点变化监听器。
     *
     * 当输入框失去焦点且正在录音时，停止 ASR。
     */
    fun createInputFocusChangeListener(): View.OnFocusChangeListener {
        return View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && isRecording()) {
                stopAsr()
            }
        }
    }

    /**
     * 创建文本输入框 TextWatcher。
     *
     * 在 TextWatcher 回调中检查 ASR 录音状态：
     * - 录音中且当前文本变化非 ASR 写入（[isAsrInput]=false）时停止录音，
     *   说明用户在手动编辑文本，避免与 ASR 写入冲突。
     *
     * @param onTextChangedExtra 额外的 onTextChanged 回调（调用方可在此追加其他行为）
     */
    fun createInputTextWatcher(
        onTextChangedExtra: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    ): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // isAsrInput separates writes from the typewriter callback and cancelAsr from user
                // typing; the extra callback runs in both cases.
                if (isRecording() && !isAsrInput) {
                    stopAsr()
                }
                onTextChangedExtra?.invoke(s, start, before, count)
            }
        }
    }

    /**
     * 创建输入框触摸监听器。
     *
     * 用户点击输入框时检查 ASR 状态，如果正在录音则立即停止，
     * 避免语音写入与用户编辑冲突。
     */
    fun createInputTouchListener(): View.OnTouchListener {
        return View.OnTouchListener { v, _ ->
            if (isRecording()) {
                stopAsr()
            }
            // performClick keeps click handling for the view, and returning false lets the view
            // handle the touch as usual.
            v.performClick()
            false
        }
    }

    // ========== 查询 ==========

    /** 当前是否正在录音 */
    fun isRecording(): Boolean {
        // Short-circuits on the flag so querying state never creates the engine through the lazy
        // getter.
        return asrManagerInitialized && asrManager.isRecording()
    }

    // ========== 辅助属性 ==========

    /** 音量变化回调监听器 */
    var onVolumeChangedListener: ((Float) -> Unit)? = null
}
