/*
 * Builds a Markdown report of a batch speech-recognition run from its inputs, per-file results,
 * content duplicates and optional batch error. format counts results and folders, writes a header
 * list, an optional stop notice and error quote, then one table row per result through
 * toMarkdownRow, and finally a duplicates section. Private helpers escape table cells and inline
 * code and render millisecond durations as seconds in a fixed US locale.
 */
package com.briretec.llm.assistant.main.asr.demo

import java.io.File
import java.util.Locale

object AsrFileDemoBatchMarkdownFormatter {

    fun format(
        inputDirectory: File,
        jsonFile: File,
        markdownFile: File,
        status: AsrFileDemoBatchStatus,
        inputs: List<AsrFileDemoBatchInput>,
        duplicates: List<AsrFileDemoBatchDuplicate>,
        results: List<AsrFileDemoBatchResult>,
        batchError: String?,
        engineType: AsrFileDemoEngineType = AsrFileDemoEngineType.FUN_ASR,
        runId: String = "preview",
        revision: Long = 0L,
    ): String {
        // Only the exact status string SUCCESS counts as success, so any other value, including an
        // unknown one, counts as a failure.
        val successCount = results.count { it.status == "SUCCESS" }
        val failureCount = results.size - successCount
        // Folders are counted by distinct folderName over all inputs, not only over processed
        // results.
        val folderCount = inputs.map { it.folderName }.distinct().size
        // The trailing whitespace is trimmed and one newline appended, so the report always ends
        // with exactly one line break.
        return buildString {
            appendLine("# 本地音频 ASR 批量识别结果")
            appendLine()
            appendLine("- 状态：${status.resolveText()}")
            appendLine("- 识别引擎：${engineType.reportName}")
            appendLine("- 运行 ID：`$runId`")
            appendLine("- 结果版本：$revision")
            appendLine("- 输入目录：`${inputDirectory.absolutePath.escapeInlineCode()}`")
            appendLine("- 录音文件夹：$folderCount")
            // Progress is results over inputs, so three results out of ten inputs shows as 3/10.
            appendLine("- 处理进度：${results.size}/${inputs.size}")
            appendLine("- 成功：$successCount，失败：$failureCount")
            appendLine("- JSON：`${jsonFile.absolutePath.escapeInlineCode()}`")
            appendLine("- Markdown：`${markdownFile.absolutePath.escapeInlineCode()}`")
            if (status == AsrFileDemoBatchStatus.STOPPED) {
                appendLine()
                appendLine("> 用户已停止批量识别，仅包含停止前完成的录音结果。")
            }
            if (!batchError.isNullOrBlank()) {
                appendLine()
                appendLine("> 批量错误：${batchError.replaceLineBreaksWithSpaces()}")
            }
            appendLine()
            appendLine("| 序号 | 文件夹名 | 录音文件 | 音频时长 | 启动耗时 | 总耗时 | 状态 | ASR 识别结果 | 备注 |")
            appendLine("|---|---|---|---:|---:|---:|---|---|---|")
            results.forEach { appendLine(it.toMarkdownRow()) }
            // A placeholder row keeps the table from being empty while there are no results yet.
            if (results.isEmpty()) {
                appendLine("| — | — | — | — | — | — | — | — | 暂无识别结果 |")
            }
            if (duplicates.isNotEmpty()) {
                appendLine()
                appendLine("## 内容重复文件")
                appendLine()
                appendLine("以下文件内容相同，但自动模式仍按“所有文件”逐个识别：")
                duplicates.forEach { duplicate ->
                    appendLine(
                        "- `${duplicate.relativePath.escapeInlineCode()}` 与 " +
                            "`${duplicate.duplicateOf.escapeInlineCode()}`，" +
                            "SHA-256：`${duplicate.sha256}`",
                    )
                }
            }
        }.trimEnd() + "\n"
    }

    private fun AsrFileDemoBatchResult.toMarkdownRow(): String {
        val status = if (this.status == "SUCCESS") "成功" else "失败"
        // A success with attempts of 1 or less is a first-try success. A later success names its
        // first failure message, or nothing if that is null. A failure falls back from
        // errorMessage to firstFailureMessage and then to a generic text.
        val remark = when {
            this.status == "SUCCESS" && attempts <= 1 -> "首次成功"
            this.status == "SUCCESS" -> "第 ${attempts} 次成功；首次失败：${firstFailureMessage.orEmpty()}"
            else -> errorMessage ?: firstFailureMessage ?: "识别失败"
        }
        return "| $sequence | " +
            "${folderName.toTableCell()} | " +
            "${fileName.toTableCell()} | " +
            "${audioDurationMs.formatDuration(maxFractionDigits = 2)} | " +
            "${formatNullableDuration(startupLatencyMs)} | " +
            "${formatNullableDuration(totalElapsedMs)} | " +
            "$status | " +
            "${resultText.toTableCell()} | " +
            "${remark.toTableCell()} |"
    }

    /**
     * A null duration shows as a dash.
     */
    private fun formatNullableDuration(value: Long?): String =
        value?.formatDuration(maxFractionDigits = 3) ?: "—"

    private fun Long.formatDuration(maxFractionDigits: Int): String {
        val seconds = this / 1_000.0
        // Locale.US keeps a dot as the decimal mark. For example, 1234 ms with two digits gives
        // 1.23 秒.
        return "%.${maxFractionDigits}f 秒".format(Locale.US, seconds)
    }

    private fun String.toTableCell(): String {
        if (isBlank()) return "—"
        // Backslashes are escaped first so that the ones added before pipes are not doubled. Every
        // line-break form becomes <br>, so a cell stays on one table row.
        return replace("\\", "\\\\")
            .replace("|", "\\|")
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace("\n", "<br>")
    }

    /**
     * This keeps the batch error on a single blockquote line.
     */
    private fun String.replaceLineBreaksWithSpaces(): String =
        replace("\r\n", " ")
            .replace('\r', ' ')
            .replace('\n', ' ')

    /**
     * Escaping backticks stops a path from closing its inline code span early.
     */
    private fun String.escapeInlineCode(): String =
        replace("`", "\\`")

    private fun AsrFileDemoBatchStatus.resolveText(): String =
        when (this) {
            AsrFileDemoBatchStatus.RUNNING -> "识别中"
            AsrFileDemoBatchStatus.COMPLETED -> "已完成"
            AsrFileDemoBatchStatus.STOPPED -> "已停止"
            AsrFileDemoBatchStatus.ERROR -> "失败"
        }
}
