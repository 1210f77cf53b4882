/*
 * Runs a demo that recognises speech from a chosen audio file and publishes everything the screen
 * shows as one LiveData UI state. Picking a file prepares a local copy through the repository on a
 * coroutine. Starting recognition then hands the repository a callback that streams partial and
 * final text back into that state. A generation counter tags each preparation job and each
 * callback, and any action that replaces earlier work increments it, so late results from replaced
 * work are ignored. The stage acts as a lock: most actions return early while a file is being
 * prepared or a run is starting, recognizing or stopping.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.briretec.llm.assistant.main.asr.AsrEngine
import com.briretec.llm.assistant.mvvm.BaseViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AsrFileDemoViewModel : BaseViewModel<AsrFileDemoRepository>(
    AsrFileDemoRepository()
) {
    /**
     * Starts from the repository's current engine, so the first state already shows the active
     * engine.
     */
    private val mutableUiState = MutableLiveData(
        AsrFileDemoUiState(engineType = repository.engineType)
    )

    val uiState: LiveData<AsrFileDemoUiState> = mutableUiState

    /**
     * Final sentences in the order they arrive; buildResultText joins them with partialSentence to
     * form resultText.
     */
    private val completedSentences = mutableListOf<String>()
    private var partialSentence = ""
    /**
     * Jobs and callbacks capture this value and do nothing once it has moved on. For example, a
     * callback made at 3 is ignored after a later action raises the counter to 4.
     */
    private var recognitionGeneration = 0
    private var prepareAudioFileJob: Job? = null

    fun selectAudioFile(context: Context, uri: Uri) {
        val state = currentState()
        if (isBusy(state.stage)) {
            return
        }
        // Cancels an earlier preparation that is still running, so two copies never race to
        // commit.
        prepareAudioFileJob?.cancel()
        val preparationGeneration = ++recognitionGeneration
        completedSentences.clear()
        partialSentence = ""
        repository.clearPreparedFile()
        // Only the application context goes into the coroutine, so the job never holds the
        // caller's context, such as an Activity, while it runs.
        val applicationContext = context.applicationContext
        mutableUiState.value = state.copy(
            stage = AsrFileDemoStage.PREPARING_FILE,
            selectedFile = null,
            resultText = "",
            errorMessage = null,
        )
        prepareAudioFileJob = viewModelScope.launch {
            try {
                val preparedFile = repository.prepareAudioFile(applicationContext, uri)
                // The copy is thrown away if a later action changed the generation during
                // preparation, or if the repository refuses to commit it. Only the job that is
                // still current reports the failure, and it shows no message.
                if (
                    preparationGeneration != recognitionGeneration ||
                    !repository.commitPreparedAudioFile(preparedFile)
                ) {
                    preparedFile.deleteTemporaryCopy()
                    if (preparationGeneration == recognitionGeneration) {
                        mutableUiState.value = currentState().copy(
                            stage = AsrFileDemoStage.ERROR,
                            errorMessage = null,
                        )
                    }
                    return@launch
                }
                completedSentences.clear()
                partialSentence = ""
                // Builds a fresh state rather than a copy, keeping only the engine, so leftover
                // text and errors fall back to their defaults.
                mutableUiState.value = AsrFileDemoUiState(
                    stage = AsrFileDemoStage.READY,
                    engineType = currentState().engineType,
                    selectedFile = preparedFile,
                )
            } catch (exception: Exception) {
                // Rethrown so cancellation from a later cancel() ends the coroutine instead of
                // being shown as an error.
                if (exception is CancellationException) {
                    throw exception
                }
                if (preparationGeneration == recognitionGeneration) {
                    mutableUiState.value = currentState().copy(
                        stage = AsrFileDemoStage.ERROR,
                        errorMessage = exception.message,
                    )
                }
            } finally {
                // A replaced job must not null out the handle that now belongs to its replacement.
                if (preparationGeneration == recognitionGeneration) {
                    prepareAudioFileJob = null
                }
            }
        }
    }

    fun selectEngine(type: AsrFileDemoEngineType) {
        val state = currentState()
        if (isBusy(state.stage) || state.engineType == type) {
            return
        }
        // Incrementing first invalidates the pending preparation and any callbacks from the old
        // engine.
        recognitionGeneration++
        prepareAudioFileJob?.cancel()
        prepareAudioFileJob = null
        completedSentences.clear()
        partialSentence = ""
        val switched = repository.selectEngine(type)
        // On success the state resets to its defaults under the new engine, which drops the
        // selected file. On failure the old state is kept with an ERROR stage and a fixed message.
        mutableUiState.value = if (switched) {
            AsrFileDemoUiState(
                engineType = type,
            )
        } else {
            state.copy(
                stage = AsrFileDemoStage.ERROR,
                errorMessage = "切换识别引擎失败",
            )
        }
    }

    fun startRecognition() {
        val state = currentState()
        if (state.selectedFile == null || isBusy(state.stage)) {
            return
        }
        completedSentences.clear()
        partialSentence = ""
        // Each run gets its own generation, so callbacks from earlier runs become no-ops.
        val generation = ++recognitionGeneration
        mutableUiState.value = state.copy(
            stage = AsrFileDemoStage.STARTING,
            resultText = "",
            errorMessage = null,
        )
        val started = repository.startRecognition(createAsrCallback(generation))
        // The callback may already have changed the stage during the start call, for example to
        // ERROR through onError, so a failure is reported only if the stage is still STARTING.
        if (!started && generation == recognitionGeneration && currentState().stage == AsrFileDemoStage.STARTING) {
            mutableUiState.value = currentState().copy(
                stage = AsrFileDemoStage.ERROR,
                errorMessage = null,
            )
        }
    }

    fun stopRecognition() {
        val state = currentState()
        when (state.stage) {
            AsrFileDemoStage.STARTING,
            AsrFileDemoStage.RECOGNIZING -> {
                // The generation is left unchanged here, so this run's callback can still turn
                // STOPPING into STOPPED when recording ends.
                repository.stopRecognition()
                mutableUiState.value = state.copy(stage = AsrFileDemoStage.STOPPING)
            }

            else -> Unit
        }
    }

    fun clearResult() {
        val state = currentState()
        if (isBusy(state.stage)) {
            return
        }
        completedSentences.clear()
        partialSentence = ""
        // Stops late results from the previous run from refilling the cleared text.
        recognitionGeneration++
        val stage = if (state.selectedFile == null) {
            AsrFileDemoStage.IDLE
        } else {
            AsrFileDemoStage.READY
        }
        mutableUiState.value = state.copy(
            stage = stage,
            resultText = "",
            errorMessage = null,
        )
    }

    /**
     * Unlike clearResult, also discards the prepared file and returns to the defaults, keeping
     * only the engine type.
     */
    fun resetDemoState() {
        val state = currentState()
        if (isBusy(state.stage)) {
            return
        }
        recognitionGeneration++
        completedSentences.clear()
        partialSentence = ""
        repository.clearPreparedFile()
        mutableUiState.value = AsrFileDemoUiState(
            engineType = state.engineType,
        )
    }

    override fun onCreate() {
        super.onCreate()
        repository.preloadEngine()
    }

    override fun onCleared() {
        repository.release()
        super.onCleared()
    }

    /**
     * Each method checks the generation it captured, so a callback that outlives its run changes
     * nothing.
     */
    private fun createAsrCallback(generation: Int): AsrEngine.Callback {
        return object : AsrEngine.Callback {
            override fun onStateChanged(isRecording: Boolean) {
                if (generation != recognitionGeneration) {
                    return
                }
                val state = currentState()
                // Recording only moves STARTING to RECOGNIZING; it never overrides STOPPING, ERROR
                // or any other stage.
                if (isRecording) {
                    if (state.stage == AsrFileDemoStage.STARTING ||
                        state.stage == AsrFileDemoStage.RECOGNIZING
                    ) {
                        mutableUiState.value = state.copy(
                            stage = AsrFileDemoStage.RECOGNIZING,
                        )
                    }
                    return
                }

                // When recording ends, a run that was not stopped counts as COMPLETED, while a
                // requested stop becomes STOPPED.
                when (state.stage) {
                    AsrFileDemoStage.STARTING,
                    AsrFileDemoStage.RECOGNIZING -> {
                        mutableUiState.value = state.copy(stage = AsrFileDemoStage.COMPLETED)
                    }

                    AsrFileDemoStage.STOPPING -> {
                        mutableUiState.value = state.copy(stage = AsrFileDemoStage.STOPPED)
                    }

                    else -> Unit
                }
            }

            override fun onResult(text: String, isEnd: Boolean) {
                if (generation != recognitionGeneration) {
                    return
                }
                if (isEnd) {
                    // A blank final text falls back to the last partial. For example, partial
                    // "hello" followed by an end with "" stores "hello"; blank sentences are never
                    // stored.
                    val finalSentence = text.ifBlank { partialSentence }
                    if (finalSentence.isNotBlank()) {
                        completedSentences.add(finalSentence)
                    }
                    partialSentence = ""
                } else {
                    partialSentence = text
                }
                mutableUiState.value = currentState().copy(resultText = buildResultText())
            }

            override fun onError(code: Int, message: String) {
                if (generation != recognitionGeneration) {
                    return
                }
                mutableUiState.value = currentState().copy(
                    stage = AsrFileDemoStage.ERROR,
                    errorMessage = message,
                )
            }
        }
    }

    private fun currentState(): AsrFileDemoUiState {
        // Falls back to the default state if the LiveData holds null.
        return mutableUiState.value ?: AsrFileDemoUiState()
    }

    /**
     * Sentences are joined with no separator. For example, completed ["A","B"] and partial "C"
     * give "ABC".
     */
    private fun buildResultText(): String {
        val completedText = completedSentences.joinToString(separator = "")
        return when {
            completedText.isEmpty() -> partialSentence
            partialSentence.isEmpty() -> completedText
            else -> completedText + partialSentence
        }
    }

    private fun isBusy(stage: AsrFileDemoStage): Boolean {
        return stage == AsrFileDemoStage.PREPARING_FILE ||
            stage == AsrFileDemoStage.STARTING ||
            stage == AsrFileDemoStage.RECOGNIZING ||
            stage == AsrFileDemoStage.STOPPING
    }

    /**
     * Runs whatever the stage is. It invalidates all pending work, cancels both preparation and
     * recognition, drops the prepared file and shows the given message.
     */
    internal fun cancelBatchRecognition(errorMessage: String) {
        val state = currentState()
        recognitionGeneration++
        prepareAudioFileJob?.cancel()
        prepareAudioFileJob = null
        repository.cancelRecognition()
        repository.clearPreparedFile()
        mutableUiState.value = state.copy(
            stage = AsrFileDemoStage.ERROR,
            selectedFile = null,
            errorMessage = errorMessage,
        )
    }
}
