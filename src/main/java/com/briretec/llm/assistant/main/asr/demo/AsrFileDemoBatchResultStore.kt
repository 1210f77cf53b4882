/*
 * Keeps a live checkpoint of one batch speech-recognition run and rewrites a JSON report and a
 * Markdown report after every state change. Callers move through beginScan, then start with the
 * scanned inputs and duplicates, then append once per finished file, then finish. Each write goes
 * through persist, which bumps the revision, formats the Markdown, builds the JSON and writes both
 * through AtomicFile. A process-wide generation counter lets only the most recently constructed
 * store write, so an older run fails at its next write once a newer one begins.
 */
package com.briretec.llm.assistant.main.asr.demo

import android.util.AtomicFile
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicLong

/** JSON 与 Markdown 作为一对成果写入；任何一边写入失败都会抛出异常。 */
internal class AsrFileDemoBatchResultStore(
    private val inputDirectory: File,
    private val markdownFile: File,
    private val engineType: AsrFileDemoEngineType
) {

    /**
     * Read once at construction; it feeds the JSON path resolution and the started_at_epoch_ms
     * field.
     */
    private val startedAtEpochMs = System.currentTimeMillis()
    private val jsonFile = resolveAsrFileDemoBatchJsonFile(
        inputDirectory = inputDirectory,
        engineType = engineType,
        startedAtEpochMs = startedAtEpochMs
    )
    private val jsonAtomicFile = AtomicFile(jsonFile)
    private val markdownAtomicFile = AtomicFile(markdownFile)
    /**
     * Constructing a store claims the next generation and makes it the active one under the shared
     * lock. For example, the first store gets 1 and a second gets 2; the first store's next
     * persist then sees activeGeneration 2 and throws.
     */
    private val generation = synchronized(LATEST_OUTPUT_LOCK) { LATEST_GENERATION.incrementAndGet().also { activeGeneration = it } }
    /**
     * The clock is read again here, so this can differ from startedAtEpochMs; the generation
     * suffix keeps two stores created in the same millisecond apart.
     */
    private val runId = "${System.currentTimeMillis()}-$generation"
    private val results = mutableListOf<AsrFileDemoBatchResult>()
    /**
     * Incremented once per persist call, so the first written checkpoint carries revision 1.
     */
    private var revision = 0L
    private var inputs: List<AsrFileDemoBatchInput> = emptyList()
    private var duplicates = emptyList<AsrFileDemoBatchDuplicate>()
    private var checkpointPhase = PHASE_SCANNING
    private var finishedAtEpochMs: Long? = null

    /**
     * Writes a RUNNING checkpoint with empty inputs before scanning begins, so both report files
     * exist even if the scan later fails.
     */
    fun beginScan() {
        checkpointPhase = PHASE_SCANNING
        persist(AsrFileDemoBatchStatus.RUNNING, null)
    }

    fun start(inputs: List<AsrFileDemoBatchInput>, duplicates: List<AsrFileDemoBatchDuplicate>) {
        this.inputs = inputs
        this.duplicates = duplicates
        checkpointPhase = PHASE_READY
        persist(AsrFileDemoBatchStatus.RUNNING, null)
    }

    /**
     * The whole report is rebuilt and rewritten for every appended result, so each write grows
     * with the number of results so far.
     */
    fun append(result: AsrFileDemoBatchResult) {
        results += result
        checkpointPhase = PHASE_PROCESSING
        persist(AsrFileDemoBatchStatus.RUNNING, null)
    }

    /**
     * Builds the Markdown and counts in memory only: nothing is written, revision and
     * checkpointPhase stay unchanged, and the outcome is marked unsaved. It does set
     * finishedAtEpochMs, which any later persist would include in the JSON.
     */
    fun createFallbackOutcome(
        status: AsrFileDemoBatchStatus,
        batchError: String?
    ): AsrFileDemoBatchOutcome {
        finishedAtEpochMs = System.currentTimeMillis()
        val resultText = AsrFileDemoBatchMarkdownFormatter.format(
            inputDirectory = inputDirectory,
            jsonFile = jsonFile,
            markdownFile = markdownFile,
            status = status,
            inputs = inputs,
            duplicates = duplicates,
            results = results,
            batchError = batchError,
            engineType = engineType,
            runId = runId,
            revision = revision
        )
        return AsrFileDemoBatchOutcome(
            markdown = resultText,
            totalCount = inputs.size,
            completedCount = results.size,
            successCount = successCount(),
            failureCount = failureCount(),
            jsonFile = jsonFile,
            markdownFile = markdownFile,
            batchError = batchError,
            status = status,
            isSaved = false
        )
    }

    fun finish(status: AsrFileDemoBatchStatus, batchError: String? = null): AsrFileDemoBatchOutcome {
        // Throws IllegalArgumentException for RUNNING, because finish must write a terminal
        // report.
        require(status != AsrFileDemoBatchStatus.RUNNING) { "批量终态不能是 RUNNING" }
        finishedAtEpochMs = System.currentTimeMillis()
        // COMPLETED and ERROR both map to the FINISHED phase; only the status field tells them
        // apart.
        checkpointPhase = if (status == AsrFileDemoBatchStatus.STOPPED) {
            PHASE_STOPPED
        } else {
            PHASE_FINISHED
        }
        val resultText = persist(status, batchError)
        return AsrFileDemoBatchOutcome(
            markdown = resultText,
            totalCount = inputs.size,
            completedCount = results.size,
            successCount = successCount(),
            failureCount = failureCount(),
            jsonFile = jsonFile,
            markdownFile = markdownFile,
            batchError = batchError,
            status = status,
            isSaved = true
        )
    }

    /**
     * The shared lock covers the whole write, so the generation check and both file writes cannot
     * interleave with another store's construction or writes.
     */
    private fun persist(status: AsrFileDemoBatchStatus, batchError: String?): String = synchronized(LATEST_OUTPUT_LOCK) {
        // A superseded store throws IllegalStateException here, before the revision changes or any
        // file is touched.
        check(generation == activeGeneration) { "批量任务已被新的识别任务替代" }
        // These checks never create directories; a missing or read-only directory fails before the
        // revision is incremented.
        ensureOutputDirectories()
        revision += 1L
        val resultText = AsrFileDemoBatchMarkdownFormatter.format(
            inputDirectory = inputDirectory,
            jsonFile = jsonFile,
            markdownFile = markdownFile,
            status = status,
            inputs = inputs,
            duplicates = duplicates,
            results = results,
            batchError = batchError,
            engineType = engineType,
            runId = runId,
            revision = revision
        )
        val jsonText = createJson(status, batchError).toString() + "\n"
        // During a run, JSON is written before Markdown. For a terminal status the order flips, so
        // the JSON marked completed is committed only after its Markdown has been written. If that
        // Markdown write fails, the JSON still shows the previous RUNNING checkpoint.
        if (status == AsrFileDemoBatchStatus.RUNNING) {
            writeAtomically(jsonAtomicFile, jsonText)
            writeAtomically(markdownAtomicFile, resultText)
        } else {
            writeAtomically(markdownAtomicFile, resultText)
            writeAtomically(jsonAtomicFile, jsonText)
        }
        resultText
    }

    /**
     * AtomicFile commits the new content only in finishWrite; on any throwable, failWrite discards
     * the partial write and the error is rethrown, leaving the previous file contents in place.
     */
    private fun writeAtomically(atomicFile: AtomicFile, content: String) {
        var stream: FileOutputStream? = null
        try {
            stream = atomicFile.startWrite()
            stream.write(content.toByteArray(Charsets.UTF_8))
            atomicFile.finishWrite(stream)
        } catch (e: Throwable) {
            // If startWrite itself threw, no stream exists and there is nothing to roll back.
            if (stream != null) {
                atomicFile.failWrite(stream)
            }
            throw e
        }
    }

    private fun ensureOutputDirectories() {
        ensureParentDirectory(jsonFile, "JSON")
        ensureParentDirectory(markdownFile, "Markdown")
    }

    private fun ensureParentDirectory(file: File, label: String) {
        val target = checkNotNull(file.parentFile) { "$label 结果文件缺少父目录" }
        check(target.exists()) { "$label 结果目录不存在" }
        check(target.isDirectory) { "$label 结果目录无效" }
        check(target.canWrite()) { "$label 结果目录不可写" }
    }

    private fun successCount(): Int = results.count { it.status == STATUS_SUCCESS }

    /**
     * Any status other than exactly SUCCESS counts as a failure, so successes plus failures always
     * equals results.size.
     */
    private fun failureCount(): Int = results.count { it.status != STATUS_SUCCESS }

    private fun createJson(status: AsrFileDemoBatchStatus, batchError: String?): JSONObject {
        return JSONObject().apply {
            put("schema_version", 5)
            put("run_id", runId)
            put("revision", revision)
            put("engine", engineType.name)
            put("engine_display_name", engineType.reportName)
            put("phase", checkpointPhase)
            put("status", status.name)
            // This is true for every terminal status, including STOPPED and ERROR; stopped is true
            // only for STOPPED.
            put("completed", status != AsrFileDemoBatchStatus.RUNNING)
            put("stopped", status == AsrFileDemoBatchStatus.STOPPED)
            put("input_directory", inputDirectory.absolutePath)
            put("markdown_file", markdownFile.absolutePath)
            put("started_at_epoch_ms", startedAtEpochMs)
            // JSONObject.NULL is used because putting a Kotlin null would remove the key instead
            // of writing an explicit null.
            put("finished_at_epoch_ms", finishedAtEpochMs ?: JSONObject.NULL)
            put("batch_error", batchError ?: JSONObject.NULL)
            put("input_count", inputs.size)
            // Counts distinct folder names, so inputs from folders a, a and b give 2.
            put("folder_count", inputs.map { it.folderName }.distinct().size)
            put("completed_count", results.size)
            put("success_count", successCount())
            put("failure_count", failureCount())
            put("inputs", JSONArray().apply {
                inputs.forEachIndexed { index, input ->
                    put(JSONObject().apply {
                        // Numbered 1-based from the position in inputs; each result carries its
                        // own sequence value instead.
                        put("sequence", index + 1)
                        put("folder_name", input.folderName)
                        put("file_name", input.file.name)
                        put("relative_path", input.relativePath)
                        put("sha256", input.sha256)
                        put("audio_duration_ms", input.durationMillis)
                    })
                }
            })
            put("duplicates", JSONArray().apply {
                duplicates.forEach { duplicate ->
                    put(JSONObject().apply {
                        put("relative_path", duplicate.relativePath)
                        put("duplicate_of", duplicate.duplicateOf)
                        put("sha256", duplicate.sha256)
                        // Written as true for every duplicate entry.
                        put("processed_separately", true)
                    })
                }
            })
            put("results", JSONArray().apply {
                results.forEach { put(it.toJson()) }
            })
        }
    }

    private fun AsrFileDemoBatchResult.toJson(): JSONObject {
        return JSONObject().apply {
            put("sequence", sequence)
            put("folder_name", folderName)
            put("file_name", fileName)
            put("relative_path", relativePath)
            put("sha256", sha256)
            put("audio_duration_ms", audioDurationMs)
            put("startup_latency_ms", startupLatencyMs ?: JSONObject.NULL)
            put("total_elapsed_ms", totalElapsedMs ?: JSONObject.NULL)
            put("status", status)
            put("result_text", resultText)
            put("error_message", errorMessage ?: JSONObject.NULL)
            put("attempts", attempts)
            put("first_failure", firstFailureMessage ?: JSONObject.NULL)
        }
    }

    private companion object {
        const val PHASE_SCANNING = "SCANNING"
        const val PHASE_READY = "READY"
        const val PHASE_PROCESSING = "PROCESSING"
        const val PHASE_FINISHED = "FINISHED"
        const val PHASE_STOPPED = "STOPPED"
        const val STATUS_SUCCESS = "SUCCESS"
        /**
         * Companion state is shared by all store instances in the process.
         */
        val LATEST_OUTPUT_LOCK = Any()
        val LATEST_GENERATION = AtomicLong()

        /**
         * The id of the newest store; it is written in the generation initializer and read in
         * persist, both under LATEST_OUTPUT_LOCK.
         */
        @Volatile
        var activeGeneration = 0L
    }
}
