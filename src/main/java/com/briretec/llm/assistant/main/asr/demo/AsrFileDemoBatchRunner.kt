/*
 * The batch advances through Phase. start hashes the files on a worker thread and posts the scan
 * back to the main thread. Each file then moves from PREPARING to RECOGNIZING as onStateChanged
 * reports view-model stages. The per-file attempt, timing and failure fields are reset after each
 * result is stored. Every end except release goes through finish, which runs at most once because
 * it checks and sets FINISHED.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.security.MessageDigest
import java.util.Locale

/**
 * Runs the auto mode: scans the input directory for WAV/PCM recordings, then recognises them one by
 * one through the demo view model (select, start, wait for a terminal stage), retrying a failed file
 * once, and writes each result to the JSON and Markdown pair through [AsrFileDemoBatchResultStore].
 * The activity forwards every UI state to [onStateChanged]; all calls happen on the main thread.
 */
class AsrFileDemoBatchRunner(
    private val context: Context,
    private val viewModel: AsrFileDemoViewModel,
    private val inputDirectory: File,
    markdownOutputFile: File,
    engineType: AsrFileDemoEngineType,
    private val listener: AsrFileDemoBatchListener,
) {
    /**
     * start only works from IDLE and FINISHED is never left, so a runner serves one batch.
     */
    private enum class Phase { IDLE, SCANNING, PREPARING, RECOGNIZING, FINISHED }

    private val store = AsrFileDemoBatchResultStore(inputDirectory, markdownOutputFile, engineType)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var phase = Phase.IDLE
    private var stopping = false
    private var inputs: List<AsrFileDemoBatchInput> = emptyList()
    private var index = 0
    /**
     * One-based attempt for the current file; reset to 1 once its result is stored.
     */
    private var attempt = 1
    /**
     * Message of the failed first attempt, kept through the retry so the stored result shows both.
     */
    private var firstFailure: String? = null
    private var startedAt = 0L
    /**
     * Time from startRecognition to the first RECOGNIZING stage; stays null if that stage never
     * came.
     */
    private var startupLatency: Long? = null
    private var successCount = 0
    private var failureCount = 0

    val canStop: Boolean
        get() = isRunning() && !stopping

    fun isRunning(): Boolean = phase != Phase.IDLE && phase != Phase.FINISHED

    fun isStopping(): Boolean = isRunning() && stopping

    fun start() {
        if (phase != Phase.IDLE) return
        phase = Phase.SCANNING
        listener.onScanning(inputDirectory)
        try {
            // beginScan runs on the calling thread, and a failure ends the batch with ERROR before
            // any worker starts.
            store.beginScan()
        } catch (error: Exception) {
            finish(AsrFileDemoBatchStatus.ERROR, error.message ?: error.javaClass.simpleName)
            return
        }
        // Hashing and duration reads happen off the main thread. The result is posted back so all
        // runner state changes on the main thread.
        Thread {
            val result = runCatching { scan() }
            mainHandler.post {
                // If stop or release moved the phase on during the scan, the scan result is
                // dropped.
                if (phase == Phase.SCANNING) {
                    result.onSuccess { onScanned(it) }.onFailure { error ->
                        finish(AsrFileDemoBatchStatus.ERROR, error.message ?: error.javaClass.simpleName)
                    }
                }
            }
        }.start()
    }

    private fun onScanned(scan: AsrFileDemoBatchScanResult) {
        if (scan.inputs.isEmpty()) {
            finish(AsrFileDemoBatchStatus.ERROR, "目录中没有 WAV、PCM 或 RAW 录音文件")
            return
        }
        inputs = scan.inputs
        // On a store error finish has already run with ERROR, so nothing further starts.
        if (!runStoreStep { store.start(scan.inputs, scan.duplicates) }) return
        listener.onProgress(progress(null))
        prepareCurrent()
    }

    /** Returns false when there is nothing to stop or a stop is already under way. */
    fun stop(): Boolean {
        if (!canStop) return false
        stopping = true
        val stage = viewModel.uiState.value?.stage
        // During recognition the view model is asked to stop. The batch then ends when the stage
        // reaches STOPPED, or after storing the file if it completes first.
        if (stage == AsrFileDemoStage.STARTING || stage == AsrFileDemoStage.RECOGNIZING) {
            viewModel.stopRecognition()
        } else if (stage != AsrFileDemoStage.PREPARING_FILE) {
            // In other stages the finish is posted; the isRunning check drops it if the batch
            // ended meanwhile.
            mainHandler.post { if (isRunning()) finish(AsrFileDemoBatchStatus.STOPPED, null) }
        }
        return true
    }

    fun release() {
        if (isRunning()) {
            // FINISHED is set before cancelling, so states reported by the cancel are ignored and
            // finish returns early. A released batch gets no onFinished.
            phase = Phase.FINISHED
            viewModel.cancelBatchRecognition("批量识别已取消")
        }
        phase = Phase.FINISHED
        // Drops pending posts such as a queued stop finish.
        mainHandler.removeCallbacksAndMessages(null)
    }

    fun onStateChanged(state: AsrFileDemoUiState) {
        when (phase) {
            Phase.PREPARING -> when (state.stage) {
                AsrFileDemoStage.READY -> {
                    if (stopping) {
                        finish(AsrFileDemoBatchStatus.STOPPED, null)
                        return
                    }
                    // The clock restarts on each attempt just before startRecognition. Both
                    // latencies therefore exclude file preparation and cover the last attempt
                    // only.
                    phase = Phase.RECOGNIZING
                    startedAt = System.currentTimeMillis()
                    startupLatency = null
                    viewModel.startRecognition()
                }
                // A failure while loading the file counts as an attempt, like a recognition
                // failure.
                AsrFileDemoStage.ERROR -> onFileFailed(state.errorMessage)
                else -> Unit
            }

            Phase.RECOGNIZING -> when (state.stage) {
                // Only the first RECOGNIZING update sets the latency: a start at 1000 ms and a
                // first update at 1350 ms give 350.
                AsrFileDemoStage.RECOGNIZING -> if (startupLatency == null) {
                    startupLatency = System.currentTimeMillis() - startedAt
                }
                AsrFileDemoStage.COMPLETED -> onFileDone(state.resultText, null)
                AsrFileDemoStage.ERROR -> onFileFailed(state.errorMessage)
                AsrFileDemoStage.STOPPED -> finish(AsrFileDemoBatchStatus.STOPPED, null)
                else -> Unit
            }

            else -> Unit
        }
    }

    private fun prepareCurrent() {
        phase = Phase.PREPARING
        listener.onProgress(progress(inputs[index].file.name))
        viewModel.resetDemoState()
        viewModel.selectAudioFile(context, Uri.fromFile(inputs[index].file))
    }

    private fun onFileFailed(message: String?) {
        val error = message ?: "识别失败"
        // With MAX_ATTEMPTS 2, a failed first attempt keeps its message and reloads the same file
        // as attempt 2. A second failure, or any failure during a stop, stores the file as FAILED.
        if (attempt < MAX_ATTEMPTS && !stopping) {
            firstFailure = error
            attempt++
            prepareCurrent()
        } else {
            onFileDone("", error)
        }
    }

    private fun onFileDone(text: String, error: String?) {
        // A file that failed while preparing never set startedAt, so its total elapsed time is
        // stored as null.
        val input = inputs[index]
        val success = error == null
        if (success) successCount++ else failureCount++
        val result = AsrFileDemoBatchResult(
            sequence = index + 1,
            folderName = input.folderName,
            fileName = input.file.name,
            relativePath = input.relativePath,
            sha256 = input.sha256,
            audioDurationMs = input.durationMillis,
            startupLatencyMs = startupLatency,
            totalElapsedMs = if (startedAt > 0L) System.currentTimeMillis() - startedAt else null,
            status = if (success) "SUCCESS" else "FAILED",
            resultText = text,
            errorMessage = error,
            attempts = attempt,
            firstFailureMessage = firstFailure,
        )
        // The index advances only after the result is stored; a store error ends the batch with
        // the index still on this file.
        if (!runStoreStep { store.append(result) }) return
        index++
        attempt = 1
        firstFailure = null
        startedAt = 0L
        startupLatency = null
        listener.onProgress(progress(null))
        // A stop requested during this file ends the batch once its result is stored, before the
        // next file starts.
        when {
            stopping -> finish(AsrFileDemoBatchStatus.STOPPED, null)
            index < inputs.size -> prepareCurrent()
            else -> finish(AsrFileDemoBatchStatus.COMPLETED, null)
        }
    }

    /**
     * Any exception from the store ends the batch with ERROR. A false return tells the caller that
     * finish has already run.
     */
    private inline fun runStoreStep(step: () -> Unit): Boolean {
        return try {
            step()
            true
        } catch (error: Exception) {
            finish(AsrFileDemoBatchStatus.ERROR, error.message ?: error.javaClass.simpleName)
            false
        }
    }

    private fun finish(status: AsrFileDemoBatchStatus, batchError: String?) {
        // Stops a second finish, such as a posted stop finish that arrives after completion.
        if (phase == Phase.FINISHED) return
        phase = Phase.FINISHED
        val outcome = try {
            store.finish(status, batchError)
        } catch (error: Exception) {
            // If writing the final outcome fails, a fallback outcome still reaches the listener.
            // It keeps the batch error when there was one, otherwise the write error.
            store.createFallbackOutcome(status, batchError ?: error.message)
        }
        listener.onFinished(outcome)
    }

    /**
     * completedCount is the index: 0 of N before the first file, 3 of N after the third.
     */
    private fun progress(currentFileName: String?) = AsrFileDemoBatchProgress(
        completedCount = index,
        totalCount = inputs.size,
        successCount = successCount,
        failureCount = failureCount,
        currentFileName = currentFileName,
        currentAttempt = attempt,
    )

    private fun scan(): AsrFileDemoBatchScanResult {
        if (!inputDirectory.isDirectory) throw IllegalStateException("输入目录不存在")
        // The sorted relative paths fix the order in which files are recognised and numbered.
        val files = inputDirectory.walkTopDown()
            .filter { it.isFile && it.extension.lowercase(Locale.US) in AUDIO_EXTENSIONS }
            .sortedBy { it.relativeTo(inputDirectory).path }
            .toList()
        val firstBySha = mutableMapOf<String, String>()
        val duplicates = mutableListOf<AsrFileDemoBatchDuplicate>()
        val inputs = files.map { file ->
            val relativePath = file.relativeTo(inputDirectory).path
            val sha256 = sha256(file)
            // The first file with a given hash is recorded. Each later match is listed as its
            // duplicate but is still recognised as an input.
            firstBySha[sha256]?.let { duplicates += AsrFileDemoBatchDuplicate(relativePath, it, sha256) }
                ?: firstBySha.put(sha256, relativePath)
            // A file whose audio cannot be inspected still runs, with duration 0.
            AsrFileDemoBatchInput(
                file = file,
                folderName = resolveAsrFileDemoBatchFolderName(relativePath, inputDirectory.name),
                relativePath = relativePath,
                durationMillis = runCatching { AsrFileAudioReader.inspect(file).durationMillis }.getOrDefault(0L),
                sha256 = sha256,
            )
        }
        return AsrFileDemoBatchScanResult(inputs, duplicates)
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private companion object {
        const val MAX_ATTEMPTS = 2
        /**
         * Matched against the lowercased extension, so WAV or Pcm also qualify.
         */
        val AUDIO_EXTENSIONS = setOf("wav", "wave", "pcm", "raw")
    }
}
