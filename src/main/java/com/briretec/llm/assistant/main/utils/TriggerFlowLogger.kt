/*
 * Writes stage-tagged lines under the DxTriggerFlow tag and swallows any logging failure.
 */
package com.briretec.llm.assistant.main.utils

/**
 * 触发流日志（标签：DxTriggerFlow）。
 */
object TriggerFlowLogger {

  private const val TAG = "DxTriggerFlow"

  fun info(stage: String, message: String) {
    try {
      log("[stage=$stage] $message", TAG)
    } catch (_: Throwable) {
      // 避免日志链路影响主流程
    }
  }
}
