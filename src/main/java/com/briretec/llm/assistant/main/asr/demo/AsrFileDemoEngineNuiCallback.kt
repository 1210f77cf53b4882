/*
 * Receives native speech SDK callbacks for one native epoch and turns them into changes on the
 * engine's shared atomic flags and calls to its methods. Each callback first compares its captured
 * epoch with engine.activeNativeEpoch, so callbacks from an older native instance have no effect.
 * Five of the six callbacks also stop once isReleased is set. Audio state changes control
 * acceptAudioInput, open or close audio input and arm the dialog-finish timeout. Recognition
 * events send text to parseAsrResult or end the dialog, and onNuiNeedAudioData pulls bytes from
 * the microphone or the file.
 */
package com.briretec.llm.assistant.main.asr.demo

import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.Constants.NuiEvent
import com.alibaba.idst.nui.Constants.NuiVprEvent
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.briretec.llm.assistant.main.asr.demo.AsrFileDemoEngine.AudioInputMode
import com.taobao.diandian.util.AHLog

private const val TAG = "AsrFileDemoEngine"

/**
 * Native NUI callback bound to one native epoch; callbacks from a stale epoch are ignored.
 */
class AsrFileDemoEngineNuiCallback(
    private val nativeEpoch: Int,
    private val engine: AsrFileDemoEngine
) : INativeNuiCallback {
    override fun onNuiAudioRMSChanged(rms: Float) {
        if (nativeEpoch != engine.activeNativeEpoch.get()) return
        if (engine.isReleased.get()) return
    }

    override fun onNuiVprEventCallback(event: NuiVprEvent?) {
        if (nativeEpoch != engine.activeNativeEpoch.get()) return
        if (engine.isReleased.get()) return
    }

    override fun onNuiAudioStateChanged(state: Constants.AudioState?) {
        if (nativeEpoch != engine.activeNativeEpoch.get() || engine.isReleased.get()) return

        when (state) {
            Constants.AudioState.STATE_OPEN -> {
                // Input is re-enabled only when there is no manual stop and no handled file EOF,
                // the dialog is active and the engine is not stopped; startAudioInput is called in
                // every case.
                engine.markInputNotPaused()
                if (!engine.isManualStopRequested.get() && !engine.isFileEofHandled.get() &&
                    engine.isDialogActive.get() && !engine.isStopped.get()) {
                    engine.acceptAudioInput.set(true)
                }
                engine.startAudioInput()
            }
            Constants.AudioState.STATE_PAUSE -> {
                // A pause after a manual stop or a handled file EOF is terminal: it clears the
                // paused mark, uses -1 instead of a fresh pause epoch and later passes
                // onlyWhileInputPaused = false.
                val isTermPause = engine.isManualStopRequested.get() || engine.isFileEofHandled.get()
                val pauseEpoch = if (isTermPause) {
                    engine.markInputNotPaused()
                    -1
                } else {
                    // A non-terminal pause increments inputPauseEpoch, so successive pauses get
                    // numbers such as 2 then 3, and the number is passed as expectedPauseEpoch.
                    val epoch = engine.inputPauseEpoch.incrementAndGet()
                    engine.isInputPaused.set(true)
                    epoch
                }
                
                engine.acceptAudioInput.set(false)
                // Microphone input is closed on every pause, while file input is closed only on a
                // terminal pause.
                if (isTermPause || engine.audioInputMode == AudioInputMode.MICROPHONE) {
                    engine.closeAudioInput()
                }
                
                if (engine.isDialogActive.get()) {
                    // notifyTimeoutError is false when the pause comes from a manual stop.
                    engine.scheduleDialogFinishTimeout(engine.engineGeneration.get(), notifyTimeoutError = !engine.isManualStopRequested.get(), onlyWhileInputPaused = !isTermPause, expectedPauseEpoch = pauseEpoch)
                }
            }
            Constants.AudioState.STATE_CLOSE -> {
                // Close clears the paused mark and always closes input, whatever the input mode.
                engine.markInputNotPaused()
                engine.acceptAudioInput.set(false)
                engine.closeAudioInput()
                if (engine.isDialogActive.get()) {
                    engine.scheduleDialogFinishTimeout(engine.engineGeneration.get(), notifyTimeoutError = !engine.isManualStopRequested.get())
                }
            }
            else -> {}
        }
    }

    override fun onNuiEventCallback(event: NuiEvent?, resultCode: Int, arg2: Int, kwsResult: KwsResult?, asrResult: AsrResult?) {
        if (nativeEpoch != engine.activeNativeEpoch.get() || engine.isReleased.get()) return
        // The generation is read once, so every handler below receives the same value.
        val currentGen = engine.engineGeneration.get()

        when (event) {
            NuiEvent.EVENT_TRANSCRIBER_STARTED -> AHLog.Logi(TAG, "ASR started")
            // Partial and sentence-end events differ only in callbackSentenceEnd, and events
            // without result text are dropped.
            NuiEvent.EVENT_ASR_PARTIAL_RESULT -> asrResult?.asrResult?.let { engine.parseAsrResult(it, callbackSentenceEnd = false, currentGen) }
            NuiEvent.EVENT_SENTENCE_END -> asrResult?.asrResult?.let { engine.parseAsrResult(it, callbackSentenceEnd = true, currentGen) }
            NuiEvent.EVENT_ASR_ERROR -> {
                AHLog.Loge(TAG, "ASR error: $resultCode")
                engine.handleTerminalError(resultCode, engine.mapErrorMessage(resultCode), expectedGeneration = currentGen)
            }
            NuiEvent.EVENT_MIC_ERROR -> {
                AHLog.Loge(TAG, "Mic error: no audio data for 2 seconds")
                // After local file EOF the final result may still be pending, so a mic timeout is not an error
                if (engine.audioInputMode == AudioInputMode.LOCAL_FILE && engine.isFileEofHandled.get()) {
                    AHLog.Logi(TAG, "Ignore MIC_ERROR while waiting for local file final result")
                } else {
                    engine.handleTerminalError(-1, "未检测到音频输入", expectedGeneration = currentGen)
                }
            }
            NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                AHLog.Logi(TAG, "ASR complete")
                // Completion after a terminal error has been handled does not request a finish.
                if (!engine.isTerminalErrorHandled.get()) {
                    engine.requestDialogFinish(currentGen)
                }
            }
            else -> {}
        }
    }

    override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
        val currentGen = engine.engineGeneration.get()
        // Returning 0 supplies no audio bytes when the epoch is stale, input is not accepted or
        // recording is off.
        if (nativeEpoch != engine.activeNativeEpoch.get()) return 0
        if (!engine.canAcceptAudioInput() || !engine.isRecording.get()) return 0
        return when (engine.audioInputMode) {
            AudioInputMode.MICROPHONE -> engine.readMicrophoneAudio(buffer, len)
            AudioInputMode.LOCAL_FILE -> engine.readFileAudio(buffer, len, currentGen)
        }
    }

    override fun onNuiLogTrackCallback(level: Constants.LogLevel?, log: String?) {
        if (nativeEpoch != engine.activeNativeEpoch.get() || engine.isReleased.get()) return
    }
}
