package com.briretec.llm.assistant.main.asr.demo

/** 批量扫描结果：待识别的输入与重复文件。 */
data class AsrFileDemoBatchScanResult(
    val inputs: List<AsrFileDemoBatchInput>,
    val duplicates: List<AsrFileDemoBatchDuplicate>
)
